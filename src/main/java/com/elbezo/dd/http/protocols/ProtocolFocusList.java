/*
 * Bean for one page of followed users or fans, filled by fastjson by setter name, where each
 * FocusList item is one user row. Every item field is a string, so flags and levels are compared
 * as text, as in "1".equals(status).
 */
package com.elbezo.dd.http.protocols;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of followed users or fans. imagePath is the prefix for headIcon.
 */
public class ProtocolFocusList {

	private String resultCode;
	private String resultMsg;
	private String imagePath;
	/**
	 * Starts empty, so a page without the key gives an empty list rather than null.
	 */
	private List<FocusList> focusList = new ArrayList<FocusList>();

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

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public List<FocusList> getFocusList() {
		return focusList;
	}

	public void setFocusList(List<FocusList> focusList) {
		this.focusList = focusList;
	}

	/**
	 * One user in the list. status "1" when followed, "0" when not; level "4" marks
	 * a verified user.
	 */
	public static class FocusList {

		private String focusUserId;
		private String nickName;
		/**
		 * A path joined after the outer imagePath, so "img/" with "h.png" gives "img/h.png".
		 */
		private String headIcon;
		private String job;
		private String level;
		/**
		 * Kept as the raw text from the reply; no format is checked here.
		 */
		private String mobile;
		private String status;

		public String getFocusUserId() {
			return focusUserId;
		}

		public void setFocusUserId(String focusUserId) {
			this.focusUserId = focusUserId;
		}

		public String getNickName() {
			return nickName;
		}

		public void setNickName(String nickName) {
			this.nickName = nickName;
		}

		public String getHeadIcon() {
			return headIcon;
		}

		public void setHeadIcon(String headIcon) {
			this.headIcon = headIcon;
		}

		public String getJob() {
			return job;
		}

		public void setJob(String job) {
			this.job = job;
		}

		public String getLevel() {
			return level;
		}

		public void setLevel(String level) {
			this.level = level;
		}

		public String getMobile() {
			return mobile;
		}

		public void setMobile(String mobile) {
			this.mobile = mobile;
		}

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}
	}
}
