/*
 * Task figures for one project. The counts are primitive ints, so they default to zero, while the
 * finish and overdue rates are BigDecimal.
 */
package com.ym.tlifang.model.project;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Data;

/**
 * 项目任务统计
 */
@Data
public class ProjectTaskStatisticsModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long projectId;

    /** 昨日新增 */
    private int yesterdayNewNum;

    /** 昨日完成 */
    private int yesterdayCompletedNum;

    private int projectTaskNum;

    private int completedNum;

    private int unfinishedNum;

    private int overdueNum;

    private int overdueCompletedNum;

    /**
     * The rates stay null until set, unlike the int counts, which read zero.
     */
    private BigDecimal finishRate;

    private BigDecimal overdueRate;
}
