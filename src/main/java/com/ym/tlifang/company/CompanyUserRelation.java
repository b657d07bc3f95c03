package com.ym.tlifang.company;

import com.ym.tlifang.BaseEntity;
import com.ym.tlifang.Constants;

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
 * A user in a department of a company (department = company for the company level), with the
 * position held there and the executive role (Constants.ExecutiveStatus). department is a read-only
 * view of department_id.
 */
@Getter
@Setter
@NoArgsConstructor
@Entity
@Table(name = "tlf_company_user_relation")
public class CompanyUserRelation extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private Long userId;

    private Long companyId;

    private Long departmentId;

    private Long positionId;

    private String executive;

    private String mongodbId;

    @ManyToOne(fetch = FetchType.EAGER)
    @NotFound(action = NotFoundAction.IGNORE)
    @JoinColumn(name = "department_id", insertable = false, updatable = false, foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private Company department;

    /**
     * A user with no executive role given: an ordinary member of the department.
     */
    public CompanyUserRelation(Long userId, Long companyId, Long departmentId) {
        this(userId, companyId, departmentId, Constants.ExecutiveStatus.departmentOrdinaryMember.getType());
    }

    public CompanyUserRelation(Long userId, Long companyId, Long departmentId, String executive) {
        this.userId = userId;
        this.companyId = companyId;
        this.departmentId = departmentId;
        this.executive = executive;
    }
}
