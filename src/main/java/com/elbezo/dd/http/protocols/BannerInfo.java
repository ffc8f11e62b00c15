/*
 * Pairs an int image with a String mum; the constructor sets both, and the setters may replace
 * either later.
 */
package com.elbezo.dd.http.protocols;

public class BannerInfo {

	
	private int image;
	
	private String mum;

	public BannerInfo(int image, String mum) {
		super();
		this.image = image;
		this.mum = mum;
	}

	public int getImage() {
		return image;
	}

	public void setImage(int image) {
		this.image = image;
	}

	public String getMum() {
		return mum;
	}

	public void setMum(String mum) {
		this.mum = mum;
	}
	
	
	
}
