package com.ym.tlifang.attendance;

import com.ym.tlifang.BaseEntity;

import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A punch slot (begin and end, HH:mm) of a class's workday row.
 */
@Getter
@Setter
@NoArgsConstructor
@Entity
@Table(name = "tlf_attendance_time")
public class AttendanceTime extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private Long classesId;

    private Long workdayId;

    private String begin;

    private String end;

    private String mongodbId;
}
