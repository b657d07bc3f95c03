package com.ym.tlifang.model.user;

import java.io.Serializable;

import lombok.Data;

/**
 * What a user logs in with: an email or a mobile (with its area code), the password, and the push token.
 */
@Data
public class LoginModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String account;

    private String password;

    private String areaCode;

    private String pushToken;
}
