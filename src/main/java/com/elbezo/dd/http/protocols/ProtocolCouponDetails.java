package com.elbezo.dd.http.protocols;

/**
 * Details of one received coupon: the coupon itself and the pool it came from.
 */
public class ProtocolCouponDetails {

	private String resultCode;
	private String resultMsg;
	private Coupon coupon;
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

	public Coupon getCoupon() {
		return coupon;
	}

	public void setCoupon(Coupon coupon) {
		this.coupon = coupon;
	}

	public ProtocolCouponPool.CouponPool getCouponPool() {
		return couponPool;
	}

	public void setCouponPool(ProtocolCouponPool.CouponPool couponPool) {
		this.couponPool = couponPool;
	}

	/**
	 * The coupon held by the user. status "1" unused, "2" used.
	 */
	public static class Coupon {

		private String code;
		private String status;

		public String getCode() {
			return code;
		}

		public void setCode(String code) {
			this.code = code;
		}

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}
	}
}
