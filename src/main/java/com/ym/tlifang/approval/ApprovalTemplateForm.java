package com.ym.tlifang.approval;

import com.ym.tlifang.BaseEntity;

import java.util.List;

import javax.persistence.AttributeOverride;
import javax.persistence.Column;
import javax.persistence.ConstraintMode;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.ForeignKey;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.hibernate.annotations.Fetch;
import org.hibernate.annotations.FetchMode;
import org.hibernate.annotations.Where;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A field of an approval template. The native INSERTs of its DAO write del_flag as '0', which a
 * bit(1) column refuses, hence tinyint(1).
 */
@Getter
@Setter
@NoArgsConstructor
@Entity
@Table(name = "tlf_approval_template_form")
@AttributeOverride(name = "delFlag", column = @Column(name = "del_flag", columnDefinition = "tinyint(1)"))
public class ApprovalTemplateForm extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private Long templateId;

    /** datetime, number, ... */
    private String fieldType;

    private String fieldName;

    private String enName;

    private String defaultValue;

    /** "1" when the field must be filled. */
    private String requiredField;

    private String optionsKeyValueSame;

    /** The field's live options, read-only (an option keeps its templateFormId). */
    @OneToMany(fetch = FetchType.EAGER)
    @Fetch(FetchMode.SELECT)
    @JoinColumn(name = "template_form_id", insertable = false, updatable = false,
            foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    @Where(clause = "del_flag = 0")
    private List<ApprovalTemplateFormType> approvalTemplateFormTypeSet;

    /** Takes over the settings of another field, not its id, template or English name. */
    public void init(ApprovalTemplateForm form) {
        this.fieldType = form.getFieldType();
        this.fieldName = form.getFieldName();
        this.defaultValue = form.getDefaultValue();
        this.requiredField = form.getRequiredField();
        this.optionsKeyValueSame = form.getOptionsKeyValueSame();
    }
}
