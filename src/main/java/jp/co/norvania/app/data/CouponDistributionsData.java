/*
 * Wraps one CouponDistributionData, though its field and accessors are named couponUser.
 */
package jp.co.norvania.app.data;

public class CouponDistributionsData {

    private CouponDistributionData couponUser;
    
    public CouponDistributionData getCouponUser() {
        return couponUser;
    }
    public void setCouponUser(CouponDistributionData couponUser) {
        this.couponUser = couponUser;
    }
}
