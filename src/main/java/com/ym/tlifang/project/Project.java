/*
 * Maps a project row and carries transient display data that callers fill in before returning it,
 * such as its member users, an owner summary and task counts.
 */
package com.ym.tlifang.project;

import com.ym.tlifang.BaseEntity;
import com.ym.tlifang.model.user.OwnerModle;
import com.ym.tlifang.user.User;

import java.util.Date;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * 项目表(Project)
 */
@Getter
@Setter
@NoArgsConstructor
@Entity
@Table(name = "tlf_project")
public class Project extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private String name;

    private String description;

    private Long companyId;

    /** 状态 0进行中 1已完成 2暂停 */
    private String status;

    private Long ownerId;

    private String logo;

    private String color;

    /** 任务布局 */
    private String taskLayoutStyle;

    /** 类型 1默认项目 */
    private String type;

    private Date dateDue;

    private String mongodbId;

    /** 创建时要加入的成员 */
    @Transient
    private List<Long> adduser;

    /** 当前用户是否星标 */
    @Transient
    private String asterisk;

    /**
     * Transient fields like this one are never read from or written to the table, so on a loaded
     * project they stay null until a caller sets them.
     */
    @Transient
    private Integer memberCount;

    @Transient
    private OwnerModle ownerModle;

    @Transient
    private List<User> members;

    @Transient
    private Integer todayTask;

    @Transient
    private Integer finishTask;

    @Transient
    private Integer tasksCount;

    /** 个人项目 */
    public Project(String name, String status, Long ownerId, String logo, String color, String taskLayoutStyle, String type) {
        // Delegates with companyId null; a personal project differs from a company project only by
        // that missing id.
        this(name, null, status, ownerId, logo, color, taskLayoutStyle, type);
    }

    /** 公司项目 */
    public Project(String name, Long companyId, String status, Long ownerId, String logo, String color, String taskLayoutStyle, String type) {
        // Sets only the stored fields; description, dateDue, mongodbId and every transient field
        // stay null.
        this.name = name;
        this.companyId = companyId;
        this.status = status;
        this.ownerId = ownerId;
        this.logo = logo;
        this.color = color;
        this.taskLayoutStyle = taskLayoutStyle;
        this.type = type;
    }
}
