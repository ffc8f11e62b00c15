/*
 * Carries the version check reply: a result code and message, the latest version text, a force
 * flag, a remark and a URL, all as strings.
 */
package com.elbezo.dd.http.protocols;

/**
 * 类名： ProtocolVersionMsg</br> 简述：版本检查 </br>
 */
public class ProtocolVersionMsg {
	private String resultCode;
	private String resultMsg;
	private String version;
	/**
	 * Text, not a boolean: compare its content with equals, since == on Strings checks identity.
	 */
	private String isForce;
	private String remark;
	private String url;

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

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getIsForce() {
		return isForce;
	}

	public void setIsForce(String isForce) {
		this.isForce = isForce;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
