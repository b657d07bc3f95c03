package com.ym.tlifang.attendance;

import com.ym.tlifang.BaseEntity;

import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An attendance class (group) of a company: its reminders and rules; status true is enabled.
 */
@Getter
@Setter
@NoArgsConstructor
@Entity
@Table(name = "tlf_attendance_classes")
public class AttendanceClasses extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private Long companyId;

    private String className;

    private Boolean status;

    /** Minutes before a sign-in slot that the reminder goes off. */
    private Integer remind;

    /** Whether sign-out slots are reminded too. */
    private Boolean downRemind;

    /** Whether legal holidays are days off. */
    private Boolean legal;

    /** Whether an approved make-up apply may add a punch. */
    private Boolean whetherMendSign;
}
