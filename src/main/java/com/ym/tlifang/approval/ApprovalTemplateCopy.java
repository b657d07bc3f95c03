/*
 * Entity row for one user an approval apply is copied to. applyId is the column the code writes,
 * and approvalUserApply reads the same apply_id column as a linked apply.
 */
package com.ym.tlifang.approval;

import com.ym.tlifang.BaseEntity;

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
 * A user an apply is copied to (CC).
 */
@Getter
@Setter
@NoArgsConstructor
@Entity
@Table(name = "tlf_approval_template_copy")
public class ApprovalTemplateCopy extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private Long applyId;

    private Long userId;

    private String mongotemplateId;

    private String mongodbId;

    /**
     * The join column is neither inserted nor updated, so only applyId links the row. A missing
     * apply loads as null instead of failing, and no foreign key is generated.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    @NotFound(action = NotFoundAction.IGNORE)
    @JoinColumn(name = "apply_id", insertable = false, updatable = false,
            foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private ApprovalUserApply approvalUserApply;
}
