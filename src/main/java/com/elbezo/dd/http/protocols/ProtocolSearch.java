/*
 * Holds a user search result: a result code, a message, an image path prefix and a list of User
 * rows. The list starts empty, so a fresh result reads as no users, and the setter stores whatever
 * list it is given. Each row's headIcon is a path that is joined to imagePath to show the picture.
 */
package com.elbezo.dd.http.protocols;

import java.util.ArrayList;
import java.util.List;

/**
 * User search result.
 */
public class ProtocolSearch {
	private String resultCode;
	private String resultMsg;
	private String imagePath;
	private List<User> listuser = new ArrayList<User>();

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

	public List<User> getListuser() {
		return listuser;
	}

	public void setListuser(List<User> listuser) {
		this.listuser = listuser;
	}

	/**
	 * One found user.
	 */
	public static class User {
		/**
		 * The id is text even when it holds digits, so matching it against a numeric id needs a
		 * conversion first.
		 */
		private String id;
		private String nickName;
		// relative to imagePath
		private String headIcon;
		// "4" for a certified user
		private String level;
		// job text
		private String userjoblist;
		// follow state between the two users
		private String userfounsstatus;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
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

		public String getLevel() {
			return level;
		}

		public void setLevel(String level) {
			this.level = level;
		}

		public String getUserjoblist() {
			return userjoblist;
		}

		public void setUserjoblist(String userjoblist) {
			this.userjoblist = userjoblist;
		}

		/**
		 * Both level and userfounsstatus are plain text, and this class keeps no constants for
		 * their values.
		 */
		public String getUserfounsstatus() {
			return userfounsstatus;
		}

		public void setUserfounsstatus(String userfounsstatus) {
			this.userfounsstatus = userfounsstatus;
		}
	}
}
