/* Stand-in (stubs/) for the Facebook SDK: the sign-in service is not rebuilt. It signs in one local
   stand-in account (a stable id kept on the device, a fresh token each time). */
package com.facebook;

public class AccessToken {
    private final String token;
    private final String userId;

    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
