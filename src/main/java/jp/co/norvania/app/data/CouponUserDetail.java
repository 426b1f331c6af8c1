/*
 * Holds one user's copy of a coupon: its use count, audit fields, the coupon's details and the
 * user's details. It can be passed between Android components as a Parcelable. writeToParcel and
 * the Parcel constructor must handle the fields in the same order, because a Parcel is read back
 * by position. getCouponLimitText and isAvailable combine the nested coupon's count limit flag and
 * use count with this object's used count. isNowAvailable calls isAvailable with the current time
 * from ServerClock.
 */
package jp.co.norvania.app.data;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import jp.co.norvania.app.R;
import jp.co.norvania.app.util.ServerClock;

public class CouponUserDetail implements Parcelable, Serializable {
    private static final long serialVersionUID = -3658065508119236043L;

    private long couponUserId;

    private long couponId;

    private long userId;

    /**
     * Boxed so the value can be absent. writeValue and readValue carry a null through the Parcel
     * unchanged.
     */
    private Short usedCount;

    private boolean deleteFlag;

    private Long createUserId;

    private String createDate;

    private Long updateUserId;

    private String updateDate;

    /**
     * Sent through the Parcel with Java serialization rather than as a Parcelable, so CouponDetail
     * must stay Serializable.
     */
    private CouponDetail coupon;

    private MstUserDetail userDetail;

    public CouponUserDetail(){}

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding or moving a field in
     * only one of the two methods shifts every later read.
     */
    protected CouponUserDetail(Parcel in) {
        couponUserId = in.readLong();
        couponId = in.readLong();
        userId = in.readLong();

        usedCount = (Short)in.readValue(Short.class.getClassLoader());
        // The boolean travels as one byte: 1 means true, 0 means false.
        deleteFlag = in.readByte() != 0;
        createUserId = (Long)in.readValue(Long.class.getClassLoader());
        createDate = in.readString();
        updateUserId = (Long)in.readValue(Long.class.getClassLoader());
        updateDate = in.readString();

        // The cast is needed because readSerializable returns a plain Serializable.
        coupon = (CouponDetail) in.readSerializable();
        // MstUserDetail's class loader lets the Parcel find that class's CREATOR.
        userDetail = in.readParcelable(MstUserDetail.class.getClassLoader());
    }

