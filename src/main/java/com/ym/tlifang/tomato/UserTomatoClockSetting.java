package com.ym.tlifang.tomato;

import com.ym.tlifang.BaseEntity;

import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * A user's tomato clock setting; the row with no user is the default one.
 */
@Getter
@Setter
@Entity
@Table(name = "tlf_user_tomato_clock_setting")
public class UserTomatoClockSetting extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private Long userId;
}
