/*
 * Holds a page of products offered by friends: a result code, a message, an image path and a list
 * of ProductList items. Each item has an id, a name, a picture, a sale price, a cost price and a
 * count. Prices and count are strings, so they need parsing before any arithmetic.
 */
package com.elbezo.dd.http.protocols;

import java.util.ArrayList;
import java.util.List;

/**
 * Page of products offered for sale by friends.
 */
public class Protocolfriends_buy {
	private String resultCode;
	private String resultMsg;
	private String imagePath;
	/**
	 * Starts empty, so a page without products gives size 0 rather than null.
	 */
	private List<ProductList> productList = new ArrayList<ProductList>();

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

	public List<ProductList> getProductList() {
		return productList;
	}

	public void setProductList(List<ProductList> productList) {
		this.productList = productList;
	}

	/**
	 * One product.
	 */
	public static class ProductList {
		private String sspId;
		private String productName;
		private String picUrl;
		/**
		 * Text, so as a string "19.90" sorts after "100"; parse to BigDecimal before comparing or
		 * summing.
		 */
		private String salePrice;
		private String costPrice;
		/**
		 * Text, so Integer.parseInt throws NumberFormatException on null or on a value such as
		 * "3.0".
		 */
		private String count;

		public String getSspId() {
			return sspId;
		}

		public void setSspId(String sspId) {
			this.sspId = sspId;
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

		public String getSalePrice() {
			return salePrice;
		}

		public void setSalePrice(String salePrice) {
			this.salePrice = salePrice;
		}

		public String getCostPrice() {
			return costPrice;
		}

		public void setCostPrice(String costPrice) {
			this.costPrice = costPrice;
		}

		public String getCount() {
			return count;
		}

		public void setCount(String count) {
			this.count = count;
		}
	}
}
