package com.ym.tlifang.model.approval;

import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One day of a leave window: day (yyyy-MM-dd) and its start and end (HH:mm, the end up to 24:00).
 */
@Data
@NoArgsConstructor
public class DealTimeModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String day;

    private String startTime;

    private String endTime;
}
