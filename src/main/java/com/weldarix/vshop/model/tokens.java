/*
 * Token record whose only readable field is the access token; expires_in and is_login are stored
 * but have no getters.
 */
package com.weldarix.vshop.model;

import java.io.Serializable;

/**
 * 访问令牌 (JSON tokens), kept inside userModel.
 */
public class tokens implements Serializable {
    private String access_token;
    private String expires_in;
    private String is_login;

    public String getAccess_token() {
        return access_token;
    }
}
