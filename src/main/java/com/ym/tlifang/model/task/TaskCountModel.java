/*
 * Per-member task tally: a name, Long counts of unfinished, finished and total tasks, and overdue
 * amount and overdue rate as BigDecimal.
 */
package com.ym.tlifang.model.task;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Data;

/**
 * 成员任务统计
 */
@Data
public class TaskCountModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    private Long nofinish;

    private Long finish;

    private Long taskCounts;

    /** 逾期 */
    private BigDecimal due;

    /** 逾期率 */
    private BigDecimal dueRate;
}
