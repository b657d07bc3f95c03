/*
 * Maps a label that belongs to a project through projectId, with a name, a color string and a
 * mongodbId; no association is mapped.
 */
package com.ym.tlifang.project;

import com.ym.tlifang.BaseEntity;

import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * 项目任务标签表(ProjectTaskLabel)
 */
@Getter
@Setter
@Entity
@Table(name = "tlf_project_task_label")
public class ProjectTaskLabel extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private Long projectId;

    private String name;

    private String color;

    private String mongodbId;
}
