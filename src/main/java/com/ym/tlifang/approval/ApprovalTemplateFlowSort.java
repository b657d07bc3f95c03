/*
 * Entity row that gives an approval flow step its order number. flowId is the written column, and
 * approvalTemplateFlow is the linked step, read eagerly from that same column.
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
 * The position of a flow step within its apply.
 */
@Getter
@Setter
@NoArgsConstructor
@Entity
@Table(name = "tlf_approval_template_flow_sort")
public class ApprovalTemplateFlowSort extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private Long flowId;

    private Integer sort;

    /**
     * This association is read-only over flow_id. A step that is missing loads as null instead of
     * failing, and no foreign key constraint is generated.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    @NotFound(action = NotFoundAction.IGNORE)
    @JoinColumn(name = "flow_id", insertable = false, updatable = false,
            foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private ApprovalTemplateFlow approvalTemplateFlow;
}
