package com.ym.tlifang.model.attendance;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Transient;

import org.hibernate.annotations.Immutable;
import org.hibernate.annotations.Subselect;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A row of the paged month table: the result class of a native query over the report-user rows,
 * so an entity with an id; @Subselect keeps it from getting a table of its own.
 */
@Data
@NoArgsConstructor
@Entity
@Immutable
@Subselect("select * from tlf_attendance_report_user")
public class GetNewMonthCountModel implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    private Long id;

    private String userName;

    private String departName;

    private Long userId;

    private Integer attendanceTimes;

    private Integer attendanceSuccess;

    private String failAttendanceArray;

    private Integer leaveNum;

    private Integer laterNum;

    private Integer earlyNum;

    private Integer retroactiveNum;

    private Integer outsideTimes;

    private String avatar;

    /** The number of failed days, from failAttendanceArray. */
    @Transient
    private Integer failAttendanceNum;
}
