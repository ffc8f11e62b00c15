/*
 * Holds one reply with the texts for the invite page and for sharing. It has a result code and
 * message, a WeChat share title and content, and a red title. It also has a title and HTML body
 * for both the invitation and the share. Every field is a String with a plain getter and setter,
 * and none is checked or defaulted, so any of them may be null.
 */
package com.elbezo.dd.http.protocols;

/**
 * Texts of the invite page and of the WeChat share.
 */
public class ShareAppHtmlEntity {
	private String resultCode;
	private String resultMsg;
	/**
	 * The wx fields belong to the WeChat share. They are separate from the shareTitle and
	 * shareHtml pair further down.
	 */
	private String wxShareTitle;
	private String wxShareContent;
	private String redTitle;
	private String invitationTitle;
	/**
	 * Markup kept as a plain string, stored unchanged. Whoever renders it decides how it is shown.
	 */
	private String invitationHtml;
	private String shareTitle;
	private String shareHtml;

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

	public String getWxShareTitle() {
		return wxShareTitle;
	}

	public void setWxShareTitle(String wxShareTitle) {
		this.wxShareTitle = wxShareTitle;
	}

	public String getWxShareContent() {
		return wxShareContent;
	}

	public void setWxShareContent(String wxShareContent) {
		this.wxShareContent = wxShareContent;
	}

	public String getRedTitle() {
		return redTitle;
	}

	public void setRedTitle(String redTitle) {
		this.redTitle = redTitle;
	}

	public String getInvitationTitle() {
		return invitationTitle;
	}

	public void setInvitationTitle(String invitationTitle) {
		this.invitationTitle = invitationTitle;
	}

	public String getInvitationHtml() {
		return invitationHtml;
	}

	public void setInvitationHtml(String invitationHtml) {
		this.invitationHtml = invitationHtml;
	}

	public String getShareTitle() {
		return shareTitle;
	}

	public void setShareTitle(String shareTitle) {
		this.shareTitle = shareTitle;
	}

	public String getShareHtml() {
		return shareHtml;
	}

	public void setShareHtml(String shareHtml) {
		this.shareHtml = shareHtml;
	}
}
