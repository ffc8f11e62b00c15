package com.elbezo.dd.http.protocols;

import java.util.ArrayList;
import java.util.List;

/**
 * Images the detail web page asks to show full screen (JSON string passed to
 * the page's imgBig bridge call): site is the index to open at.
 */
public class ProtocolLargerImage {

	private int site;
	private List<ListImg> list = new ArrayList<ListImg>();

	public int getSite() {
		return site;
	}

	public void setSite(int site) {
		this.site = site;
	}

	public List<ListImg> getList() {
		return list;
	}

	public void setList(List<ListImg> list) {
		this.list = list;
	}

	/**
	 * One image address.
	 */
	public static class ListImg {

		private String img;

		public String getImg() {
			return img;
		}

		public void setImg(String img) {
			this.img = img;
		}
	}
}
