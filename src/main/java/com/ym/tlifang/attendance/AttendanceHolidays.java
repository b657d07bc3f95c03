/*
 * JPA entity for tlf_attendance_holidays whose one own column is a String date. The zero-padded
 * yyyy-MM-dd form keeps text order the same as date order.
 */
package com.ym.tlifang.attendance;

import com.ym.tlifang.BaseEntity;

import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A legal holiday (date yyyy-MM-dd).
 */
@Getter
@Setter
@NoArgsConstructor
@Entity
@Table(name = "tlf_attendance_holidays")
public class AttendanceHolidays extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private String date;
}
