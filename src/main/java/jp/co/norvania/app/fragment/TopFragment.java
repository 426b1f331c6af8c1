/*
 * Top screen that shows coupon and notice badges and opens other screens in the activity's
 * content_frame container. Every view lookup goes through findCachedView, which keeps findViewById
 * results in viewCache until onDestroyView clears them. onViewCreated wires the header and footer
 * tap handlers, asks PopinfoUtilsAsync for the unread message count to decide whether the
 * new-notice badge shows, and calls updateCouponBadge, which reads the coupon count from AppPrefs.
 * Each tap replaces the current screen and adds the change to the back stack, and all except the
 * menu taps also send an AnalyticsTracker event.
 */
package jp.co.norvania.app.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import java.util.HashMap;

import jp.co.norvania.app.prefs.AppPrefs;
import jp.co.norvania.app.R;
import jp.co.norvania.app.web.WebUrls;
import jp.co.norvania.app.util.AnalyticsTracker;
import jp.quavalor.popinfo.sdk.PopinfoUtilsAsync;
import jp.quavalor.popinfo.sdk.callback.PopinfoAsyncCallback;

public class TopFragment extends androidx.fragment.app.Fragment {
    /**
     * Gives the log calls in the click handlers access to TAG through getTag().
     */
    public static final Companion Companion = new Companion();
    private static final String TAG;
    /**
     * Maps a view id to its view and is created on first use. Its entries are valid only for the
     * current view hierarchy.
     */
    private HashMap<Integer, View> viewCache;

    public static final class Companion {
        private Companion() {
        }

        public final String getTag() {
            return TopFragment.TAG;
        }
    }

    static {
        // The tag is taken from the Companion object's class name.
        TAG = Companion.getClass().getName();
    }

