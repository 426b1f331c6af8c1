package jp.co.norvania.app.data;

import java.util.List;

public class CouponImagesData {

    /**
     * The list element type is this class itself; the list is set through setCouponUsers.
     */
    private List<CouponImagesData> couponImages;

    public List<CouponImagesData> getCouponImages() {
        return couponImages;
    }

    public void setCouponUsers(List<CouponImagesData> users) {
        this.couponImages = users;
    }
}
