/*
 * Holds one saved search string read from the recored table.
 */
package com.elbezo.dd.account;

public class SearchRecord {

	private String content;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
