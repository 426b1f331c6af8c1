/*
 * Describes a coupon type: its id, company id, name, user delivery flag, status, delete flag and
 * audit ids and dates. It is a Serializable value holder with no logic. Every getter returns its
 * field unchanged.
 */
package jp.co.norvania.app.data;

import java.io.Serializable;

public class MstCouponTypeDetail implements Serializable{
	/**
	 * A fixed id keeps serialized copies readable while the field set stays the same.
	 */
	private static final long serialVersionUID = -1089094135319431727L;

	private long mstCouponTypeId;
	
	private long companyId;
	
	private String mstCouponTypeName;
	
	/**
	 * Kept as text. CouponUserDetail compares a user delivery flag with the strings "3" and "4"
	 * using equals, so the value must match exactly, with no spaces or other forms.
	 */
	private String userDeliveryFlag;
	
	private String status;
	
	private boolean deleteFlag;
	
	/**
	 * The audit user ids are primitive longs here, so a missing id reads as 0. CouponUserDetail
	 * uses nullable Long for the same kind of id.
	 */
	private long createUserId;
	
	private String createDate;
	
	private long updateUserId;
	
	private String updateDate;

	public long getCompanyId() {
		return companyId;
	}

	public String getCreateDate() {
		return createDate;
	}

	public long getCreateUserId() {
		return createUserId;
	}

	public boolean getDeleteFlag() {
		return deleteFlag;
	}

	public long getMstCouponTypeId() {
		return mstCouponTypeId;
	}

	public String getMstCouponTypeName() {
		return mstCouponTypeName;
	}

	public String getStatus() {
		return status;
	}

	public String getUpdateDate() {
		return updateDate;
	}

	public long getUpdateUserId() {
		return updateUserId;
	}

	public String getUserDeliveryFlag() {
		return userDeliveryFlag;
	}

	public void setCompanyId(long companyId) {
		this.companyId = companyId;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public void setCreateUserId(long createUserId) {
		this.createUserId = createUserId;
	}

	public void setDeleteFlag(boolean deleteFlag) {
		this.deleteFlag = deleteFlag;
	}

	public void setMstCouponTypeId(long mstCouponTypeId) {
		this.mstCouponTypeId = mstCouponTypeId;
	}

	public void setMstCouponTypeName(String mstCouponTypeName) {
		this.mstCouponTypeName = mstCouponTypeName;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}

	public void setUpdateUserId(long updateUserId) {
		this.updateUserId = updateUserId;
	}

	public void setUserDeliveryFlag(String userDeliveryFlag) {
		this.userDeliveryFlag = userDeliveryFlag;
	}
}
