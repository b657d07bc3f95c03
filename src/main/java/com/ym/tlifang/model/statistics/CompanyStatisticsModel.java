package com.ym.tlifang.model.statistics;

import java.io.Serializable;

import lombok.Data;

/**
 * A company's live totals: attendance records, approvals, tasks, projects, work reports, meetings
 * and the bytes of its files.
 */
@Data
public class CompanyStatisticsModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long companyId;

    private Integer attendanceSummary;

    private Integer approvalSummary;

    private Integer taskSummary;

    private Integer projectSummary;

    private Integer reportSummary;

    private Integer meetingSummary;

    private Integer fileSummary;
}
