/*
 * Maps one task row. The project link and the label list are read-only views of other tables, and
 * several fields exist only for display.
 */
package com.ym.tlifang.task;

import com.ym.tlifang.BaseEntity;
import com.ym.tlifang.model.user.UserModel;
import com.ym.tlifang.project.Project;
import com.ym.tlifang.user.User;

import java.util.Date;
import java.util.List;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Column;
import javax.persistence.ConstraintMode;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.ForeignKey;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.Getter;
import lombok.Setter;

/**
 * 任务表(Task)
 */
@Getter
@Setter
@Entity
@Table(name = "tlf_task")
public class Task extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private String type;

    private Long companyId;

    private Long projectId;

    private Long creatorId;

    private String title;

    private String description;

    private Long assigneeId;

    private String priority;

    /**
     * dateStart and dateDue are stored as dates; dateDue is the date that repeating tasks move
     * forward.
     */
    private Date dateStart;

    private Date dateDue;

    /** 状态 0未完成 1已完成 */
    private String status;

    /** 循环规则(json); loop 是 MariaDB 保留字 */
    @Column(name = "`loop`")
    private String loop;

    /**
     * When the task reminds its assignee; TaskService.updateRemind sets it from a date string.
     */
    private Date remindDate;

    private String mongodbId;

    /**
     * Read-only through project_id, which projectId writes; NO_CONSTRAINT keeps schema generation
     * from adding a foreign key on that column.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "project_id", insertable = false, updatable = false, foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private Project project;

    /** 任务标签; 不随 Dubbo 传输(transient), 只供查询关联 */
    private transient List<TaskLabelRelation> taskLabelRelationList;

    /**
     * assignee, user, subtaskNum and subtaskCompleteNum are not persisted and are null after
     * loading until filled.
     */
    @Transient
    private UserModel assignee;

    @Transient
    private User user;

    @Transient
    private Integer subtaskNum;

    @Transient
    private Integer subtaskCompleteNum;

    /**
     * A Java-transient field is skipped under JPA field access, so the mapping sits on this getter
     * with PROPERTY access, and the provider reads and writes the list through this getter and the
     * Lombok setter. The join column task_id lives on tlf_task_label_relation, is read-only from
     * here, and LAZY loads the list on first access.
     */
    @Access(AccessType.PROPERTY)
    @OneToMany(fetch = FetchType.LAZY)
    @JoinColumn(name = "task_id", insertable = false, updatable = false, foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    public List<TaskLabelRelation> getTaskLabelRelationList() {
        return taskLabelRelationList;
    }
}
