/*
 * Holds the details of one refund application: ids, remarks, money amounts, pictures, step
 * timestamps, return-address and courier fields, status strings, a remaining time and a list of
 * RefundDetailList product lines. Setters store values as given. The timestamp getters and
 * getRemainTime adjust values on read: timestamps come back with every space turned into a line
 * break and null as an empty string, and a null remaining time reads as zero. The two lists start
 * empty and are handed out and replaced by reference.
 */
package com.elbezo.dd.http.protocols;

import java.util.ArrayList;
import java.util.List;

public class ScRefundApply {
	// 退款申请Id
	private String refundApplyId;
	// 用户备注
	private String userRemark;
	// 退款方式
	private String refundWay;
	// 运费
	private double refundfee;
	// 退款金额
	private double refundMoney;
	// 退款图片
	private List<String> refundPictures = new ArrayList<>();
	// 申请退款时间
	private String applyTime;
	// 商家审核时间
	private String businessAuditTime;
	// 审核时间
	private String auditTime;
	// 待退货
	private String userNogoodsTime;
	// 退货时间
	private String userGoodsTime;
	// 待退款
	private String reundConfirmTime;
	// 供应商名字
	private String smName;
	// 收货人
	private String returnGoodsUser;
	// 收货电话
	private String returnGoodsMobile;
	/**
	 * returnGoodsCode is stored and returned unchanged, like the other return-address fields.
	 */
	private String returnGoodsCode;
	// 详细地址
	private String returnGoodsAddress;
	// 商家不退货原因
	private String auditReason;
	// 无货物退货/有货物退货
	private String refundReason;
	// 快递名称
	private String courierName;
	// 快递单号
	private String courierOrderid;
	// 审核失败原因
	private String businessAuditReason;
	// 退款单订单编号
	private String orderId;

	/**
	 * goodsStatus, resultCode, refundStatus and auditReasonStatus are raw strings, and no code
	 * here compares or converts them.
	 */
	private String goodsStatus;
	private String resultCode;
	private String imagePath;
	private String refundStatus;
	private String auditReasonStatus;

	// 剩余时间
	private Long remainTime;
	// 退款详情列表
	private List<RefundDetailList> refundDetailList = new ArrayList<>();

	/**
	 * closeReason has no default value, so it reads null until setCloseReason is called.
	 */
	private String closeReason;

	public String getCloseReason() {
		return closeReason;
	}

