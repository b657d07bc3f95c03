package com.ym.tlifang.workreport;

import com.ym.tlifang.BaseEntity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * The theme and content of a work report, shared by its mail rows.
 */
@Getter
@Setter
@Entity
@Table(name = "tlf_work_report_detail")
public class WorkReportDetail extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private String theme;

    @Column(columnDefinition = "text")
    private String content;
}
