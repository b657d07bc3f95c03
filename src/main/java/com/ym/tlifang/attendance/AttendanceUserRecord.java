package com.ym.tlifang.attendance;

import com.ym.tlifang.BaseEntity;

import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A punch. signResult: 0 make-up, 1 on-time in, 2 on-time out, 3 early, 4 late; nextType: 0 in, 1
 * out, 2 last slot, 3 none yet; throughTime the minutes late or early.
 */
@Getter
@Setter
@NoArgsConstructor
@Entity
@Table(name = "tlf_attendance_user_record")
public class AttendanceUserRecord extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private Long userId;

    private Long companyId;

    /** yyyy-MM-dd */
    private String attendanceDate;

    /** The slot's time (HH:mm). */
    private String time;

    /** When the punch was made. */
    private String signTime;

    private String status;

    private String signResult;

    private String nextType;

    private Integer throughTime;

    /** The number of the next punch of the day, filled in for the reply. */
    @Transient
    private Integer allTimes;
}
