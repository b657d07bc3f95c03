/*
 * Maps one task's placement on a panel with its order, and loads the task eagerly through a
 * read-only link.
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
 * 任务面板关系表(TaskPanelRelation)
 */
@Getter
@Setter
@NoArgsConstructor
@Entity
@Table(name = "tlf_task_panel_relation")
public class TaskPanelRelation extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private Long panelId;

    private Long taskId;

    /**
     * Order of the task within the panel; TaskPanelRelationService.findMaxSortByPanelId returns
     * the highest value.
     */
    private Long sort;

    /**
     * Reads the Task through task_id, which taskId writes. EAGER loads it with each relation, and
     * NO_CONSTRAINT keeps schema generation from adding a foreign key.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "task_id", insertable = false, updatable = false, foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private Task task;

    /**
     * Sets the three persisted fields; task stays null until the relation is loaded.
     */
    public TaskPanelRelation(Long panelId, Long taskId, Long sort) {
        this.panelId = panelId;
        this.taskId = taskId;
        this.sort = sort;
    }
}
