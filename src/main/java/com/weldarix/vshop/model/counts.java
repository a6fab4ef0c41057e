/*
 * Holds a user's totals as plain fields whose getters and setters store and return values
 * unchanged.
 */
package com.weldarix.vshop.model;

import java.io.Serializable;

public class counts implements Serializable {
	private Double total_available_credits;
	

	private int total_followers;
	private int total_notpay_orders;
	private int total_to_be_available_credits;

	public int getTotal_to_be_available_credits() {
		return total_to_be_available_credits;
	}

	public void setTotal_to_be_available_credits(
			int total_to_be_available_credits) {
		this.total_to_be_available_credits = total_to_be_available_credits;
	}

	public int getTotal_followers() {
		return total_followers;
	}

	public void setTotal_followers(int total_followers) {
		this.total_followers = total_followers;
	}

	public int getTotal_notpay_orders() {
		return total_notpay_orders;
	}

	public void setTotal_notpay_orders(int total_notpay_orders) {
		this.total_notpay_orders = total_notpay_orders;
	}

	/**
	 * Returns a boxed Double that is null until set, so unboxing it into a double then throws
	 * NullPointerException; the int totals read 0 instead.
	 */
	public Double getTotal_available_credits() {
		return total_available_credits;
	}

	public void setTotal_available_credits(Double total_available_credits) {
		this.total_available_credits = total_available_credits;
	}

}
