package com.videogo.openapi.bean;

/**
 * Stand-in for the EZVIZ SDK's access token (stubs/).
 */
public class EZAccessToken {

    private final String accessToken;

    public EZAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
