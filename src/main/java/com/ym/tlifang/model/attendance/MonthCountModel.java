/*
 * Month attendance dashboard as Integer counts. The all-args constructor takes them in declaration
 * order, from monthPeople to monthOutside, and any field left unset stays null.
 */
package com.ym.tlifang.model.attendance;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The month dashboard: people, full attendance, late, early, failed, outside.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class MonthCountModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer monthPeople;

    private Integer monthSignIn;

    private Integer monthLater;

    private Integer monthEarly;

    private Integer monthFailAttendance;

    private Integer monthOutside;
}
