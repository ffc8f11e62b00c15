/*
 * Carries only the result code and message of a delete request; no data about the deleted items
 * comes back.
 */
package com.elbezo.dd.http.protocols;

/**
 * Result of deleting messages.
 */
public class Protocoldelete {
	private String resultCode;
	private String resultMsg;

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
}
