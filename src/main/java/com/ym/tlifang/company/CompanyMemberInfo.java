/*
 * JPA entity for tlf_company_member_info, one user's membership row in a company, with contact
 * details and status and role strings. The five-argument constructor delegates to the six-argument
 * one with the ordinary-member type, so members created that way default to that role. Both
 * associations are eager joins over the id columns, so loading a member also loads its user and
 * company.
 */
package com.ym.tlifang.company;

import com.ym.tlifang.BaseEntity;
import com.ym.tlifang.Constants;
import com.ym.tlifang.user.User;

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
 * A user's membership of a company: audit status (Constants.AuditStatus) and manager role
 * (Constants.ManagerStatus). user and company are read-only views of user_id and company_id.
 */
@Getter
@Setter
@NoArgsConstructor
@Entity
@Table(name = "tlf_company_member_info")
public class CompanyMemberInfo extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private Long userId;

    private Long companyId;

    private String email;

    private String mobile;

    private String status;

    private String manager;

    private String workers;

    private String mongodbId;

    /**
     * NotFoundAction.IGNORE turns a missing user row into null instead of an exception, and no
     * foreign key constraint is generated.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    @NotFound(action = NotFoundAction.IGNORE)
    @JoinColumn(name = "user_id", insertable = false, updatable = false, foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private User user;

    /**
     * Handled the same way: a member whose company row is gone gets company null, so readers must
     * null-check it.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    @NotFound(action = NotFoundAction.IGNORE)
    @JoinColumn(name = "company_id", insertable = false, updatable = false, foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private Company company;

    /**
     * A member with no manager role given: an ordinary member.
     */
    public CompanyMemberInfo(Long userId, Long companyId, String email, String mobile, String status) {
        // Delegates so all field assignments live in one constructor; manager receives the type
        // string of companyOrdinaryMember, not the enum itself.
        this(userId, companyId, email, mobile, status, Constants.ManagerStatus.companyOrdinaryMember.getType());
    }

    /**
     * Sets every own column except workers and mongodbId, which stay null until their setters are
     * called.
     */
    public CompanyMemberInfo(Long userId, Long companyId, String email, String mobile, String status, String manager) {
        this.userId = userId;
        this.companyId = companyId;
        this.email = email;
        this.mobile = mobile;
        this.status = status;
        this.manager = manager;
    }
}
