package com.ym.tlifang.wechat;

import com.ym.tlifang.BaseEntity;

import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * A third-party (WeChat) account bound to a user, found by its unionId and type.
 */
@Getter
@Setter
@Entity
@Table(name = "tlf_third_user")
public class ThirdUser extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private Long userId;

    private String unionId;

    private Long type;
}
