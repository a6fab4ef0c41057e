/*
 * Mutable holder for one banner entry: id, name, image, an int type code and a string value. Only
 * value, type and image can be read back; id and name have setters only.
 */
package com.weldarix.vshop.model;

/**
 * 广告信息: one banner page, built from a postersModel (type 101/201/301/401).
 */
public class AdvertInfoModel {
    private int advertId;
    private String advertName;
    private String value;
    private int type;
    private String advertImage;

    public void setAdvertId(int advertId) {
        this.advertId = advertId;
    }

    public void setAdvertName(String advertName) {
        this.advertName = advertName;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAdvertImage() {
        return advertImage;
    }

    public void setAdvertImage(String advertImage) {
        this.advertImage = advertImage;
    }
}
