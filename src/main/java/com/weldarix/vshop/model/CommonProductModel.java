/*
 * Serializable product summary holding a name, link, thumbnail, price and picture sizing values.
 * Price is stored as a double, but getPrice returns it only after a round trip through
 * StringUtil.scientificCount and Double.valueOf, so what callers read depends on that formatter.
 */
package com.weldarix.vshop.model;

import com.weldarix.vshop.util.StringUtil;

import java.io.Serializable;

public class CommonProductModel implements Serializable{
	/**
	 * Explicit version id, so the serialized form's id does not shift when the class body changes.
	 */
	private static final long serialVersionUID = 1L;

	private String ProductName;
	private String ProductUrl;
	private String Thumbnail;
	private double Price;
	private float PictureHeight;
	private float PictureWHRitio;
	public String getProductName() {
		return ProductName;
	}
	public void setProductName(String productName) {
		ProductName = productName;
	}
	public String getProductUrl() {
		return ProductUrl;
	}
	public void setProductUrl(String productUrl) {
		ProductUrl = productUrl;
	}
	public String getThumbnail() {
		return Thumbnail;
	}
	public void setThumbnail(String thumbnail) {
		Thumbnail = thumbnail;
	}
	public void setPrice(double price) {
		Price = price;
	}
	

	/**
	 * Formats Price with StringUtil.scientificCount; getPrice parses this same text back.
	 */
	public String getPriceStr() {
		return StringUtil.scientificCount(Price);
	}

	/**
	 * Double.valueOf throws NumberFormatException if the formatted text is not numeric, and
	 * anything the formatter alters in the value carries into the result.
	 */
	public double getPrice() {
		return Double.valueOf(getPriceStr());
	}

	public float getPictureHeight() {
		return PictureHeight;
	}
	public void setPictureHeight(float pictureHeight) {
		PictureHeight = pictureHeight;
	}
	public float getPictureWHRitio() {
		return PictureWHRitio;
	}
	public void setPictureWHRitio(float pictureWHRitio) {
		PictureWHRitio = pictureWHRitio;
	}
	

}
