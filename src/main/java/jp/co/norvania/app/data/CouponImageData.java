/*
 * Wraps one CouponImageDetail under couponImage with a plain getter and setter.
 */
package jp.co.norvania.app.data;

public class CouponImageData {

    private CouponImageDetail couponImage;

    public CouponImageDetail getCouponImage() {
        return couponImage;
    }

    public void setCouponImage(CouponImageDetail couponImage) {
        this.couponImage = couponImage;
    }

}
