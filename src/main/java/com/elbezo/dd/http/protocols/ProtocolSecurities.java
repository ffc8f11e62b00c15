/*
 * Holds the answer to sending a coupon: a result code and message, plus url, title, pic and
 * couponPoolName, the pieces a share is built from. All are text with no defaults, so a share
 * built before they are set would carry nulls.
 */
package com.elbezo.dd.http.protocols;

/**
 * Result of sending a coupon, with the texts used to share it.
 */
public class ProtocolSecurities {
	private String resultCode;
	private String resultMsg;
	private String url;
	private String title;
	private String pic;
	private String couponPoolName;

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

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getCouponPoolName() {
		return couponPoolName;
	}

	public void setCouponPoolName(String couponPoolName) {
		this.couponPoolName = couponPoolName;
	}
}
