/*
 * Holds a page of users who can be followed: a result code, a message, an image path and a list of
 * UserListDtoList entries. Each entry pairs a follow state string and a job name with a nested
 * User bean holding id, nickname, icon, level and fan count. Every value is a string, and every
 * nested type is static, so entries can be built directly without outer instances.
 */
package com.elbezo.dd.http.protocols;

import java.util.ArrayList;
import java.util.List;

/**
 * Page of users that can be followed, filtered by job.
 */
public class ProtocolUserListByFocus {
	private String resultCode;
	private String resultMsg;
	private String imagePath;
	/**
	 * Starts empty, so a page with no users gives size 0 rather than null.
	 */
	private List<UserListDtoList> userListDtoList = new ArrayList<UserListDtoList>();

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

	public List<UserListDtoList> getUserListDtoList() {
		return userListDtoList;
	}

	public void setUserListDtoList(List<UserListDtoList> userListDtoList) {
		this.userListDtoList = userListDtoList;
	}

	/**
	 * One entry: the user, the follow state and the job name.
	 */
	public static class UserListDtoList {
		// follow state; "1" or "3" when already followed
		private String status;
		// job name
		private String name;
		/**
		 * Null when the entry carries no user object; read its fields only after a check.
		 */
		private User user;

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public User getUser() {
			return user;
		}

		public void setUser(User user) {
			this.user = user;
		}

		/**
		 * Its full name is ProtocolUserListByFocus.UserListDtoList.User. Other classes in this
		 * package declare their own User with different fields, so imports must name the right
		 * one.
		 */
		public static class User {
			private String id;
			private String nickName;
			private String headIcon;
			private String level;
			/**
			 * Text, so a count such as "1200" must be parsed before any arithmetic or numeric
			 * sort.
			 */
			private String fansCount;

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

			public String getFansCount() {
				return fansCount;
			}

			public void setFansCount(String fansCount) {
				this.fansCount = fansCount;
			}
		}
	}
}
