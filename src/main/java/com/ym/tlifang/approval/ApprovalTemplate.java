package com.ym.tlifang.approval;

import com.ym.tlifang.BaseEntity;

import java.util.List;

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
 * An approval template of a company (companyId null: a default template that new companies copy).
 * sign names the attendance figure it feeds (leave, make-up, overtime); state "1" is enabled.
 */
@Getter
@Setter
@NoArgsConstructor
@Entity
@Table(name = "tlf_approval_template")
public class ApprovalTemplate extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private Long companyId;

    private String name;

    private String enName;

    private String sign;

    private String state;

    private String type;

    private String mongodbId;

    /** "1" for a copy of a default template. */
    private String defaultis;

    /** The users who may use it, as a JSON array; null for everyone. */
    private String userIds;

    /** The template's live fields, read-only (a form keeps its templateId). */
    @OneToMany(fetch = FetchType.EAGER)
    @Fetch(FetchMode.SELECT)
    @JoinColumn(name = "template_id", insertable = false, updatable = false,
            foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    @Where(clause = "del_flag = 0")
    private List<ApprovalTemplateForm> approvalTemplateFormSet;

    /** Takes over the settings of another template, not its id, company or English name. */
    public void init(ApprovalTemplate template) {
        this.name = template.getName();
        this.sign = template.getSign();
        this.state = template.getState();
        this.type = template.getType();
        this.userIds = template.getUserIds();
    }
}
