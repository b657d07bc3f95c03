/*
 * JPA entity for tlf_approval_template_form_type; each row is one choice and points at its
 * template field through templateFormId.
 */
package com.ym.tlifang.approval;

import com.ym.tlifang.BaseEntity;

import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An option of a template field (label and value of a choice).
 */
@Getter
@Setter
@NoArgsConstructor
@Entity
@Table(name = "tlf_approval_template_form_type")
public class ApprovalTemplateFormType extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private Long templateFormId;

    private String label;

    private String value;

    private String type;

    private String enName;

    /**
     * Sets every own column except enName, which stays null until its setter is called; there is
     * no check on label, value or type.
     */
    public ApprovalTemplateFormType(Long templateFormId, String label, String value, String type) {
        this.templateFormId = templateFormId;
        this.label = label;
        this.value = value;
        this.type = type;
    }
}