    /**
     * Android finds this static field by its name when it rebuilds single objects and arrays from
     * a Parcel.
     */
    public static final Creator<CouponUserDetail> CREATOR = new Creator<CouponUserDetail>() {
        @Override
        public CouponUserDetail createFromParcel(Parcel in) {
            return new CouponUserDetail(in);
        }

        @Override
        public CouponUserDetail[] newArray(int size) {
            return new CouponUserDetail[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public CouponDetail getCouponDetail() {
        return coupon;
    }

    public long getCouponId() {
        return couponId;
    }

    /**
     * Builds the usage limit label. Online store coupons wrap the limit in their own sentence;
     * other coupons with a limit show the remaining count.
     * @param context
     * @return the label, or an empty string for an unknown count limit flag
     */
    public String getCouponLimitText(Context context) {
        // Stays empty when no branch matches, for example a coupon that is not an online store
        // coupon and whose flag matches neither constant. An online store coupon with such a flag
        // still gets the online store sentence, filled with an empty limit.
        String statusStr = "";

        if (isOnlineStoreCoupon()) {
            String couponLimit = "";
            if (CouponDetail.COUNT_LIMIT_FLG_NO_LIMIT
                    .equals(coupon.getCountLimitFlag())) {
                couponLimit = context.getString(R.string.coupon_list_no_limit);
            } else if (CouponDetail.COUNT_LIMIT_FLG_HAS_LIMIT
                    .equals(coupon.getCountLimitFlag())) {
                // The online store text shows the coupon's total use count, not the count the user
                // has left.
                couponLimit = context.getString(
                        R.string.coupon_list_limit_sentence,
                        coupon.getUseCount());
            }


            // Always runs for online store coupons, so they never reach the remaining count branch
            // below.
            statusStr = context.getString(R.string.coupon_list_online_store_sentence,
                    couponLimit);
        } else if (CouponDetail.COUNT_LIMIT_FLG_NO_LIMIT.equals(coupon.getCountLimitFlag())) {
            statusStr = context.getString(R.string.coupon_list_no_limit);
        } else if (CouponDetail.COUNT_LIMIT_FLG_HAS_LIMIT.equals(coupon.getCountLimitFlag())) {
            short currentUseTime = getUsedCount();
            // The remaining count is the coupon's use count minus this user's used count. For
            // example, 5 − 2 gives 3.
            statusStr = context.getString(R.string.coupon_limit_msg, coupon.getUseCount() - currentUseTime);
        }

        return statusStr;
    }

    public long getCouponUserId() {
        return couponUserId;
    }

    public String getCreateDate() {
        return createDate;
    }

    public Long getCreateUserId() {
        return createUserId;
    }

    public boolean getDeleteFlag() {
        return deleteFlag;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public Long getUpdateUserId() {
        return updateUserId;
    }

    public Short getUsedCount() {
        return usedCount;
    }

    public MstUserDetail getUserDetail() {
        return userDetail;
    }

    public long getUserId() {
        return userId;
    }

    /**
     * A coupon is available while its use limit is not reached and the time lies strictly inside its validity period.
     * @param currentTime
     * @return
     */
    public boolean isAvailable(long currentTime) {
        // Returns false when the limit flag is set and the used count has reached the use count,
        // for example 3 used of 3.
        if (CouponDetail.COUNT_LIMIT_FLG_HAS_LIMIT
                .equals(coupon.getCountLimitFlag())
                && getUsedCount().shortValue() >= coupon
                .getUseCount()) {
            return false;
        }

        // Both bounds are exclusive, so a time equal to limitdateFrom or limitdateTo counts as
        // unavailable. currentTime must use the same unit as these dates.
        if (currentTime > coupon.getLimitdateFrom()
                && currentTime < coupon
                .getLimitdateTo()) {
            return true;
        }

        return false;
    }
    /**
     * True when the coupon type's user delivery flag is "4".
     * @return
     */
    public boolean isBothCoupon() {
        // The constant is on the left, so a null flag gives false instead of throwing.
        return "4".equals(getCouponDetail().getMstCouponType()
                .getUserDeliveryFlag());
    }

    public boolean isNowAvailable() {
        return isAvailable(ServerClock.currentServerTime());
    }

    /**
     * True when the coupon type's user delivery flag is "3".
     * @return
     */
    public boolean isOnlineStoreCoupon() {
        // The constant is on the left, so a null flag gives false.
        return "3".equals(getCouponDetail().getMstCouponType()
                .getUserDeliveryFlag());
    }

    public void setCouponDetail(CouponDetail coupon) {
        this.coupon = coupon;
    }

    public void setCouponId(long couponId) {
        this.couponId = couponId;
    }

    public void setCouponUserId(long couponUserId) {
        this.couponUserId = couponUserId;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setCreateUserId(Long createUserId) {
        this.createUserId = createUserId;
    }

    public void setDeleteFlag(boolean deleteFlag) {
        this.deleteFlag = deleteFlag;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public void setUpdateUserId(Long updateUserId) {
        this.updateUserId = updateUserId;
    }

    public void setUsedCount(Short usedCount) {
        this.usedCount = usedCount;
    }

    public void setUserDetail(MstUserDetail userDetail) {
        this.userDetail = userDetail;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    /**
     * Writes in the same order the Parcel constructor reads.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(couponUserId);
        dest.writeLong(couponId);
        dest.writeLong(userId);

        // writeValue records a type tag before the value, so a null wrapper comes back as null.
        dest.writeValue(usedCount);
        dest.writeByte((byte) (deleteFlag ? 1 : 0));
        dest.writeValue(createUserId);
        dest.writeString(createDate);
        dest.writeValue(updateUserId);
        dest.writeString(updateDate);

        dest.writeSerializable(coupon);
        // flags are passed on so the nested user detail is written in the same context.
        dest.writeParcelable(userDetail, flags);
    }
}
