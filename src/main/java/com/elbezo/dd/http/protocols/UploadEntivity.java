package com.elbezo.dd.http.protocols;

/**
 * An uploaded picture, by its server path.
 */
public class UploadEntivity {
	private String icon;

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}
}
