/*
 * Holds one response naming a vendor and the buyers of a shared product, with a result code and
 * message alongside. productList starts as an empty ArrayList, so a fresh object reads as zero
 * buyers rather than null. The setter replaces it with whatever list is passed in, null included.
 */
package com.elbezo.dd.http.protocols;

import java.util.ArrayList;
import java.util.List;

/**
 * Sales made through one shared product: the seller and the buyers.
 */
public class ProtocolFriendDetail {

	private String resultCode;
	private String resultMsg;
	/** Prefix for the buyers' headIcon. */
	private String imagePath;
	private String vendorName;
	/**
	 * Rows are User entries. The getter hands out this same list object, so changes made through
	 * it show up here.
	 */
	private List<User> productList = new ArrayList<User>();

	public String getResultCode() {
		return resultCode;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public String getResultMsg() {
		return resultMsg;
	}

	public void setResultMsg(String resultMsg) {
		this.resultMsg = resultMsg;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getVendorName() {
		return vendorName;
	}

	public void setVendorName(String vendorName) {
		this.vendorName = vendorName;
	}

	public List<User> getProductList() {
		return productList;
	}

	public void setProductList(List<User> productList) {
		this.productList = productList;
	}

	/**
	 * One buyer.
	 */
	public static class User {

		private String nickName;
		private String headIcon;
		/** Units bought. */
		private String count;
		/** Time of the purchase, epoch milliseconds as text. */
		private String created;

		public String getNickName() {
			return nickName;
		}

		public void setNickName(String nickName) {
			this.nickName = nickName;
		}

		public String getHeadIcon() {
			return headIcon;
		}

		public void setHeadIcon(String headIcon) {
			this.headIcon = headIcon;
		}

		/**
		 * The count is text, so arithmetic needs a parse first, and Integer.parseInt throws on
		 * null or non-digit text.
		 */
		public String getCount() {
			return count;
		}

		public void setCount(String count) {
			this.count = count;
		}

		public String getCreated() {
			return created;
		}

		public void setCreated(String created) {
			this.created = created;
		}
	}
}
