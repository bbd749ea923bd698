/*
 * Holds the access and refresh tokens of a login reply, readable only through getters named after
 * the reply's keys.
 */
package com.rensanix.labeltrace.model;

/**
 * The login reply. Field names follow the reply's keys.
 */
public class TokenData {
    private String access_token;
    private String refresh_token;

    public String getAccess_token() {
        return access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }
}
