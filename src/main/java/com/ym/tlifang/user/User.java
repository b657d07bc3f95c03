package com.ym.tlifang.user;

import com.ym.tlifang.BaseEntity;

import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;

import lombok.Getter;
import lombok.Setter;

/**
 * An account: logs in by email, or by mobile with its area code; currentCompany is the team it works in.
 */
@Getter
@Setter
@Entity
@Table(name = "tlf_user")
public class User extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private String name;

    private String avatar;

    private String mobile;

    private String email;

    private String areaCode;

    private String password;

    private String sex;

    private String lastLoginIp;

    private Integer loginCount = 0;

    private String pushToken;

    private Long currentCompany;

    private String mongodbId;

    /** The member's manager status in currentCompany, set by the services. */
    @Transient
    private String manager;
}
