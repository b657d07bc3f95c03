/*
 * JPA entity for tlf_attendance_day_count, storing one failed attendance day of a user in a
 * company. The constructor sets every stored column, while user is an eager, read-only view over
 * the same user_id.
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
 * A user's failed attendance day: reason is a JSON list of the situations (迟到, 早退, 未签到, 外勤).
 */
@Getter
@Setter
@NoArgsConstructor
@Entity
@Table(name = "tlf_attendance_day_count")
public class AttendanceDayCount extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private Long companyId;

    private Long userId;

    /**
     * Raw JSON text that is never parsed here, so whatever writes it decides the list's shape.
     */
    private String reason;

    private String department;

    private String recordDate;

    /**
     * Shares the user_id column with userId, so it is neither inserted nor updated. A missing user
     * row leaves it null instead of failing the load, and no foreign key constraint is generated
     * for it.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    @NotFound(action = NotFoundAction.IGNORE)
    @JoinColumn(name = "user_id", insertable = false, updatable = false,
            foreignKey = @ForeignKey(ConstraintMode.NO_CONSTRAINT))
    private User user;

    /**
     * Does not touch user; that field fills only when the row is loaded back.
     */
    public AttendanceDayCount(Long companyId, Long userId, String reason, String department, String recordDate) {
        this.companyId = companyId;
        this.userId = userId;
        this.reason = reason;
        this.department = department;
        this.recordDate = recordDate;
    }
}
