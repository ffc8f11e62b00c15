package com.elbezo.dd.http.protocols;

/**
 * Answer to a request for an SMS verification code. messageSmsid identifies
 * the code sent and is sent back with the code the user types.
 */
public class ProtocolMessageSms {

	private String resultCode;
	private String resultMsg;
	private String messageSmsid;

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

	public String getMessageSmsid() {
		return messageSmsid;
	}

	public void setMessageSmsid(String messageSmsid) {
		this.messageSmsid = messageSmsid;
	}
}
