package com.ym.tlifang.model.company;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A user found by an account search, and whether the user is already a member of the company.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class AccountSearchModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String name;

    private String email;

    private String mobile;

    private String avatar;

    private Boolean isMember;
}
