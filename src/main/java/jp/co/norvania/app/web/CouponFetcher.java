/*
 * Requests the coupon-user record through the SDK's TaskDispatcher and forwards its outcome to the
 * callback. fetchCouponUsers nests an empty coupon detail inside distribution data and a
 * distributions wrapper. It sends that wrapper as the request body under the "couponUsers" suffix,
 * with CouponUsersData as the expected result type.
 */
package jp.co.norvania.app.web;

import android.content.Context;

import jp.co.norvania.app.callback.ResponseCallback;
import jp.co.norvania.app.data.CouponDistributionData;
import jp.co.norvania.app.data.CouponDistributionDetail;
import jp.co.norvania.app.data.CouponDistributionsData;
import jp.co.norvania.app.data.CouponUsersData;
import jp.co.renriza.ocpf.sdk.task.TaskDispatcher;

public class CouponFetcher {

    private Context context;
    private ResponseCallback listener;

    public CouponFetcher(Context context, ResponseCallback listener) {
        this.context = context;
        this.listener = listener;
    }

    public void fetchCouponUsers() {
        CouponDistributionDetail coupon = new CouponDistributionDetail();
        CouponDistributionData couponData = new CouponDistributionData();
        CouponDistributionsData couponsData = new CouponDistributionsData();
        couponData.setCoupon(coupon);
        couponsData.setCouponUser(couponData);
        // The application context is passed here rather than the context given to the constructor.
        TaskDispatcher dispatcher = new TaskDispatcher();
        dispatcher.startCreate(context.getApplicationContext(),
                CouponUsersData.class,
                "couponUsers",
                couponsData,
                new TaskDispatcher.CreateListener() {
                    @Override
                    public void onCreateResult(Object successData, Object errorData, String status) {
                        // With a null listener, the success data, error data and status are
                        // dropped without notice.
                        if (listener != null) {
                            listener.onResponse(successData, errorData, status);
                        }
                    }
                });
    }
}
