/*
 * Holds an order preparation result as a tree of objects: the outer class wraps one
 * PreparationsEntity, which holds one DetailsEntity of totals plus lists of UpdatesEntity and
 * RemovesEntity entries. Every class only stores and returns fields; nothing computes totals or
 * checks that entries agree. Each nested class is static and Serializable, so the whole tree
 * serializes with the outer object as long as the List implementations used are serializable too.
 */
package com.weldarix.vshop.model;

import java.io.Serializable;
import java.util.List;

public class orderPrepareModel implements Serializable {

	private PreparationsEntity preparations;

	public void setPreparations(PreparationsEntity preparations) {
		this.preparations = preparations;
	}

	public PreparationsEntity getPreparations() {
		return preparations;
	}

	/**
	 * Static, so an instance carries no hidden reference to an outer orderPrepareModel and can be
	 * built on its own.
	 */
	public static class PreparationsEntity implements Serializable {

		private DetailsEntity details;
		/**
		 * need_updates and need_removes are separate ints that read 0 until set; nothing here
		 * keeps them equal to the sizes of the updates and removes lists.
		 */
		private int need_updates;
		private int need_removes;

		private List<UpdatesEntity> updates;

		private List<RemovesEntity> removes;

		public void setDetails(DetailsEntity details) {
			this.details = details;
		}

		public void setNeed_updates(int need_updates) {
			this.need_updates = need_updates;
		}

		public void setNeed_removes(int need_removes) {
			this.need_removes = need_removes;
		}

		/**
		 * Stores the caller's list itself, not a copy, and getUpdates returns that same list, so a
		 * change made through either side is seen by both; the field stays null until set.
		 */
		public void setUpdates(List<UpdatesEntity> updates) {
			this.updates = updates;
		}

		public void setRemoves(List<RemovesEntity> removes) {
			this.removes = removes;
		}

		public DetailsEntity getDetails() {
			return details;
		}

		public int getNeed_updates() {
			return need_updates;
		}

		public int getNeed_removes() {
			return need_removes;
		}

		public List<UpdatesEntity> getUpdates() {
			return updates;
		}

		public List<RemovesEntity> getRemoves() {
			return removes;
		}

		/**
		 * Mixes types: items_price and credits_available are Strings, the shipping prices are
		 * boxed Doubles that may be null, and the counts are ints defaulting to 0, so sums across
		 * them need parsing and null checks by the caller.
		 */
		public static class DetailsEntity implements Serializable {
			private int items_kinds;
			private int items_amount;
			private String items_price;
			private String credits_available;
			private int free_shipping_require;
			private Double shipping_price;
			private Double shipping_prime_extra_price;

			private String expire_time;

			public void setItems_kinds(int items_kinds) {
				this.items_kinds = items_kinds;
			}

			public void setItems_amount(int items_amount) {
				this.items_amount = items_amount;
			}

			public void setItems_price(String items_price) {
				this.items_price = items_price;
			}

			public void setCredits_available(String credits_available) {
				this.credits_available = credits_available;
			}

			public void setFree_shipping_require(int free_shipping_require) {
				this.free_shipping_require = free_shipping_require;
			}

			public void setShipping_price(Double shipping_price) {
				this.shipping_price = shipping_price;
			}

			public void setShipping_prime_extra_price(Double shipping_prime_extra_price) {
				this.shipping_prime_extra_price = shipping_prime_extra_price;
			}

			public void setExpire_time(String expire_time) {
				this.expire_time = expire_time;
			}

			public int getItems_kinds() {
				return items_kinds;
			}

			public int getItems_amount() {
				return items_amount;
			}

			public String getItems_price() {
				return items_price;
			}

			public String getCredits_available() {
				return credits_available;
			}

			public int getFree_shipping_require() {
				return free_shipping_require;
			}

			public Double getShipping_price() {
				return shipping_price;
			}

			public Double getShipping_prime_extra_price() {
				return shipping_prime_extra_price;
			}

			public String getExpire_time() {
				return expire_time;
			}
		}

		/**
		 * Describes one item entry with price, amount and amount_per_user all held as Strings,
		 * unparsed and unchecked.
		 */
		public static class UpdatesEntity implements Serializable {
			private String hashid;
			private String type;
			private String title;
			private String cover_img;
			private String price;
			private String amount;
			private String amount_per_user;

			public void setHashid(String hashid) {
				this.hashid = hashid;
			}

			public void setType(String type) {
				this.type = type;
			}

			public void setTitle(String title) {
				this.title = title;
			}

			public void setCover_img(String cover_img) {
				this.cover_img = cover_img;
			}

			public void setPrice(String price) {
				this.price = price;
			}

			public void setAmount(String amount) {
				this.amount = amount;
			}

			public void setAmount_per_user(String amount_per_user) {
				this.amount_per_user = amount_per_user;
			}

			public String getHashid() {
				return hashid;
			}

			public String getType() {
				return type;
			}

			public String getTitle() {
				return title;
			}

			public String getCover_img() {
				return cover_img;
			}

			public String getPrice() {
				return price;
			}

			public String getAmount() {
				return amount;
			}

			public String getAmount_per_user() {
				return amount_per_user;
			}
		}

		/**
		 * Pairs an item hashid with a reason string; both are null until set.
		 */
		public static class RemovesEntity implements Serializable {
			private String hashid;
			private String reason;

			public void setHashid(String hashid) {
				this.hashid = hashid;
			}

			public void setReason(String reason) {
				this.reason = reason;
			}

			public String getHashid() {
				return hashid;
			}

			public String getReason() {
				return reason;
			}
		}
	}
}
