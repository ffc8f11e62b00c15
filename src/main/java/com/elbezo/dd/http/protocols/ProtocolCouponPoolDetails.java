/*
 * Bean for the reply with one pool's details, filled by fastjson by setter name. The pool reuses
 * ProtocolCouponPool.CouponPool, so it carries the same fields and can go into a Bundle.
 */
package com.elbezo.dd.http.protocols;

/**
 * Details of one coupon pool.
 */
public class ProtocolCouponPoolDetails {

	private String resultCode;
	private String resultMsg;
	/**
	 * Stays null when the reply has no couponPool key.
	 */
	private ProtocolCouponPool.CouponPool couponPool;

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

	public ProtocolCouponPool.CouponPool getCouponPool() {
		return couponPool;
	}

	public void setCouponPool(ProtocolCouponPool.CouponPool couponPool) {
		this.couponPool = couponPool;
	}
}
