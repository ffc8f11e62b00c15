package com.elbezo.dd.http.protocols;

/**
 * Share data handed over by a web page through the JavaScript bridge.
 */
public class ProtocolWeb {
	private String url;
	private String title;
	// share text
	private String subweit;
	private String imageurl;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubweit() {
		return subweit;
	}

	public void setSubweit(String subweit) {
		this.subweit = subweit;
	}

	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}
}
