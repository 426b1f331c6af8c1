/*
 * Loads a list of coupon users in three asynchronous steps, each started only from the success
 * callback of the one before. First it fetches install data through UserInstFetcher. Next it
 * queries the server date and stores it in ServerClock. Then it queries coupon users at the
 * caller's resource URL. Before onSuccess, it patches each coupon's limit fields in place from the
 * install data. A failure at any step ends the chain with onError, and no later step runs.
 */
package jp.co.norvania.app

import android.content.Context
import com.google.gson.Gson
import jp.co.norvania.app.data.CouponUsersData
import jp.co.norvania.app.data.DateDetail
import jp.co.norvania.app.data.MKUserInstData
import jp.co.norvania.app.callback.ResponseCallback
import jp.co.norvania.app.util.ServerClock
import jp.co.norvania.app.web.UserInstFetcher
import jp.co.renriza.ocpf.sdk.data.ErrorData
import jp.co.renriza.ocpf.sdk.data.ErrorDetail
import jp.co.renriza.ocpf.sdk.task.TaskDispatcher

/**
 * Receives the loader's outcome; onSuccess gets the coupon data only after every coupon has passed
 * through updateCouponLimits.
 */
interface CouponUsersCallback {
    fun onSuccess(couponUsers: CouponUsersData)
    fun onError(error: ErrorData)

    object CouponUsersLoader {
        @JvmStatic
        fun loadCouponUsers(callback: CouponUsersCallback, context: Context, resourceUrl: String) {
            UserInstFetcher(context, object : ResponseCallback() {
                override fun onResult(response: String?) {
                    // A null response never reaches Gson and is reported as error code 500.
                    if (response == null) {
                        val error = ErrorDetail().apply { code = 500 }
                        callback.onError(ErrorData().apply { this.error = error })
                        return
                    }

                    val gson = Gson()
                    val userInst = gson.fromJson(response, MKUserInstData::class.java)
                    // The literal on the left makes a null status count as failure instead of
                    // throwing; any non-OK status is reported as code 200.
                    if ("OK" != userInst.status) {
                        val errorDetail = ErrorDetail().apply { code = 200 }
                        callback.onError(ErrorData().apply { this.error = errorDetail })
                        return
                    }

                    // userInst is carried through the date step so updateCouponLimits can read it
                    // once the coupon list arrives.
                    fetchDate(callback, context, userInst, resourceUrl)
                }
            }).fetchUserInst()
        }

        @JvmStatic
        private fun updateCouponLimits(
            callback: CouponUsersCallback,
            usersData: CouponUsersData,
            userInst: MKUserInstData
        ) {
            // Coupons are modified in place, so the object passed to onSuccess is the same
            // usersData the query returned.
            for (couponUserData in usersData.couponUsers) {
                val couponUserDetail = couponUserData.couponUser
                val couponDetail = couponUserDetail.couponDetail
                val couponType = couponDetail.mstCouponType

                // The welcome coupon takes its limit and display dates from the install data
                if ("48H時限welcomeクーポン" == couponType.mstCouponTypeName) {
                    couponDetail.limitdateFrom = userInst.instDate
                    couponDetail.limitdateTo = userInst.welcomeLimitdateTo
                    couponDetail.displaydateFrom = userInst.instDate
                    couponDetail.displaydateTo = userInst.welcomeDisplaydateTo
                    couponDetail.isTimeLimited = true
                }

                // indexOf finds the first entry equal to couponDetail under its type's equals, so
                // matching depends on that definition. This runs after the welcome branch, so a
                // coupon matched here also gets whatever copyTimeLimitFrom sets.
                val limitedIndex = userInst.timeLimitedCoupons.indexOf(couponDetail)
                if (limitedIndex >= 0) {
                    val limitedCoupon = userInst.timeLimitedCoupons[limitedIndex]
                    // The list entry itself is flagged as time-limited before its values are
                    // copied onto the coupon.
                    limitedCoupon.isTimeLimited = true
                    couponDetail.copyTimeLimitFrom(limitedCoupon)
                }
            }

            callback.onSuccess(usersData)
        }

        @JvmStatic
        private fun fetchDate(
            callback: CouponUsersCallback,
            context: Context,
            userInst: MKUserInstData,
            resourceUrl: String
        ) {
            TaskDispatcher().startQuery(context, DateDetail::class.java, "date", object : TaskDispatcher.QueryListener {
                override fun onQueryResult(result: Any?, error: Any?, status: String?) {
                    if ("OK" == status) {
                        val dateDetail = result as DateDetail
                        // The server time is stored before the coupon query starts, so ServerClock
                        // is already set when coupon limits are applied.
                        ServerClock.setServerTime(dateDetail.date)
                        fetchCouponUsers(callback, context, userInst, resourceUrl)
                    } else {
                        // On a non-OK status, the dispatcher's error object is cast and passed on
                        // unchanged.
                        callback.onError(error as ErrorData)
                    }
                }
            })
        }

        @JvmStatic
        private fun fetchCouponUsers(
            callback: CouponUsersCallback,
            context: Context,
            userInst: MKUserInstData,
            resourceUrl: String
        ) {
            // Same dispatcher call as the date step, but keyed by the caller's resourceUrl instead
            // of the fixed "date" key.
            TaskDispatcher().startQuery(context, CouponUsersData::class.java, resourceUrl, object : TaskDispatcher.QueryListener {
                override fun onQueryResult(result: Any?, error: Any?, status: String?) {
                    if ("OK" == status) {
                        val couponUsersData = result as CouponUsersData
                        updateCouponLimits(callback, couponUsersData, userInst)
                    } else {
                        callback.onError(error as ErrorData)
                    }
                }
            })
        }
    }
}
