/*
 * Holds one product's listing data as private fields with a getter and setter each and no logic:
 * setters overwrite and getters return values as stored. Prices are boxed Doubles and may be null,
 * while quantities and times are Strings, so any arithmetic or comparison needs parsing by the
 * caller.
 */
package com.weldarix.vshop.model;

import java.io.Serializable;

public class goodsModel implements Serializable {
	private String hashid;
	private String type;
	private Double price;
	private Double price_official;
	private String start_time;
	private String end_time;

	private String amount_user;
	private String amount_sold;
	private String amount_per_user;
	private String title;
	private String volumes;
	private String cover_img;

	/**
	 * is_product and the other is_ and in_ flags are ints that read 0 until set; the values they
	 * carry are not checked here.
	 */
	private int is_product;
	/**
	 * 是否在售
	 */
	private int is_saling;

	private int is_soldout;
	/**
	 * 是否收藏
	 */
	private int in_wishlist;
	/**
	 * 商品详情地址
	 */
	private String introduction_url;
	/**
	 * 勾选状态
	 */
	private Boolean ischecked=false;

	

	public int getIs_product() {
		return is_product;
	}

	public void setIs_product(int is_product) {
		this.is_product = is_product;
	}

	/**
	 * Returns false until set, because the field starts as Boolean false; it returns null only
	 * after setIschecked(null).
	 */
	public Boolean getIschecked() {
		return ischecked;
	}

	public void setIschecked(Boolean ischecked) {
		this.ischecked = ischecked;
	}

	public String getIntroduction_url() {
		return introduction_url;
	}

	public void setIntroduction_url(String introduction_url) {
		this.introduction_url = introduction_url;
	}

	public String getHashid() {
		return hashid;
	}

	public void setHashid(String hashid) {
		this.hashid = hashid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Returns null if the price was never set, and unboxing into a double would then throw
	 * NullPointerException; the same holds for price_official.
	 */
	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public Double getPrice_official() {
		return price_official;
	}

	public void setPrice_official(Double price_official) {
		this.price_official = price_official;
	}

	/**
	 * Start and end times are kept as unparsed Strings, and no order between them is enforced.
	 */
	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	/**
	 * Amounts are stored as text, so a value such as "10" must be parsed before it is compared
	 * with the sold amount; nothing here confirms it is numeric.
	 */
	public String getAmount_user() {
		return amount_user;
	}

	public void setAmount_user(String amount_user) {
		this.amount_user = amount_user;
	}

	public String getAmount_sold() {
		return amount_sold;
	}

	public void setAmount_sold(String amount_sold) {
		this.amount_sold = amount_sold;
	}

	public String getAmount_per_user() {
		return amount_per_user;
	}

	public void setAmount_per_user(String amount_per_user) {
		this.amount_per_user = amount_per_user;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getVolumes() {
		return volumes;
	}

	public void setVolumes(String volumes) {
		this.volumes = volumes;
	}

	public String getCover_img() {
		return cover_img;
	}

	public void setCover_img(String cover_img) {
		this.cover_img = cover_img;
	}

	public int getIs_saling() {
		return is_saling;
	}

	public void setIs_saling(int is_saling) {
		this.is_saling = is_saling;
	}

	public int getIs_soldout() {
		return is_soldout;
	}

	public void setIs_soldout(int is_soldout) {
		this.is_soldout = is_soldout;
	}

	public int getIn_wishlist() {
		return in_wishlist;
	}

	public void setIn_wishlist(int in_wishlist) {
		this.in_wishlist = in_wishlist;
	}

}
