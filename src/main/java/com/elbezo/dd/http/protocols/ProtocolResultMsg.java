/*
 * Holds a result code and a message as text. Any field not set stays null, so compare codes with
 * the constant on the left.
 */
package com.elbezo.dd.http.protocols;

/**
 * 类名： ProtocolResultMsg</br> 简述：通用返回结果 </br>
 */
public class ProtocolResultMsg {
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
