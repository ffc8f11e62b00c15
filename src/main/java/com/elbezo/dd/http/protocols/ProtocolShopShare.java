/*
 * Groups the strings used to share a product: two links, the product and vendor names, several
 * ids, a picture link and message text. Each accessor reads or writes its field directly, and
 * every field stays null until set.
 */
package com.elbezo.dd.http.protocols;

public class ProtocolShopShare {

	/**
	 * url and urlwx are separate fields with separate setters, so setting one leaves the other
	 * unchanged.
	 */
	private String url;
	private String productName;
	private String vendorName;
	private String scProductFatherId;
	private String sourceUserId;
	private String sspId;
	private String picUrl;
	/**
	 * The message text is stored and returned exactly as given, and no accessor formats or trims
	 * it.
	 */
	private String smscontent;
	private String urlwx;

	public String getUrlwx() {
		return urlwx;
	}

	public void setUrlwx(String urlwx) {
		this.urlwx = urlwx;
	}

	public String getSmscontent() {
		return smscontent;
	}

	public void setSmscontent(String smscontent) {
		this.smscontent = smscontent;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getSspId() {
		return sspId;
	}

	public void setSspId(String sspId) {
		this.sspId = sspId;
	}

	public String getSourceUserId() {
		return sourceUserId;
	}

	public void setSourceUserId(String sourceUserId) {
		this.sourceUserId = sourceUserId;
	}

	public String getScProductFatherId() {
		return scProductFatherId;
	}

	public void setScProductFatherId(String scProductFatherId) {
		this.scProductFatherId = scProductFatherId;
	}

	public String getVendorName() {
		return vendorName;
	}

	public void setVendorName(String vendorName) {
		this.vendorName = vendorName;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

}
