/*
 * Holds four Strings (job, resultCode, resultMsg and realName), each null until set, with an
 * unchecked getter and setter for each, so any value, null included, is stored as given.
 */
package com.elbezo.dd.http.protocols;

/**
 * 类名： ProtocolRealNameMsg</br>
 * 简述：获取个人实名信息  
 * </br>
 * 
 */
public class ProtocolRealNameMsg {
    private String job;
    private String resultCode;
    private String resultMsg;
    private String realName;
	public String getJob() {
		return job;
	}
	public void setJob(String job) {
		this.job = job;
	}
	public String getResultCode() {
		return resultCode;
	}
	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}
	public String getResultMsg() {
		return resultMsg;
	}
	
	public String getRealName() {
		return realName;
	}
	public void setRealName(String realName) {
		this.realName = realName;
	}
	public void setResultMsg(String resultMsg) {
		this.resultMsg = resultMsg;
	}
}
