/*
 * Holds one product line: a picture link, a name, attribute text, a count and two refund amounts.
 * RefundList in ProtocollRefundInfoList keeps a list of these.
 */
package com.elbezo.dd.http.protocols;

public class ProtocolProductList {
	private String picUrl;
	private String productName;
	private String attrValues;
	private int count;
	/**
	 * Both refund amounts are int, so they read 0 until set and cannot hold fractional values.
	 */
	private int refundAmount;
	private int lockRefundAmount;

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getAttrValues() {
		return attrValues;
	}

	public void setAttrValues(String attrValues) {
		this.attrValues = attrValues;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getRefundAmount() {
		return refundAmount;
	}

	public void setRefundAmount(int refundAmount) {
		this.refundAmount = refundAmount;
	}

	public int getLockRefundAmount() {
		return lockRefundAmount;
	}

	public void setLockRefundAmount(int lockRefundAmount) {
		this.lockRefundAmount = lockRefundAmount;
	}
}
