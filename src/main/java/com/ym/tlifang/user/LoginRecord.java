/*
 * Maps one row of tlf_login_record. The all-fields constructor fills a record in one call, and the
 * no-argument constructor that Lombok adds lets JPA load rows.
 */
package com.ym.tlifang.user;

import com.ym.tlifang.BaseEntity;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * One log-in of a user: from which IP and place, when, and on which platform.
 */
@Getter
@Setter
@NoArgsConstructor
@Entity
@Table(name = "tlf_login_record")
public class LoginRecord extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private Long userId;

    private String loginIp;

    private Date loginDate;

    private String address;

    private Integer platform;

    /**
     * Arguments go in the order userId, loginIp, loginDate, address, platform. None of them is
     * checked, so a null argument leaves that column empty when the record is saved.
     */
    public LoginRecord(Long userId, String loginIp, Date loginDate, String address, Integer platform) {
        this.userId = userId;
        this.loginIp = loginIp;
        this.loginDate = loginDate;
        this.address = address;
        this.platform = platform;
    }
}
