package com.ym.tlifang.approval;

import com.ym.tlifang.BaseEntity;
import com.ym.tlifang.user.User;

import java.util.List;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Column;
import javax.persistence.ConstraintMode;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.ForeignKey;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.NotFound;
import org.hibernate.annotations.NotFoundAction;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A user's apply on a template. The service reads rows of `select u.*` by position, so the table
 * holds exactly id, user_id, template_id, current_process_id, state, content, create_date,
 * update_date, del_flag in this order (schema.sql makes it): createBy and updateBy have no column
 * of their own and read the applicant's user_id.
 */
@Getter
@Setter
@NoArgsConstructor
@Entity
@Table(name = "tlf_approval_user_apply")
@AttributeOverrides({
        @AttributeOverride(name = "createBy", column = @Column(name = "user_id", insertable = false, updatable = false)),
        @AttributeOverride(name = "updateBy", column = @Column(name = "user_id", insertable = false, updatable = false))})
public class ApprovalUserApply extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private Long userId;

    private Long templateId;

    /** The id of the flow step that now has to act. */
    private Long currentProcessId;

    /** Constants.ApplyStatus: 1 doing, 2 withdrawn, 4 urgent, 5 approved, 6 interrupted. */
    private String state;

    @Column(columnDefinition = "text")
    private String content;

    @ManyToOne(fetch = FetchType.EAGER)
    @NotFound(action = NotFoundAction.IGNORE)
    @JoinColumn(name = "user_id", insertable = false, updatable = false,
            foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private User user;

    @ManyToOne(fetch = FetchType.EAGER)
    @NotFound(action = NotFoundAction.IGNORE)
    @JoinColumn(name = "template_id", insertable = false, updatable = false,
            foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private ApprovalTemplate approvalTemplate;

    /** The flow steps in their order, filled in for the reply. */
    @Transient
    private List<ApprovalTemplateFlow> steps;
}
