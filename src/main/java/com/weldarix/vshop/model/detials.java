/*
 * Read-only user profile record with getters only; it is Serializable so it can be stored or
 * passed inside another Serializable object.
 */
package com.weldarix.vshop.model;

import java.io.Serializable;

/**
 * 用户资料 (JSON details), kept inside userModel.
 */
public class detials implements Serializable {
    private String hashid;
    private String nickname;
    private String avatar_url;
    /**
     * sex and skin_type are plain strings; no set of allowed values is enforced here.
     */
    private String sex;
    private String skin_type;
    private String address;
    private String address_id;

    public String getHashid() {
        return hashid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public String getSex() {
        return sex;
    }

    public String getSkin_type() {
        return skin_type;
    }

    public String getAddress() {
        return address;
    }

    public String getAddress_id() {
        return address_id;
    }
}
