package com.ym.tlifang.statement;

import com.ym.tlifang.BaseEntity;

import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * A snapshot of a company's (or, with departmentId, a department's) figures at recordTime.
 */
@Getter
@Setter
@Entity
@Table(name = "tlf_company_statistics")
public class CompanyStatistics extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private Long companyId;

    private Long departmentId;

    private String recordTime;
}
