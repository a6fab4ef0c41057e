/*
 * Address record whose fields have getters only, so nothing in this class changes them once
 * filled. Implementing Serializable lets an instance be put whole into an Intent or Bundle.
 */
package com.weldarix.vshop.model;

import java.io.Serializable;

/**
 * 收货地址 (JSON addresses.lists[]); also posted on EventBus to the order screen.
 */
public class AddressModel implements Serializable {
    private int id;
    private String name;
    private String phone;
    private String province;
    private String city;
    private String district;
    private String address;
    private String postcode;
    /**
     * Kept as an int, not a boolean, so any test for the default address must compare the returned
     * number.
     */
    private int is_default;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getAddress() {
        return address;
    }

    public String getPostcode() {
        return postcode;
    }

    public int getIs_default() {
        return is_default;
    }
}
