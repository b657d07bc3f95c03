/*
 * JPA entity for tlf_attendance_user, linking a user to an attendance class within a company
 * through classesId, userId and companyId.
 */
package com.ym.tlifang.attendance;

import com.ym.tlifang.BaseEntity;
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
 * A member's assignment to an attendance class.
 */
@Getter
@Setter
@NoArgsConstructor
@Entity
@Table(name = "tlf_attendance_user")
public class AttendanceUser extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private Long classesId;

    private Long userId;

    private Long companyId;

    /**
     * Loaded eagerly from the same user_id column and never written through. A dangling user_id
     * gives null instead of an error, and no foreign key constraint is generated.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    @NotFound(action = NotFoundAction.IGNORE)
    @JoinColumn(name = "user_id", insertable = false, updatable = false,
            foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private User user;
}
