/*
 * JPA entity for tlf_attendance_report_user, one user's line of a monthly report, joined to it by
 * reportId. Day lists are JSON text and tallies are Integer columns, all set at once by the full
 * constructor.
 */
package com.ym.tlifang.attendance;

import com.ym.tlifang.BaseEntity;

import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A user's row of a monthly report. The arrays are JSON lists of day numbers ('[]' when empty).
 */
@Getter
@Setter
@NoArgsConstructor
@Entity
@Table(name = "tlf_attendance_report_user")
public class AttendanceReportUser extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private Long reportId;

    private Long userId;

    private String userName;

    private String departName;

    /**
     * These columns hold JSON lists of days of the report's month; for example, '[3,17]' marks the
     * 3rd and the 17th. They are stored as raw text and never parsed here.
     */
    private String restArray;

    private String laterArray;

    private String earlyArray;

    private String approvalArray;

    private String failAttendanceArray;

    /**
     * Counts kept as their own columns, not derived from the array lengths, so the two can differ
     * if only one is written.
     */
    private Integer attendanceTimes;

    private Integer attendanceSuccess;

    private Integer leaveNum;

    private Integer laterNum;

    private Integer earlyNum;

    private Integer retroactiveNum;

    private Integer outsideTimes;

    private Integer addWork;

    /**
     * Takes departName first and reportId fourth, which is not the field order, so positional
     * callers must follow this parameter list. Every field is assigned.
     */
    public AttendanceReportUser(String departName, Long userId, String userName, Long reportId, String restArray,
            String laterArray, String earlyArray, String approvalArray, String failAttendanceArray,
            Integer attendanceTimes, Integer attendanceSuccess, Integer leaveNum, Integer laterNum, Integer earlyNum,
            Integer retroactiveNum, Integer outsideTimes, Integer addWork) {
        this.departName = departName;
        this.userId = userId;
        this.userName = userName;
        this.reportId = reportId;
        this.restArray = restArray;
        this.laterArray = laterArray;
        this.earlyArray = earlyArray;
        this.approvalArray = approvalArray;
        this.failAttendanceArray = failAttendanceArray;
        this.attendanceTimes = attendanceTimes;
        this.attendanceSuccess = attendanceSuccess;
        this.leaveNum = leaveNum;
        this.laterNum = laterNum;
        this.earlyNum = earlyNum;
        this.retroactiveNum = retroactiveNum;
        this.outsideTimes = outsideTimes;
        this.addWork = addWork;
    }
}
