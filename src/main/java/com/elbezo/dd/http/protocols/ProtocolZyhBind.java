/*
 * Carries the reply to a card binding: a result code and message plus a status string whose values
 * are not defined in this class.
 */
package com.elbezo.dd.http.protocols;

/**
 * Result of binding a membership card.
 */
public class ProtocolZyhBind {
	private String resultCode;
	private String resultMsg;
	private String status;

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

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
