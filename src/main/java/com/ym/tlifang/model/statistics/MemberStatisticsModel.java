/*
 * Serializable per-member row: the member's identity, company and department, then Integer counts
 * for attendance and for approvals, projects, tasks, meetings and report use.
 */
package com.ym.tlifang.model.statistics;

import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A member's figures in the member statistics.
 */
@Data
@NoArgsConstructor
public class MemberStatisticsModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long userId;

    private String userName;

    private String userAvatar;

    private Long companyId;

    private Long departmentId;

    private String departmentName;

    private Integer signedNum;

    private Integer signBackNum;

    private Integer laterNum;

    private Integer earlyNum;

    private Integer absenteeismNum;

    private Integer outsideNum;

    private Integer approveNum;

    private Integer projectNum;

    private Integer taskNum;

    private Integer meetingNum;

    /**
     * Callers reach this value through getReportUseMum and setReportUseMum, which Lombok generates
     * from this field name.
     */
    private Integer reportUseMum;
}
