package jp.co.norvania.app.data;

import java.util.List;

public class CouponImagesData {

    /**
     * The list elements are the coupon's images; the list is set through setCouponUsers.
     */
    private List<CouponImageDetail> couponImages;

    public List<CouponImageDetail> getCouponImages() {
        return couponImages;
    }

    public void setCouponUsers(List<CouponImageDetail> users) {
        this.couponImages = users;
    }
}
