package jp.co.norvania.app.data;

import java.util.List;

public class CouponImagesData {

    /**
     * The list elements are the coupon's images; the list is set through setCouponImages.
     */
    private List<CouponImageDetail> couponImages;

    public List<CouponImageDetail> getCouponImages() {
        return couponImages;
    }

    public void setCouponImages(List<CouponImageDetail> couponImages) {
        this.couponImages = couponImages;
    }
}
