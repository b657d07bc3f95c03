/*
 * Maps one comment on a task.
 */
package com.ym.tlifang.task;

import com.ym.tlifang.BaseEntity;

import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * 任务评论表(TaskComment)
 */
@Getter
@Setter
@Entity
@Table(name = "tlf_task_comment")
public class TaskComment extends BaseEntity {

    private static final long serialVersionUID = 1L;

    /**
     * Links the comment to its task by id only, with no association.
     */
    private Long taskId;

    /**
     * The commenting user, also by id only.
     */
    private Long userId;

    private String content;
}
