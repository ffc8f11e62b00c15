/*
 * Carries the reply to an order submission: a result code and message, the new order's id as text,
 * and the total amount as a double.
 */
package com.elbezo.dd.http.protocols;

/**
 * Result of submitting an order.
 */
public class ProtocolSubmitOrder {
	private String resultCode;
	private String resultMsg;
	private String orderId;
	/**
	 * A double, so sums such as 0.1 + 0.2 give 0.30000000000000004; round the value when showing
	 * it.
	 */
	private double totalMoney;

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

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public double getTotalMoney() {
		return totalMoney;
	}

	public void setTotalMoney(double totalMoney) {
		this.totalMoney = totalMoney;
	}
}
