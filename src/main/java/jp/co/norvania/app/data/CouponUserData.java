/*
 * Wraps one CouponUserDetail under couponUser with a plain getter and setter.
 */
package jp.co.norvania.app.data;

public class CouponUserData {
    
    private CouponUserDetail couponUser;
    
    public CouponUserDetail getCouponUser() {
        return couponUser;
    }

    public void setCouponUser(CouponUserDetail couponUser) {
        this.couponUser = couponUser;
    }
}
