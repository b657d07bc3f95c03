package com.ym.tlifang.tomato;

import com.ym.tlifang.BaseEntity;

import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

/**
 * One tomato of a user; status false while it is not finished. taskId is the task it was
 * allotted to, null while unallotted.
 */
@Getter
@Setter
@Entity
@Table(name = "tlf_user_tomato_record")
public class UserTomatoRecord extends BaseEntity {

    private static final long serialVersionUID = 1L;

    private Long userId;

    private Boolean status;

    private Long taskId;
}
