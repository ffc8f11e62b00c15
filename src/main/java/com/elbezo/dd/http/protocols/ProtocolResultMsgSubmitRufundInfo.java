/*
 * Holds the answer to a refund submission: a result code, a message kept in msg rather than
 * resultMsg, and the id of the new application, all as text.
 */
package com.elbezo.dd.http.protocols;

/**
 * Result of submitting a refund application.
 */
public class ProtocolResultMsgSubmitRufundInfo {
	private String resultCode;
	// message for the result page
	private String msg;
	private String refundApplyId;

	public String getResultCode() {
		return resultCode;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getRefundApplyId() {
		return refundApplyId;
	}

	public void setRefundApplyId(String refundApplyId) {
		this.refundApplyId = refundApplyId;
	}
}
