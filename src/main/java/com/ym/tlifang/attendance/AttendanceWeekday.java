package com.ym.tlifang.attendance;

import com.ym.tlifang.BaseEntity;

import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A date override of a class (date yyyy-MM-dd). type: 1 rest, 2 working day with its own slots
 * (timeArray, a JSON list of {begin, end}), 3 legal holiday.
 */
@Getter
@Setter
@NoArgsConstructor
@Entity
@Table(name = "tlf_attendance_weekday")
public class AttendanceWeekday extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private Long classesId;

    private String date;

    private String type;

    private String timeArray;
}
