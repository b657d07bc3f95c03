/*
 * Row of the approved-apply statistics: the apply, its applicant's name and avatar, and its
 * template's name. The all-args constructor takes the fields in declaration order, from id to
 * createDate.
 */
package com.ym.tlifang.model.approval;

import java.io.Serializable;
import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A row of the approved-apply statistics.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class StatisticsListModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private Long userId;

    private String userName;

    private String avatar;

    private String state;

    private String templateName;

    private String content;

    private Date createDate;
}
