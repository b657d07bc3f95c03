/*
 * JPA entity for tlf_attendance_day_total that only stores counts worked out elsewhere. They are
 * nullable Integer columns with no defaults, so an unset figure reads back as null, not zero.
 */
package com.ym.tlifang.attendance;

import com.ym.tlifang.BaseEntity;

import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A company's attendance figures of one day (recordDate yyyy-MM-dd) and of its month so far.
 */
@Getter
@Setter
@NoArgsConstructor
@Entity
@Table(name = "tlf_attendance_day_total")
public class AttendanceDayTotal extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private Long companyId;

    private String recordDate;

    /**
     * Day counts run to outsideAttendance; the month-prefixed fields below are separate columns
     * and are not summed here.
     */
    private Integer userCount;

    private Integer signIn;

    private Integer signOut;

    private Integer later;

    private Integer early;

    private Integer outsideAttendance;

    private Integer monthPeople;

    private Integer monthSignIn;

    private Integer monthLater;

    private Integer monthEarly;

    private Integer monthFailAttendance;

    private Integer monthOutside;
}
