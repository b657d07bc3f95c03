package com.ym.tlifang.attendance;

import com.ym.tlifang.BaseEntity;
import com.ym.tlifang.user.User;

import java.util.List;

import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An outside (field) punch: date is "yyyy-MM-dd HH:mm", position a JSON object with latitude,
 * longitude, address and name; departArray the user's departments.
 */
@Getter
@Setter
@NoArgsConstructor
@Entity
@Table(name = "tlf_attendance_outside")
public class AttendanceOutside extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private Long companyId;

    private Long userId;

    private String date;

    private String position;

    private String departArray;

    @Transient
    private String latitude;

    @Transient
    private String longitude;

    @Transient
    private String positionAddress;

    @Transient
    private String positionName;

    @Transient
    private List<String> photos;

    @Transient
    private User user;
}
