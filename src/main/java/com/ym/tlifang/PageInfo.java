package com.ym.tlifang;

import java.io.Serializable;
import java.util.List;

import org.springframework.data.domain.Page;

import lombok.Data;

/**
 * One page of rows with its number, the page count and the total row count.
 */
@Data
public class PageInfo<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer pageNo;

    private Integer pages;

    private long total;

    private List<T> rows;

    /** Sets the rows and returns this page. */
    public PageInfo<T> setRows(List<T> rows) {
        this.rows = rows;
        return this;
    }

    /** A Spring Data page, with its 0-based number turned 1-based. */
    public static <T> PageInfo<T> fromPage(Page<T> page) {
        PageInfo<T> pageInfo = new PageInfo<>();
        pageInfo.setPageNo(page.getNumber() + 1);
        pageInfo.setPages(page.getTotalPages());
        pageInfo.setTotal(page.getTotalElements());
        pageInfo.setRows(page.getContent());
        return pageInfo;
    }

    /** A whole list as a single page. */
    public static <T> PageInfo<T> fromList(List<T> list) {
        PageInfo<T> pageInfo = new PageInfo<>();
        pageInfo.setPageNo(1);
        pageInfo.setPages(1);
        pageInfo.setTotal(list.size());
        pageInfo.setRows(list);
        return pageInfo;
    }
}
