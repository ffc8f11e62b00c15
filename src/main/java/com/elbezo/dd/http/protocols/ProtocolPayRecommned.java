/*
 * Holds the products recommended on a payment result page: a result code, a message, an image path
 * prefix and a list of Shop rows. The list starts empty, and the setter replaces it as a whole.
 * Each Shop keeps an id, a name, a picture path and a price, all as text.
 */
package com.elbezo.dd.http.protocols;

import java.util.ArrayList;
import java.util.List;

/**
 * Products recommended on the payment result pages. imagePath is the prefix
 * for picUrl.
 */
public class ProtocolPayRecommned {

	private String resultCode;
	private String resultMsg;
	private String imagePath;
	private List<Shop> recommendProductList = new ArrayList<Shop>();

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

	public List<Shop> getRecommendProductList() {
		return recommendProductList;
	}

	public void setRecommendProductList(List<Shop> recommendProductList) {
		this.recommendProductList = recommendProductList;
	}

	/**
	 * One recommended product.
	 */
	public static class Shop {

		/**
		 * sspId is the only identifier on a row.
		 */
		private String sspId;
		private String productName;
		private String picUrl;
		/**
		 * The price is text, so "9.90" is shown as it is, and comparing or adding prices needs a
		 * parse first.
		 */
		private String price;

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

		public String getPrice() {
			return price;
		}

		public void setPrice(String price) {
			this.price = price;
		}
	}
}
