package com.ym.tlifang.model.attendance;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A day of a user's month detail: the date, the punch time and the situation.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class AttendancePersonalDetailModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String date;

    private String signTime;

    private String status;
}
