/*
 * Serializable country record with a code, name, id, pinyin, shipping country id and common flag.
 * It can be built empty and filled through setters, or built with its four core values.
 */
package com.weldarix.vshop.model;

import java.io.Serializable;

public class CountryInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String Code;
	private String Name;
	private int ID;
    private String pinyin;
	private int ShipCountryId;
	private boolean IsCommon;
	
	public CountryInfo() {
		
	}
	/**
	 * Sets pinyin, code, name and ID only; ShipCountryId stays 0 and IsCommon stays false.
	 */
	public CountryInfo(String pinyin, String code, String name, int id) {
		super();
		this.pinyin = pinyin;
		Code = code;
		Name = name;
		ID = id;
	}
	public String getCode() {
		return Code;
	}
	public void setCode(String code) {
		Code = code;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public int getID() {
		return ID;
	}
	public void setID(int iD) {
		ID = iD;
	}

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getPinyin() {
        return pinyin;
    }
	public int getShipCountryId() {
		return ShipCountryId;
	}
	public void setShipCountryId(int shipCountryId) {
		ShipCountryId = shipCountryId;
	}
	/**
	 * Boolean getter named by the bean convention, so bean tools see the property as common.
	 */
	public boolean isCommon() {
		return IsCommon;
	}
	public void setCommon(boolean isCommon) {
		IsCommon = isCommon;
	}

}
