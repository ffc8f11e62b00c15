/*
 * Holds the order confirmation data: a result code and message, the delivery address as addressId,
 * name, mobile and address text, and the product lines as a list of Product. Both this class and
 * Product implement Serializable with fixed serialVersionUIDs. Apart from the list, every field is
 * a String or a primitive, and the list starts as an ArrayList, so Java serialization can write
 * the whole object graph.
 */
package com.elbezo.dd.http.protocols;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Checked cart lines for the order confirmation page, with the default delivery address.
 * Passed between screens as a Serializable extra; the address fields are updated locally.
 */
public class ProtocolVerifyScCart implements Serializable {
	/**
	 * Fixed at 1, so data written before a field change still reads back: an added field is left
	 * at its default, and a removed one is skipped.
	 */
	private static final long serialVersionUID = 1L;

	private String resultCode;
	private String resultMsg;
	// 0 when the user has no address
	private int addressId;
	private String name;
	private String mobile;
	private String address;
	/**
	 * Must hold a serializable List. A list passed to setList that is not serializable makes
	 * writing this object fail with NotSerializableException.
	 */
	private List<Product> list = new ArrayList<Product>();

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

	/**
	 * A primitive int, so a missing key also reads as 0. Missing and no-address therefore look the
	 * same, and no null check is needed.
	 */
	public int getAddressId() {
		return addressId;
	}

	public void setAddressId(int addressId) {
		this.addressId = addressId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public List<Product> getList() {
		return list;
	}

	public void setList(List<Product> list) {
		this.list = list;
	}

	/**
	 * One product line of the order.
	 */
	public static class Product implements Serializable {
		/**
		 * Each nested class carries its own serial version. Product has to implement Serializable
		 * for the outer object's list to be written at all.
		 */
		private static final long serialVersionUID = 1L;

		private String sspId;
		private String skuId;
		private String productName;
		private String picUrl;
		private String attrValues;
		private double price;
		private int count;
		private String sourceUserId;
		// price of the whole line
		private double goodsTotalPrice;

		public String getSspId() {
			return sspId;
		}

		public void setSspId(String sspId) {
			this.sspId = sspId;
		}

		public String getSkuId() {
			return skuId;
		}

		public void setSkuId(String skuId) {
			this.skuId = skuId;
		}

		public String getProductName() {
			return productName;
		}

		public void setProductName(String productName) {
			this.productName = productName;
		}

		public String getPicUrl() {
			return picUrl;
		}

		public void setPicUrl(String picUrl) {
			this.picUrl = picUrl;
		}

		public String getAttrValues() {
			return attrValues;
		}

		public void setAttrValues(String attrValues) {
			this.attrValues = attrValues;
		}

		public double getPrice() {
			return price;
		}

		public void setPrice(double price) {
			this.price = price;
		}

		public int getCount() {
			return count;
		}

		public void setCount(int count) {
			this.count = count;
		}

		public String getSourceUserId() {
			return sourceUserId;
		}

		public void setSourceUserId(String sourceUserId) {
			this.sourceUserId = sourceUserId;
		}

		/**
		 * Stored, not computed: it returns whatever was set and does not follow later changes to
		 * price or count. A line with price 12.5 and count 2 shows 25.0 only if the filler set it
		 * so.
		 */
		public double getGoodsTotalPrice() {
			return goodsTotalPrice;
		}

		public void setGoodsTotalPrice(double goodsTotalPrice) {
			this.goodsTotalPrice = goodsTotalPrice;
		}
	}
}
