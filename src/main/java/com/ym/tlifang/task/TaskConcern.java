/*
 * Maps one user's follow record on a task, with a copy of the task's status and a read-only link
 * to the task.
 */
package com.ym.tlifang.task;

import com.ym.tlifang.BaseEntity;

import javax.persistence.ConstraintMode;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.ForeignKey;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * 任务关注者表(TaskConcern)
 */
@Getter
@Setter
@NoArgsConstructor
@Entity
@Table(name = "tlf_task_concern")
public class TaskConcern extends BaseEntity {

    private static final long serialVersionUID = 1L;

    /**
     * taskId writes task_id; the task association below only reads it.
     */
    private Long taskId;

    private Long userId;

    /** 1关注 0取消 */
    private String status;

    /**
     * Ordering value for the concern, kept as a Long.
     */
    private Long sort;

    /** 任务状态副本 */
    private String taskStatus;

    /**
     * EAGER loads the Task with every concern; insertable and updatable false mean setting task
     * does not change task_id.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "task_id", insertable = false, updatable = false, foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private Task task;

    /**
     * Leaves taskStatus null; it has to be set separately so that lookups by task status can match
     * the row.
     */
    public TaskConcern(Long taskId, Long userId, String status, Long sort) {
        this.taskId = taskId;
        this.userId = userId;
        this.status = status;
        this.sort = sort;
    }
}
