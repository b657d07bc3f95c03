/*
 * Maps one row of tlf_user_feedback: the text a user sent, tied to that user only by the plain
 * userId value.
 */
package com.ym.tlifang.user;

import com.ym.tlifang.BaseEntity;

import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * A feedback a user sends about the product.
 */
@Getter
@Setter
@Entity
@Table(name = "tlf_user_feedback")
public class UserFeedbackEntity extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private Long userId;

    private String content;
}
