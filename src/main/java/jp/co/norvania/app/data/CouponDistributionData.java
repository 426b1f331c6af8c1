/*
 * Wraps one CouponDistributionDetail under the field name coupon, with a plain getter and setter.
 */
package jp.co.norvania.app.data;

public class CouponDistributionData {

    private CouponDistributionDetail coupon;
    
    public CouponDistributionDetail getCoupon() {
        return coupon;
    }
    public void setCoupon(CouponDistributionDetail coupon) {
        this.coupon = coupon;
    }

}
