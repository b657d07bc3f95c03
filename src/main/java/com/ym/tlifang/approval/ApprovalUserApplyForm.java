package com.ym.tlifang.approval;

import com.ym.tlifang.BaseEntity;

import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * The value an apply gives to one field of its template.
 */
@Getter
@Setter
@NoArgsConstructor
@Entity
@Table(name = "tlf_approval_user_apply_form")
public class ApprovalUserApplyForm extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private Long applyId;

    private Long fieldId;

    private String fieldValue;
}
