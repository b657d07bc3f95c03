/*
 * Entity row for one approver step of an apply: the approver, whether he has acted, and his reply.
 * applyId and userId are the written columns, and the two associations below read the same columns
 * and load eagerly with each step.
 */
package com.ym.tlifang.approval;

import com.ym.tlifang.BaseEntity;
import com.ym.tlifang.user.User;

import javax.persistence.Column;
import javax.persistence.ConstraintMode;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.ForeignKey;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.hibernate.annotations.NotFound;
import org.hibernate.annotations.NotFoundAction;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A step of an apply: the approver and whether he has acted (status). The DAO's native UPDATE
 * writes status from a String ("0"/"1"), which a bit(1) column refuses, hence tinyint(1).
 */
@Getter
@Setter
@NoArgsConstructor
@Entity
@Table(name = "tlf_approval_template_flow")
public class ApprovalTemplateFlow extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private Long applyId;

    private Long userId;

    @Column(columnDefinition = "tinyint(1)")
    private Boolean status;

    private String replyContent;

    private String mongotemplateId;

    private String mongodbId;

    /**
     * This association is read-only over apply_id, so a step moves to another apply only through
     * applyId. If that apply is missing, it loads as null.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    @NotFound(action = NotFoundAction.IGNORE)
    @JoinColumn(name = "apply_id", insertable = false, updatable = false,
            foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private ApprovalUserApply approvalUserApply;

    /**
     * This association is read-only over user_id, so userId alone sets the approver. A missing
     * user loads as null, and no foreign key is generated.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    @NotFound(action = NotFoundAction.IGNORE)
    @JoinColumn(name = "user_id", insertable = false, updatable = false,
            foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private User user;
}
