package com.elbezo.dd.http.protocols;

/**
 * Answer to a follow / unfollow request. resultFlag is "1" when the user is
 * now followed.
 */
public class ProtocolConcern {

	private String resultCode;
	private String resultMsg;
	private String resultFlag;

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

	public String getResultFlag() {
		return resultFlag;
	}

	public void setResultFlag(String resultFlag) {
		this.resultFlag = resultFlag;
	}
}
