/*
 * Maps one row of tlf_user_tomato, which adds only the owning user's id to whatever BaseEntity
 * maps.
 */
package com.ym.tlifang.tomato;

import com.ym.tlifang.BaseEntity;

import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * A user's tomatoes.
 */
@Getter
@Setter
@Entity
@Table(name = "tlf_user_tomato")
public class UserTomato extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private Long userId;
}
