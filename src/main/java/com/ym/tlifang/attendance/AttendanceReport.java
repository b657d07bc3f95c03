package com.ym.tlifang.attendance;

import com.ym.tlifang.BaseEntity;

import java.util.List;

import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A class's monthly report: date is the month (yyyy-MM), dayTimes its number of days, recordTime
 * the last day (yyyy-MM-dd) the nightly job has counted.
 */
@Getter
@Setter
@NoArgsConstructor
@Entity
@Table(name = "tlf_attendance_report")
public class AttendanceReport extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private Long companyId;

    private Long classesId;

    private String date;

    private Integer dayTimes;

    private String recordTime;

    @Transient
    private List<AttendanceReportUser> attendanceReportUserList;

    public AttendanceReport(Long companyId, Long classesId, String date, Integer dayTimes, String recordTime) {
        this.companyId = companyId;
        this.classesId = classesId;
        this.date = date;
        this.dayTimes = dayTimes;
        this.recordTime = recordTime;
    }
}
