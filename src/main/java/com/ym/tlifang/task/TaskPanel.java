/*
 * Maps one panel of a project, ordered by sort. Tasks are placed on it through TaskPanelRelation
 * rows, and taskList carries them only for display.
 */
package com.ym.tlifang.task;

import com.ym.tlifang.BaseEntity;

import java.util.List;

import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * 任务面板表(TaskPanel)
 */
@Getter
@Setter
@NoArgsConstructor
@Entity
@Table(name = "tlf_task_panel")
public class TaskPanel extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private Long projectId;

    private String name;

    /**
     * Position among the project's panels; TaskPanelService.findMaxSortByProjectId reads the
     * highest value.
     */
    private Long sort;

    /** 1默认面板 */
    private String type;

    /**
     * Raw, unpersisted list filled for display; it is null after loading.
     */
    @Transient
    private List taskList;

    /**
     * Sets every persisted field the class declares.
     */
    public TaskPanel(Long projectId, String name, Long sort, String type) {
        this.projectId = projectId;
        this.name = name;
        this.sort = sort;
        this.type = type;
    }
}
