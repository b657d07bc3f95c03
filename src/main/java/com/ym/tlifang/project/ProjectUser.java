/*
 * Maps a project membership row of user, company and project ids, member type and star status, and
 * loads the project and user eagerly through read-only joins.
 */
package com.ym.tlifang.project;

import com.ym.tlifang.BaseEntity;
import com.ym.tlifang.user.User;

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
 * 项目成员表(ProjectUser)
 */
@Getter
@Setter
@NoArgsConstructor
@Entity
@Table(name = "tlf_project_user")
public class ProjectUser extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private Long userId;

    private Long companyId;

    private Long projectId;

    /** 成员类型 1拥有者 */
    private String type;

    /** 星标状态 */
    private String status;

    /**
     * With no NotFound action, Hibernate treats a project_id that has no row as an error on load
     * rather than leaving project null.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "project_id", insertable = false, updatable = false, foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private Project project;

    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "user_id", insertable = false, updatable = false, foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private User user;

    /**
     * Has the same arity as the next constructor. Here the second argument is the project id and
     * the third the type; there the second is the company id and the third the project id. A bare
     * null third argument is ambiguous and will not compile.
     */
    public ProjectUser(Long userId, Long projectId, String type, String status) {
        this(userId, null, projectId, type, status);
    }

    public ProjectUser(Long userId, Long companyId, Long projectId, String status) {
        this(userId, companyId, projectId, null, status);
    }

    /**
     * The project and user views stay null on a new object, because their join columns are
     * read-only.
     */
    public ProjectUser(Long userId, Long companyId, Long projectId, String type, String status) {
        this.userId = userId;
        this.companyId = companyId;
        this.projectId = projectId;
        this.type = type;
        this.status = status;
    }
}
