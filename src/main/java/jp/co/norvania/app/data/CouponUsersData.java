/*
 * Holds a list of CouponUserData in a single field. The list is null until it is set.
 */
package jp.co.norvania.app.data;

import java.util.List;

public class CouponUsersData {
    private List<CouponUserData> couponUsers;

    public List<CouponUserData> getCouponUsers() {
        return couponUsers;
    }

    public void setCouponUsers(List<CouponUserData> couponUsers) {
        this.couponUsers = couponUsers;
    }
}
