/*
 * Holds one reply of users with shared coupons: a result code and message, an image path, and a
 * list of ProtocolshareCouponByNicknameDto entries. Nothing is checked or converted; each getter
 * returns the field as stored.
 */
package com.elbezo.dd.http.protocols;

import java.util.ArrayList;
import java.util.List;

/**
 * Page of users with their shared coupons, searched by nickname.
 */
public class ProtocolshareCouponList {
	private String resultCode;
	private String resultMsg;
	private String imagePath;
	/**
	 * Starts as an empty list, so callers can loop over it without a null check. The getter
	 * returns this same instance, so adding to it changes this object.
	 */
	private List<ProtocolshareCouponByNicknameDto> shareCouponByNicknameDtoList = new ArrayList<ProtocolshareCouponByNicknameDto>();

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

	public List<ProtocolshareCouponByNicknameDto> getShareCouponByNicknameDtoList() {
		return shareCouponByNicknameDtoList;
	}

	public void setShareCouponByNicknameDtoList(List<ProtocolshareCouponByNicknameDto> shareCouponByNicknameDtoList) {
		this.shareCouponByNicknameDtoList = shareCouponByNicknameDtoList;
	}
}
