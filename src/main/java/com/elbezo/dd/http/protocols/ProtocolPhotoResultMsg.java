/*
 * Holds the answer to an upload: a result code, a message, the stored path and its prefix. A full
 * address comes from joining the two, so imagePath "a/" with headIcon "b.jpg" gives "a/b.jpg".
 * This class does no joining itself.
 */
package com.elbezo.dd.http.protocols;

/**
 * Answer to an image upload: the stored path (headIcon) relative to imagePath.
 */
public class ProtocolPhotoResultMsg {

	private String resultCode;
	private String resultMsg;
	private String headIcon;
	private String imagePath;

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

	public String getHeadIcon() {
		return headIcon;
	}

	public void setHeadIcon(String headIcon) {
		this.headIcon = headIcon;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
}
