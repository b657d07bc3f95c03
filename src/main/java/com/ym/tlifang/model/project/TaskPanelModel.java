/*
 * Read-only row that carries a panel entry's ids, its task's fields, a user's id, name and avatar,
 * and the subtask counts. Hibernate keys mapped rows by id, so the query must yield one row per
 * id; otherwise a repeated id repeats the first instance.
 */
package com.ym.tlifang.model.project;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Transient;

import org.hibernate.annotations.Immutable;

import lombok.Data;

/**
 * 面板中的任务: the row class of TaskPanelServiceImpl's native task query (id = t.id).
 * Immutable, so that the values changed for display are never written back.
 */
@Data
@Entity
@Immutable
public class TaskPanelModel implements Serializable {

    private static final long serialVersionUID = 1L;

    @Id
    private Long id;

    private Long panelId;

    private Long taskId;

    private String type;

    private Long companyId;

    private Long projectId;

    private Long creatorId;

    private String title;

    private String description;

    private Long assigneeId;

    private String priority;

    private Date dateStart;

    private Date dateDue;

    private String status;

    /**
     * Backticks quote the column name because LOOP is a reserved word in MySQL.
     */
    @Column(name = "`loop`")
    private String loop;

    private Date remindDate;

    private Long userId;

    private String name;

    private String avatar;

    private Integer subtaskNum;

    private Integer subtaskCompleteNum;

    /**
     * Transient, so no column maps to it, and it stays null until it is set after loading.
     */
    @Transient
    private List tags;
}
