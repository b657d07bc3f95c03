package com.ym.tlifang.user;

import com.ym.tlifang.wechat.ThirdUser;

import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * What a log-in answers: the access and refresh tokens, the user, its WeChat account and the IM token.
 */
@Data
@NoArgsConstructor
public class TokenModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long userId;

    private String token;

    private String refreshToken;

    private User user;

    private ThirdUser thirdUser;

    private String imToken;

    public TokenModel(Long userId, String token, String refreshToken) {
        this.userId = userId;
        this.token = token;
        this.refreshToken = refreshToken;
    }
}
