/*
 * Bean for the startup advert reply. fastjson fills it through the setters, so each setter name
 * must match a key of the reply. Every field is a string, so codes and types are compared as text.
 */
package com.elbezo.dd.http.protocols;

/**
 * 类名： ProtocolAdvert</br> 简述：启动广告 </br>
 */
public class ProtocolAdvert {
	private String resultCode;
	private String resultMsg;
	private String type;
	private String imagePath;
	private String labelImgPath;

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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getLabelImgPath() {
		return labelImgPath;
	}

	public void setLabelImgPath(String labelImgPath) {
		this.labelImgPath = labelImgPath;
	}
}