    /**
     * A cached view is returned at once. Before a view exists, the method returns null and stores
     * nothing. Otherwise it looks up the id in the root view and stores the result, even a null
     * one. A stored null reads as a miss, so the lookup is repeated on the next call.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }
        View view = this.viewCache.get(id);
        if (view != null) {
            return view;
        }
        View root = getView();
        if (root == null) {
            return null;
        }
        View findViewById = root.findViewById(id);
        this.viewCache.put(id, findViewById);
        return findViewById;
    }

    /**
     * Maps the stored coupon count onto the badge text. For example, 150 shows "99+", 5 shows "5",
     * and 0 or a negative count hides the badge and clears its text.
     */
    public final void updateCouponBadge() {
        int count = AppPrefs.getCouponCount(getActivity());
        if (count > 99) {
            TextView couponNotice = (TextView) findCachedView(R.id.coupon_notice);
            if (couponNotice != null) {
                couponNotice.setVisibility(View.VISIBLE);
            }
            couponNotice = (TextView) findCachedView(R.id.coupon_notice);
            if (couponNotice != null) {
                couponNotice.setText("99+");
            }
        } else if (count > 0) {
            TextView couponNotice = (TextView) findCachedView(R.id.coupon_notice);
            if (couponNotice != null) {
                couponNotice.setVisibility(View.VISIBLE);
            }
            couponNotice = (TextView) findCachedView(R.id.coupon_notice);
            if (couponNotice != null) {
                couponNotice.setText(String.valueOf(count));
            }
        } else {
            TextView couponNotice = (TextView) findCachedView(R.id.coupon_notice);
            if (couponNotice != null) {
                couponNotice.setVisibility(View.GONE);
            }
            couponNotice = (TextView) findCachedView(R.id.coupon_notice);
            if (couponNotice != null) {
                couponNotice.setText("");
            }
        }
        // The new-notice badge is only turned on here, never hidden. Hiding happens only in the
        // unread-count callback in onViewCreated.
        if (count > 0) {
            TextView new_notice = (TextView) findCachedView(R.id.new_notice);
            if (new_notice != null) {
                new_notice.setVisibility(View.VISIBLE);
            }
        }
    }

    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        super.onCreateView(layoutInflater, viewGroup, bundle);
        // Inflates without attaching to the container, because the fragment system attaches the
        // returned view itself.
        return layoutInflater.inflate(R.layout.act_top, viewGroup, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the cache so that views from the destroyed hierarchy are not returned after
        // onCreateView runs again.
        clearViewCache();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        TextView header_mypage = (TextView) findCachedView(R.id.header_mypage);
        if (header_mypage != null) {
            header_mypage.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Opens the customer top page in a WebViewFragment. user_id_visible passes
                    // View.GONE as an int argument to that fragment.
                    String url = WebUrls.getCustomerTopUrl(TopFragment.this.getContext());
                    Log.d(TopFragment.Companion.getTag(), "mypage_url = " + url);
                    WebViewFragment fragment = new WebViewFragment();
                    Bundle argument = new Bundle();
                    argument.putString("url", url);
                    argument.putInt("user_id_visible", View.GONE);
                    fragment.setArguments(argument);
                    // With no fragment manager, no transaction is made and the tap only sends the
                    // analytics event.
                    androidx.fragment.app.FragmentManager fragmentManager = TopFragment.this.getFragmentManager();
                    FragmentTransaction transaction = null;
                    if (fragmentManager != null) {
                        transaction = fragmentManager.beginTransaction();
                    }
                    if (transaction != null) {
                        // Replaces whatever sits in content_frame. Together with addToBackStack,
                        // the back key returns to this screen.
                        transaction.replace(R.id.content_frame, fragment, "WebView");
                    }
                    if (transaction != null) {
                        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    }
                    if (transaction != null) {
                        transaction.addToBackStack(null);
                    }
                    if (transaction != null) {
                        transaction.commit();
                    }
                    AnalyticsTracker.sendEvent(TopFragment.this.getContext(), "HEADER", "TAP", "MYPAGE");
                }
            });
        }
        TextView header_menu = (TextView) findCachedView(R.id.header_menu);
        TextView new_notice = (TextView) findCachedView(R.id.new_notice);
        // both the menu button and the new-notice badge open the menu
        for (TextView menuView : new TextView[]{header_menu, new_notice}) {
            if (menuView != null) {
                menuView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        androidx.fragment.app.FragmentManager fragmentManager = TopFragment.this.getFragmentManager();
                        FragmentTransaction transaction = null;
                        if (fragmentManager != null) {
                            transaction = fragmentManager.beginTransaction();
                        }
                        if (transaction != null) {
                            // Menu taps use no open transition and send no analytics event.
                            transaction.replace(R.id.content_frame, MenuListFragment.Companion.newInstance(), "Menu");
                        }
                        if (transaction != null) {
                            transaction.addToBackStack(null);
                        }
                        if (transaction != null) {
                            transaction.commit();
                        }
                    }
                });
            }
        }
        // The unread count arrives later through onResponse. couponCount is read once, when this
        // callback is built in onViewCreated. For example, 0 unread and 3 coupons shows the badge,
        // and 0 and 0 hides it.
        PopinfoUtilsAsync.getUnreadMessagesCount(getContext(), new PopinfoAsyncCallback() {
            private final int couponCount = AppPrefs.getCouponCount(TopFragment.this.getActivity());

            public void updateNewNotice(int unreadCount) {
                TextView new_notice = (TextView) TopFragment.this.findCachedView(R.id.new_notice);
                if (new_notice != null) {
                    new_notice.setVisibility((unreadCount > 0 || this.couponCount > 0) ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public void onResponse(Object data) {
                // Expects the callback data to be a Number.
                updateNewNotice(((Number) data).intValue());
            }
        });
        // Runs right after the request is sent, so the badge reflects the coupon count until the
        // unread count arrives.
        updateCouponBadge();
        TextView footer_coupon = (TextView) findCachedView(R.id.footer_coupon);
        if (footer_coupon != null) {
            footer_coupon.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    androidx.fragment.app.FragmentManager fragmentManager = TopFragment.this.getFragmentManager();
                    FragmentTransaction transaction = null;
                    if (fragmentManager != null) {
                        transaction = fragmentManager.beginTransaction();
                    }
                    if (transaction != null) {
                        // Opens the coupon list in content_frame, with the same back-stack
                        // handling as the other taps.
                        transaction.replace(R.id.content_frame, CouponListFragment.Companion.newInstance(), "CouponList");
                    }
                    if (transaction != null) {
                        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    }
                    if (transaction != null) {
                        transaction.addToBackStack(null);
                    }
                    if (transaction != null) {
                        transaction.commit();
                    }
                    AnalyticsTracker.sendEvent(TopFragment.this.getContext(), "FOOTER", "TAP", "COUPON");
                }
            });
        }
        TextView footer_favorite = (TextView) findCachedView(R.id.footer_favorite);
        if (footer_favorite != null) {
            footer_favorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    String url = WebUrls.getWishlistUrl(TopFragment.this.getActivity());
                    Log.d(TopFragment.Companion.getTag(), "favorite_url = " + url);
                    // Writes into the Bundle that newInstance attached. If getArguments() returns
                    // null, the url and the visibility flag are not set.
                    WebViewFragment fragment = WebViewFragment.newInstance();
                    Bundle argument = fragment.getArguments();
                    if (argument != null) {
                        argument.putString("url", url);
                    }
                    argument = fragment.getArguments();
                    if (argument != null) {
                        argument.putInt("user_id_visible", View.GONE);
                    }
                    androidx.fragment.app.FragmentManager fragmentManager = TopFragment.this.getFragmentManager();
                    FragmentTransaction transaction = null;
                    if (fragmentManager != null) {
                        transaction = fragmentManager.beginTransaction();
                    }
                    if (transaction != null) {
                        transaction.replace(R.id.content_frame, fragment, "WebView");
                    }
                    if (transaction != null) {
                        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    }
                    if (transaction != null) {
                        transaction.addToBackStack(null);
                    }
                    if (transaction != null) {
                        transaction.commit();
                    }
                    AnalyticsTracker.sendEvent(TopFragment.this.getContext(), "FOOTER", "TAP", "FAVORITE");
                }
            });
        }
    }
}
