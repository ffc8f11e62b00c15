/*
 * Holds the answer to receiving a shared coupon: the result code and message, the coupon id and
 * code, and a jump URL. All five fields are text with plain accessors and no defaults, so any
 * unset field reads as null.
 */
package com.elbezo.dd.http.protocols;

/**
 * Result of receiving a shared coupon.
 */
public class ProtocolReceiveMsg {
	private String resultCode;
	private String resultMsg;
	private String couponId;
	private String couponCode;
	private String jumpUrl;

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

	public String getCouponId() {
		return couponId;
	}

	public void setCouponId(String couponId) {
		this.couponId = couponId;
	}

	public String getCouponCode() {
		return couponCode;
	}

	public void setCouponCode(String couponCode) {
		this.couponCode = couponCode;
	}

	public String getJumpUrl() {
		return jumpUrl;
	}

	public void setJumpUrl(String jumpUrl) {
		this.jumpUrl = jumpUrl;
	}
}
