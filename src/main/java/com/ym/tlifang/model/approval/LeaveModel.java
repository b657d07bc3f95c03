/*
 * Serializable Lombok data class that carries a leave period as two Dates, start and end.
 */
package com.ym.tlifang.model.approval;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A leave window.
 */
@Data
@NoArgsConstructor
public class LeaveModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private Date start;

    private Date end;
}
