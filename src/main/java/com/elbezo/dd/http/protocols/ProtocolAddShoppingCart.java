package com.elbezo.dd.http.protocols;

/**
 * Product that the detail web page hands over when the user adds it to the cart
 * (JSON string passed to the page's addProduct bridge call).
 */
public class ProtocolAddShoppingCart {

	private String sspId;
	private String skuId;
	/** Quantity to add. */
	private int count;
	/** Sharer the product was reached through. */
	private String sourceUserId;
	/** Seller; local cart entries are grouped by it. */
	private String vendorName;
	private String productName;
	private String picUrl;
	private double price;
	/** Chosen attribute text (colour, size...). */
	private String attrValues;
	private int status;
	/** Units in stock. */
	private int stock;
	/** Most units one user may buy. */
	private int userOnlyBuy;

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

	public String getVendorName() {
		return vendorName;
	}

	public void setVendorName(String vendorName) {
		this.vendorName = vendorName;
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

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getAttrValues() {
		return attrValues;
	}

	public void setAttrValues(String attrValues) {
		this.attrValues = attrValues;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStock() {
		return stock;
	}

	public void setStock(int stock) {
		this.stock = stock;
	}

	public int getUserOnlyBuy() {
		return userOnlyBuy;
	}

	public void setUserOnlyBuy(int userOnlyBuy) {
		this.userOnlyBuy = userOnlyBuy;
	}
}
