/*
 * Holds a result code and message together with two counts, coupons held and coupons shared, each
 * kept as text. A value such as "3" passes to the screen unchanged, while sums need parsing first.
 */
package com.elbezo.dd.http.protocols;

/**
 * Number of coupons held and shared by the user.
 */
public class ProtocolMyCouponCount {

	private String resultCode;
	private String resultMsg;
	private String couponCount;
	private String shareCount;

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

	public String getCouponCount() {
		return couponCount;
	}

	public void setCouponCount(String couponCount) {
		this.couponCount = couponCount;
	}

	public String getShareCount() {
		return shareCount;
	}

	public void setShareCount(String shareCount) {
		this.shareCount = shareCount;
	}
}
