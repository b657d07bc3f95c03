/*
 * JPA entity for tlf_attendance_wifi storing one named network and its MAC for a company.
 */
package com.ym.tlifang.attendance;

import com.ym.tlifang.BaseEntity;

import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A Wi-Fi network (name and MAC) at which a company's members may punch.
 */
@Getter
@Setter
@NoArgsConstructor
@Entity
@Table(name = "tlf_attendance_wifi")
public class AttendanceWifi extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private Long companyId;

    private String name;

    private String mac;

    /**
     * Sets all three own columns as given; mac is not checked for format or letter case here.
     */
    public AttendanceWifi(Long companyId, String name, String mac) {
        this.companyId = companyId;
        this.name = name;
        this.mac = mac;
    }
}
