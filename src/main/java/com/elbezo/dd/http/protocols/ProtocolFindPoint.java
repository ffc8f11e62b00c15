/*
 * Holds a result code and message as Strings and four boolean flags (foundFlag, moneyFlag,
 * commentFlag, fansFlag), each read through an is-getter and written through a plain setter.
 */
package com.elbezo.dd.http.protocols;

/**
 * 类名： ProtocolFindPoint</br> 简述：获得发现页的小红点 </br>
 *
 */
public class ProtocolFindPoint {
	private String resultCode;
	private String resultMsg;
	/**
	 * Setting these flags to false matches the Java default, so a new instance reports every flag
	 * as off until its setter runs.
	 */
	private boolean foundFlag = false;
	private boolean moneyFlag = false;
	private boolean commentFlag = false;
	private boolean fansFlag = false;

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

	public boolean isFoundFlag() {
		return foundFlag;
	}

	public void setFoundFlag(boolean foundFlag) {
		this.foundFlag = foundFlag;
	}

	public boolean isMoneyFlag() {
		return moneyFlag;
	}

	public void setMoneyFlag(boolean moneyFlag) {
		this.moneyFlag = moneyFlag;
	}

	public boolean isCommentFlag() {
		return commentFlag;
	}

	public void setCommentFlag(boolean commentFlag) {
		this.commentFlag = commentFlag;
	}

	public boolean isFansFlag() {
		return fansFlag;
	}

	public void setFansFlag(boolean fansFlag) {
		this.fansFlag = fansFlag;
	}

}