	public void setCloseReason(String closeReason) {
		this.closeReason = closeReason;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getAuditReasonStatus() {
		return auditReasonStatus;
	}

	public void setAuditReasonStatus(String auditReasonStatus) {
		this.auditReasonStatus = auditReasonStatus;
	}

	/**
	 * This getter never returns null: an unset or null-set remainTime yields a Long of 0, so
	 * callers can unbox it safely, while setRemainTime still stores null as given.
	 */
	public Long getRemainTime() {
		return remainTime != null ? remainTime : Long.valueOf("0");
	}

	public void setRemainTime(Long remainTime) {
		this.remainTime = remainTime;
	}

	/**
	 * This returns the stored list itself, so adding to it changes this object. The list is empty
	 * by default, but setRefundPictures can put null in its place.
	 */
	public List<String> getRefundPictures() {
		return refundPictures;
	}

	public void setRefundPictures(List<String> refundPictures) {
		this.refundPictures = refundPictures;
	}

	/**
	 * This returns "" for null. Otherwise every space, not just the first, becomes a newline: "a b
	 * c" reads as "a\nb\nc", while the stored field keeps its spaces. The other five time getters
	 * follow the same rule.
	 */
	public String getApplyTime() {
		return applyTime == null ? "" : applyTime.replace(" ", "\n");
	}

	public void setApplyTime(String applyTime) {
		this.applyTime = applyTime;
	}

	public String getAuditTime() {
		return auditTime == null ? "" : auditTime.replace(" ", "\n");
	}

	public void setAuditTime(String auditTime) {
		this.auditTime = auditTime;
	}

	public String getUserGoodsTime() {
		return userGoodsTime == null ? "" : userGoodsTime.replace(" ", "\n");
	}

	public void setUserGoodsTime(String userGoodsTime) {
		this.userGoodsTime = userGoodsTime;
	}

	public String getBusinessAuditTime() {
		return businessAuditTime == null ? "" : businessAuditTime.replace(" ",
				"\n");
	}

	public void setBusinessAuditTime(String businessAuditTime) {
		this.businessAuditTime = businessAuditTime;
	}

	public String getReundConfirmTime() {
		return reundConfirmTime == null ? "" : reundConfirmTime.replace(" ",
				"\n");
	}

	public void setReundConfirmTime(String reundConfirmTime) {
		this.reundConfirmTime = reundConfirmTime;
	}

	public String getUserNogoodsTime() {
		return userNogoodsTime == null ? "" : userNogoodsTime.replace(" ",
				"\n");
	}

	public void setUserNogoodsTime(String userNogoodsTime) {
		this.userNogoodsTime = userNogoodsTime;
	}

	public String getReturnGoodsUser() {
		return returnGoodsUser;
	}

	public void setReturnGoodsUser(String returnGoodsUser) {
		this.returnGoodsUser = returnGoodsUser;
	}

	public String getReturnGoodsMobile() {
		return returnGoodsMobile;
	}

	public void setReturnGoodsMobile(String returnGoodsMobile) {
		this.returnGoodsMobile = returnGoodsMobile;
	}

	public String getReturnGoodsCode() {
		return returnGoodsCode;
	}

	public void setReturnGoodsCode(String returnGoodsCode) {
		this.returnGoodsCode = returnGoodsCode;
	}

	public String getReturnGoodsAddress() {
		return returnGoodsAddress;
	}

	public void setReturnGoodsAddress(String returnGoodsAddress) {
		this.returnGoodsAddress = returnGoodsAddress;
	}

	public String getAuditReason() {
		return auditReason;
	}

	public void setAuditReason(String auditReason) {
		this.auditReason = auditReason;
	}

	public String getGoodsStatus() {
		return goodsStatus;
	}

	public void setGoodsStatus(String goodsStatus) {
		this.goodsStatus = goodsStatus;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getRefundReason() {
		return refundReason;
	}

	public void setRefundReason(String refundReason) {
		this.refundReason = refundReason;
	}

	public String getBusinessAuditReason() {
		return businessAuditReason;
	}

	public void setBusinessAuditReason(String businessAuditReason) {
		this.businessAuditReason = businessAuditReason;
	}

	public String getCourierName() {
		return courierName;
	}

	public void setCourierName(String courierName) {
		this.courierName = courierName;
	}

	public String getCourierOrderid() {
		return courierOrderid;
	}

	public void setCourierOrderid(String courierOrderid) {
		this.courierOrderid = courierOrderid;
	}

	/**
	 * The money amount and the fee are double, so both read 0.0 until set.
	 */
	public double getRefundMoney() {
		return refundMoney;
	}

	public void setRefundMoney(double refundMoney) {
		this.refundMoney = refundMoney;
	}

	public double getRefundfee() {
		return refundfee;
	}

	public void setRefundfee(double refundfee) {
		this.refundfee = refundfee;
	}

	public String getSmName() {
		return smName;
	}

	public void setSmName(String smName) {
		this.smName = smName;
	}

	public String getRefundWay() {
		return refundWay;
	}

	public void setRefundWay(String refundWay) {
		this.refundWay = refundWay;
	}

	public String getUserRemark() {
		return userRemark;
	}

	public void setUserRemark(String userRemark) {
		this.userRemark = userRemark;
	}

	public String getResultCode() {
		return resultCode;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public String getRefundStatus() {
		return refundStatus;
	}

	public void setRefundStatus(String refundStatus) {
		this.refundStatus = refundStatus;
	}

	public String getRefundApplyId() {
		return refundApplyId;
	}

	public void setRefundApplyId(String refundApplyId) {
		this.refundApplyId = refundApplyId;
	}

	/**
	 * Like getRefundPictures, this returns the live list, and setting null replaces the empty
	 * default.
	 */
	public List<RefundDetailList> getRefundDetailList() {
		return refundDetailList;
	}

	public void setRefundDetailList(List<RefundDetailList> refundDetailList) {
		this.refundDetailList = refundDetailList;
	}

	/**
	 * RefundDetailList is a non-static inner class, so each instance must be created through an
	 * ScRefundApply, as in apply.new RefundDetailList().
	 */
	public class RefundDetailList {
		// 退货详情商品名称
		private String productName;
		// 退货详情商品属性值
		private String attrValues;
		// 退货详情商品图片
		private String picUrl;
		// 退货详情商品退款数量
		private String refundAmount;
		// 退货详情商品退款金额
		private double refundMoney;

		public String getProductName() {
			return productName;
		}

		public void setProductName(String productName) {
			this.productName = productName;
		}

		public String getAttrValues() {
			return attrValues;
		}

		public void setAttrValues(String attrValues) {
			this.attrValues = attrValues;
		}

		public String getPicUrl() {
			return picUrl;
		}

		public void setPicUrl(String picUrl) {
			this.picUrl = picUrl;
		}

		/**
		 * The refund quantity is a string, while the money beside it is a double, and neither is
		 * parsed or checked against the other.
		 */
		public String getRefundAmount() {
			return refundAmount;
		}

		public void setRefundAmount(String refundAmount) {
			this.refundAmount = refundAmount;
		}

		public double getRefundMoney() {
			return refundMoney;
		}

		public void setRefundMoney(double refundMoney) {
			this.refundMoney = refundMoney;
		}
	}
}
