/*
 * Maps one task-to-tag link; Task.getTaskLabelRelationList collects these rows by their task_id.
 */
package com.ym.tlifang.task;

import com.ym.tlifang.BaseEntity;

import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * 任务标签关系表(TaskLabelRelation)
 */
@Getter
@Setter
@Entity
@Table(name = "tlf_task_label_relation")
public class TaskLabelRelation extends BaseEntity {

    private static final long serialVersionUID = 1L;

    /**
     * The column Task joins on to build its label list.
     */
    private Long taskId;

    /**
     * The tag's id; there is no association to a tag entity here.
     */
    private Long tagsId;
}
