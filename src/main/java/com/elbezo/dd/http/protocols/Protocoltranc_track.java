/*
 * Holds one reply of tracked transactions: a result code and message, plus a list of Coupon
 * entries, each holding a code and an amount as text.
 */
package com.elbezo.dd.http.protocols;

import java.util.ArrayList;
import java.util.List;

/**
 * Page of tracked transactions with their rewards.
 */
public class Protocoltranc_track {
	private String resultCode;
	private String resultMsg;
	/**
	 * Starts empty rather than null. The getter hands out this same list, so additions made by
	 * callers land here.
	 */
	private List<Coupon> couponList = new ArrayList<Coupon>();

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

	public List<Coupon> getCouponList() {
		return couponList;
	}

	public void setCouponList(List<Coupon> couponList) {
		this.couponList = couponList;
	}

	/**
	 * One transaction.
	 */
	public static class Coupon {
		private String code;
		/**
		 * This is a String, so any arithmetic needs parsing by the caller.
		 */
		private String amount;

		public String getCode() {
			return code;
		}

		public void setCode(String code) {
			this.code = code;
		}

		public String getAmount() {
			return amount;
		}

		public void setAmount(String amount) {
			this.amount = amount;
		}
	}
}
