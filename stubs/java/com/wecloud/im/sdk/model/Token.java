/*
 * Stand-in for the token model of the Wecloud IM client SDK (com.wecloud.im.sdk.model), which no
 * package registry serves: an IM user's token as WecloudIm.getToken issues it.
 */
package com.wecloud.im.sdk.model;

public class Token {

    private final String token;

    public Token(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
