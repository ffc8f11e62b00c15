/*
 * Holds one page of messages: a result code and message, plus a list in which each row pairs a
 * sender's nickName and headIcon with a nested NewsMsg. The list starts empty, so a fresh page
 * reads as no messages. Each row's message field has no default and stays null until set.
 */
package com.elbezo.dd.http.protocols;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the user's messages.
 */
public class ProtocolNews {

	private String resultCode;
	private String resultMsg;
	private List<NewsList> messageListDtoList = new ArrayList<NewsList>();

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

	public List<NewsList> getMessageListDtoList() {
		return messageListDtoList;
	}

	public void setMessageListDtoList(List<NewsList> messageListDtoList) {
		this.messageListDtoList = messageListDtoList;
	}

	/**
	 * One message with its sender.
	 */
	public static class NewsList {

		private String nickName;
		private String headIcon;
		/**
		 * This is null until set, so code that reads content or status through a row must check it
		 * first.
		 */
		private NewsMsg message;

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

		public NewsMsg getMessage() {
			return message;
		}

		public void setMessage(NewsMsg message) {
			this.message = message;
		}

		/**
		 * The message. status "0" unread, "1" read.
		 */
		public static class NewsMsg {

			private String id;
			private String content;
			private String created;
			/**
			 * status is text, so test it with calls such as "0".equals(status). That form returns
			 * false instead of throwing when status is null.
			 */
			private String status;

			public String getId() {
				return id;
			}

			public void setId(String id) {
				this.id = id;
			}

			public String getContent() {
				return content;
			}

			public void setContent(String content) {
				this.content = content;
			}

			public String getCreated() {
				return created;
			}

			public void setCreated(String created) {
				this.created = created;
			}

			public String getStatus() {
				return status;
			}

			public void setStatus(String status) {
				this.status = status;
			}
		}
	}
}
