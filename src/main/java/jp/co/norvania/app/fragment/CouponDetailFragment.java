/*
 * Shows one coupon assigned to the user and lets the user redeem it. onCreateView reads the coupon
 * from the fragment arguments, and startLoading shows a progress dialog. loadCouponUser then
 * fetches the coupon user record and loadDateDetail fetches the server time; only after both
 * succeed does bindCouponDetail fill the views, so couponDetail and ServerClock are set before any
 * binding reads them. Redemption runs from the use button through a confirm dialog, startSlideUse,
 * a completed slide on the switch, a second confirm, fetchMemberInfo and requestUse; on success
 * showUsedState draws the QR code pager. onPause restores the screen brightness and cancels any
 * request still held.
 */
package jp.co.norvania.app.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.view.MenuItemCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.kenilt.loopingviewpager.widget.LoopingViewPager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.co.norvania.app.R;
import jp.co.norvania.app.activity.TopActivity;
import jp.co.norvania.app.adapter.QrCodePagerAdapter;
import jp.co.norvania.app.web.MembersFetcher;
import jp.co.norvania.app.data.CouponDetail;
import jp.co.norvania.app.data.CouponUserData;
import jp.co.norvania.app.data.CouponUserDetail;
import jp.co.norvania.app.data.CouponUsersData;
import jp.co.norvania.app.data.DateDetail;
import jp.co.norvania.app.callback.ResponseCallback;
import jp.co.norvania.app.prefs.AppPrefs;
import jp.co.norvania.app.image.ImageLoadTask;
import jp.co.norvania.app.util.AnalyticsTracker;
import jp.co.norvania.app.util.DialogHelper;
import jp.co.norvania.app.util.MySwitch;
import jp.co.norvania.app.util.ServerClock;
import jp.co.renriza.ocpf.sdk.data.ErrorData;
import jp.co.renriza.ocpf.sdk.task.QueryTask;
import jp.co.renriza.ocpf.sdk.task.TaskDispatcher;
import jp.co.renriza.ocpf.sdk.task.UpdateTask;
import jp.quavalor.popinfo.sdk.Popinfo;
import jp.quavalor.popinfo.sdk.data.PopinfoEventItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host activity must be a TopActivity, and the arguments must hold a Serializable
 * CouponUserDetail under the key Coupon, because onCreateView casts both and uses them at once.
 */
public class CouponDetailFragment extends TopFragment {

    View rootView;
    TopActivity activity;

    /**
     * Rebuilt for each dialog opened from the slide switch, the explain button or the use button.
     */
    AlertDialog.Builder dialogBuilder;

    /**
     * The last dialog opened from those flows. canShowDialog reads it, so a second tap while that
     * dialog is still showing opens nothing.
     */
    AlertDialog currentDialog;

    /**
     * Kept, like dateRequest and useRequest, so that onPause can cancel it.
     */
    private QueryTask couponUserRequest;

    private QueryTask dateRequest;

    UpdateTask useRequest;

    private ProgressDialog progressDialog;

    /**
     * The window of this instance's activity, set in onCreateView. setScreenBrightness writes into
     * this params object and reapplies it with setAttributes.
     */
    private WindowManager.LayoutParams windowParams;
    private Window window;
    /**
     * Brightness read in onCreateView, before requestUse may raise it to full. onPause writes it
     * back whenever the current value differs from it.
     */
    private float originalBrightness;

    /**
     * Set together with isPointMember by fetchMemberInfo just before requestUse.
     * showBarcodeSection puts both into the QR payload and the count text.
     */
    private String cardNo;
    private boolean isPointMember;

    /**
     * Copied from the argument coupon in startLoading. It forms the query path and the only field
     * of the use payload.
     */
    long couponUserId;

    /**
     * Starts as the argument coupon; loadCouponUser replaces it with the server copy.
     */
    private CouponUserDetail couponUser;
    /**
     * The detail from the argument coupon. Its time limit is copied onto the freshly loaded
     * couponDetail in loadDateDetail.
     */
    private CouponDetail baseDetail;

    /**
     * The detail from the server record. Every bind and show method reads it, so it must be set
     * before bindCouponDetail runs.
     */
    private CouponDetail couponDetail;

    /**
     * Set by showUsedState and showBarcodeSection. The page listener recolours these views after
     * the pager changes page.
     */
    private RelativeLayout bot3Layout;
    private TextView storeNameView;

    private int selectedIndex = 0;

    /**
     * Moves the looping pager one page back with animation. The view argument is not read.
     */
    private static void showPreviousPage(LoopingViewPager qrCodePager, View view) {
        qrCodePager.setCurrentItem(qrCodePager.getCurrentItem() - 1, true);
    }

    /**
     * Moves the looping pager one page forward with animation. The view argument is not read.
     */
    private static void showNextPage(LoopingViewPager qrCodePager, View view) {
        qrCodePager.setCurrentItem(qrCodePager.getCurrentItem() + 1, true);
    }

    /**
     * The first of two chained requests. It queries couponUsersCf/<id>, for example
     * couponUsersCf/42. On OK it keeps the progress dialog up and continues with loadDateDetail.
     * On failure it dismisses the dialog and shows the error, unless the activity is finishing.
     */
    private void loadCouponUser() {
        TaskDispatcher dispatcher = new TaskDispatcher();
        String path = "couponUsersCf/" + couponUserId;

        couponUserRequest = dispatcher.startQuery(this.getActivity(), CouponUserData.class, path, new TaskDispatcher.QueryListener() {
            @Override
            public void onQueryResult(Object successData, Object errorData, String status) {
                if (status.equals("OK")) {
                    CouponUserData response = (CouponUserData) successData;
                    couponUser = response.getCouponUser();

                    // Must be assigned here, because loadDateDetail calls copyTimeLimitFrom on it.
                    couponDetail = couponUser.getCouponDetail();

                    loadDateDetail();
                } else {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    if (!activity.isFinishing()) {
                        ErrorData error = (ErrorData) errorData;
                        DialogHelper.showErrorDialog(activity, error);
                    }
                }
            }
        });
    }

    /**
     * The second request stores the server time in ServerClock. Later isAvailable checks then
     * compare against server time rather than the device clock.
     */
    private void loadDateDetail() {
        dateRequest = new TaskDispatcher().startQuery(activity, DateDetail.class, "date", new TaskDispatcher.QueryListener() {
            @Override
            public void onQueryResult(Object successData, Object errorData, String status) {
                if (status.equals("OK")) {
                    DateDetail response = (DateDetail) successData;
                    ServerClock.setServerTime(response.getDate());

                    // Runs before bindCouponDetail, so the time-limit checks there see values
                    // copied from the detail passed in the arguments.
                    couponDetail.copyTimeLimitFrom(baseDetail);

                    // The progress dialog closes only here, after both requests have succeeded.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    bindCouponDetail();
                } else {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    if (!activity.isFinishing()) {
                        ErrorData error = (ErrorData) errorData;
                        DialogHelper.showErrorDialog(activity, error);
                    }
                }
            }
        });
    }

    /**
     * Used for coupons that isBothCoupon accepts. It reveals the second button row and wires its
     * copy and online-store buttons. These views are found through the activity, not rootView.
     */
    private void bindBothButtons() {
        activity.findViewById(R.id.coupon_detail_bot2_buttons).setVisibility(View.VISIBLE);
        TextView codeButton = (TextView) activity.findViewById(R.id.coupon_detail_text_coupon_copy);
        codeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                copyCouponCode();
            }
        });
        TextView webButton = (TextView) activity.findViewById(R.id.coupon_detail_text_to_online_store);
        webButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openOnlineStore();
            }
        });
    }

    /**
     * Clears the caution text and overwrites the top comment with a fixed online-store-only
     * caption. This replaces the limit text that bindCouponDetail has just written.
     */
    private void showOnlineStoreCaution() {
        TextView caution = (TextView) activity.findViewById(R.id.coupon_detail_bot1_caution);
        TextView topComment = (TextView) activity.findViewById(R.id.coupon_detail_mid_top_comment);
        caution.setText("");
        String onlineText = "オンラインストア限定クーポン";
        topComment.setText(onlineText);
    }

    /**
     * Logs an event labelled with the coupon id, for example COUPON_DETAIL_SHOP_42. It then opens
     * the URL held in the string resource with an ACTION_VIEW intent.
     */
    private void openOnlineStore() {
        AnalyticsTracker.sendEvent(activity, "COUPON_DETAIL", "USE", String.format(Locale.JAPAN, "COUPON_DETAIL_SHOP_%d", couponUser.getCouponId()));
        String url = getString(R.string.coupon_detail_url_online_store);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    /**
     * Logs COPY_<id> and copies the coupon code as plain text. If the clipboard service is
     * missing, it returns without a toast.
     */
    private void copyCouponCode() {
        AnalyticsTracker.sendEvent(activity, "COUPON_DETAIL", "USE", String.format(Locale.JAPAN, "COPY_%d", couponUser.getCouponId()));
        String code = couponDetail.getCouponCode();

        ClipboardManager clipboardManager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager == null) {
            return;
        }
        ClipData clipData = ClipData.newPlainText("label", code);
        clipboardManager.setPrimaryClip(clipData);
        Toast.makeText(activity, R.string.coupon_detail_msg_copied, Toast.LENGTH_SHORT).show();
    }

    /**
     * Puts the screen into its slide-to-use state. It logs the slide screen, scrolls to the top,
     * shows the register caption and the middle caution, hides the first bottom row and shows the
     * switch row. The switch is reset and enabled for sliding.
     */
    private void startSlideUse() {
        String screen = String.format(Locale.JAPAN, "COUPON_SLIDE_%d", couponUser.getCouponId());
        AnalyticsTracker.sendScreenView(activity, screen);

        String label = String.format(Locale.JAPAN, "USE_ONE_%d", couponUser.getCouponId());
        AnalyticsTracker.sendEvent(activity, "COUPON_DETAIL", "USE", label);

        ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.coupon_detail);
        scrollView.fullScroll(ScrollView.FOCUS_UP);

        TextView comment = (TextView) rootView.findViewById(R.id.coupon_detail_mid_top_comment);
        comment.setText("この画面をレジでご提示ください");

        LinearLayout midLayout = (LinearLayout) rootView.findViewById(R.id.coupon_detail_mid_caution);
        midLayout.setVisibility(View.VISIBLE);
        RelativeLayout bot1Layout = (RelativeLayout) rootView.findViewById(R.id.coupon_detail_bot1);
        bot1Layout.setVisibility(View.GONE);
        RelativeLayout bot2Layout = (RelativeLayout) rootView.findViewById(R.id.coupon_detail_bot2);
        bot2Layout.setVisibility(View.VISIBLE);

        MySwitch mySwitch = (MySwitch) rootView.findViewById(R.id.coupon_detail_switch);
        mySwitch.resetPosition();

        mySwitch.setSlideEnabled(true);

        // Returns false for every event, so MySwitch's own touch handling keeps running. The
        // listener acts only once isSlideCompleted reports a finished slide.
        mySwitch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                MySwitch sw = (MySwitch) v;
                if (sw.isSlideCompleted()) {
                    // Touch events keep arriving after the slide completes, so without this check
                    // each event would open another confirm dialog.
                    if (canShowDialog()) {
                        // Holds the switch in the checked position while the dialog is up. The
                        // negative button and a cancel both uncheck it; the positive path unchecks
                        // it only on failure.
                        sw.setChecked(true);

                        dialogBuilder = new AlertDialog.Builder(activity, R.style.coupon_dialog_theme);
                        dialogBuilder.setTitle(R.string.coupon_detail_slide_caution_title);
                        dialogBuilder.setMessage(R.string.coupon_detail_slide_caution_message);
                        dialogBuilder.setPositiveButton(R.string.coupon_list_usebutton_alert_p, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                fetchMemberInfo(activity);
                            }
                        });
                        dialogBuilder.setNegativeButton(R.string.coupon_list_usebutton_alert_n, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                sw.setChecked(false);
                            }
                        });
                        dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                                sw.setChecked(false);
                            }
                        });
                        currentDialog = dialogBuilder.create();
                        currentDialog.show();
                        return false;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Rechecks availability against server time before sending. It builds a couponUsers payload
     * with one entry that carries only couponUserId and posts it to couponUsers. If the coupon is
     * unavailable, no request is made.
     */
    private void requestUse() {
        if (couponUser.isAvailable(ServerClock.currentServerTime())) {
            CouponUsersData usersData = new CouponUsersData();
            CouponUserData couponUserData = new CouponUserData();
            // This local shadows the field. The success callback therefore reaches the field
            // through CouponDetailFragment.this.couponUser.
            CouponUserDetail couponUser = new CouponUserDetail();
            couponUser.setCouponUserId(couponUserId);
            couponUserData.setCouponUser(couponUser);
            List<CouponUserData> couponUsers = new ArrayList<>();
            couponUsers.add(couponUserData);
            usersData.setCouponUsers(couponUsers);

            useRequest = new TaskDispatcher().startSend(activity, CouponUserData.class, "couponUsers", usersData, new TaskDispatcher.SendListener() {
                @Override
                public void onSendResult(Object response, Object error, String status) {
                    if (status.equals("OK")) {
                        String screen = String.format(Locale.JAPAN, "COUPON_USE_ONE_%d", CouponDetailFragment.this.couponUser.getCouponId());
                        AnalyticsTracker.sendScreenView(activity, screen);

                        String label = String.format(Locale.JAPAN, "SLIDE_ONE_%d", CouponDetailFragment.this.couponUser.getCouponId());
                        AnalyticsTracker.sendEvent(activity, "COUPON_DETAIL", "USE", label);

                        // Refreshes the coupon list only if the fragment manager still holds it
                        // under the tag CouponList.
                        CouponListFragment couponListFragment = (CouponListFragment) getFragmentManager()
                                .findFragmentByTag("CouponList");
                        if (couponListFragment != null) {
                            couponListFragment.showLoading(0);
                            couponListFragment.reload();
                        }

                        showUsedState();

                        // Raises the screen to full brightness for the QR display, but only when
                        // the coupon has regular barcode numbers. onPause restores the original
                        // value.
                        if (windowParams.screenBrightness != 1.0f && couponDetail.getBarcodeCount() != 0) {
                            setScreenBrightness(1f);
                        }
                    } else {
                        // On a failed send the switch returns to unchecked so the user can slide
                        // again, and the error is shown.
                        if (!activity.isFinishing()) {
                            MySwitch mySwitch = (MySwitch) rootView.findViewById(R.id.coupon_detail_switch);
                            mySwitch.setChecked(false);
                            ErrorData errorData = (ErrorData) error;
                            DialogHelper.showErrorDialog(activity, errorData);

                        }
                    }
                }
            });
        } else {
            // Coupon not available at server time: the switch is unchecked and a plain alert
            // replaces the send.
            MySwitch mySwitch = (MySwitch) rootView.findViewById(R.id.coupon_detail_switch);
            mySwitch.setChecked(false);
            showAlert(activity, null, activity.getString(R.string.coupon_detail_not_available_dialog));
        }
    }

    /**
     * Shows the used-coupon layout. It hides the cautions, the coupon name and the switch row,
     * then shows the third bottom row. If both barcode counts are zero, the number and text area
     * are hidden; otherwise showBarcodeSection builds the QR pager.
     */
    private void showUsedState() {
        ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.coupon_detail);
        scrollView.fullScroll(ScrollView.FOCUS_UP);

        TextView comment = (TextView) rootView.findViewById(R.id.coupon_detail_mid_top_comment);
        comment.setText("クーポンを使用しました");

        TextView text = (TextView) rootView.findViewById(R.id.coupon_detail_mid_caution2);
        text.setVisibility(View.GONE);
        text = (TextView) rootView.findViewById(R.id.coupon_detail_mid_caution3);
        text.setVisibility(View.GONE);

        LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.coupon_detail_mid_coupon_name);
        layout.setVisibility(View.GONE);
        RelativeLayout slideLayout = (RelativeLayout) rootView.findViewById(R.id.coupon_detail_bot2);
        slideLayout.setVisibility(View.GONE);

        bot3Layout = ((RelativeLayout) rootView.findViewById(R.id.coupon_detail_bot3));
        bot3Layout.setVisibility(View.VISIBLE);

        if (couponDetail.getBarcodeCount() == 0
                && couponDetail.getCocokaraBarcodeCount() == 0) {
            TextView used = (TextView) rootView.findViewById(R.id.coupon_detail_bot3_number);
            used.setVisibility(View.GONE);
            LinearLayout less = (LinearLayout) rootView.findViewById(R.id.coupon_detail_bot3_textarea);
            less.setVisibility(View.GONE);
        } else {
            showBarcodeSection();
        }
    }

    /**
     * Builds one or two QR payload strings and shows them in a looping pager. Page 0 is always
     * built from the regular numbers. A second page is added only when the other number list is
     * non-empty.
     */
    @SuppressLint("StringFormatMatches")
    private void showBarcodeSection() {
        storeNameView = (TextView) rootView.findViewById(R.id.coupon_detail_mid_top_store_name);
        storeNameView.setVisibility(View.VISIBLE);
        storeNameView.setText(getString(R.string.mk_store_name));
        storeNameView.setTextColor(Color.parseColor("#000000"));
        ImageView qrcodeImg = (ImageView) rootView.findViewById(R.id.coupon_detail_img);
        LoopingViewPager qrCodePager = rootView.findViewById(R.id.vpQrCode);
        TabLayout tlIndicator = rootView.findViewById(R.id.tlIndicator);
        ImageView iconNext = rootView.findViewById(R.id.iconNext);
        ImageView iconPrevious = rootView.findViewById(R.id.iconPrevious);
        TextView numberText = (TextView) rootView.findViewById(R.id.coupon_detail_bot3_number);
        TextView text = (TextView) rootView.findViewById(R.id.coupon_detail_bot3_text);
        List<String> listQrcode = new ArrayList<>();
        // The text under the code is the coupon name, then each number on its own line after a
        // full-width space.
        String barcodeText = couponDetail.getCouponName() + "\n";
        String key = "";
        if (isPointMember) {
            // The card number must have at least four characters once its dashes are removed, or
            // substring throws. Example: cardNo 1234-5678-9012 becomes 123456789012, then
            // 56789012, giving the key Y56789012%. For a non-member the key starts with N and no
            // separator.
            key = "Y" + cardNo.replace("-", "").substring(4) + "%";
        }
        else {
            key += "N";
        }
        List<String> numbers = couponDetail.getBarcodeNumber();
        for (String number : numbers) {
            // Numbers 111 and 222 extend a member key to Y56789012%111%222%; a non-member gets
            // N111%222%.
            key += number + "%";
            barcodeText += "　" + number + "\n";
        }

        // Shows the card number, or a fixed placeholder for non-members, together with the regular
        // barcode count.
        String numberMessage = isPointMember ? getString(R.string.coupon_detail_bot3_number, cardNo, couponDetail.getBarcodeCount()) : getString(R.string.coupon_detail_bot3_number, "なし", couponDetail.getBarcodeCount());
        numberText.setText(numberMessage);
        text.setText(barcodeText);

        // Terminate the code with "E" in place of a trailing "%" and pad it with zeros up to 225 characters
        String qrCode =  key.endsWith("%") ? key.substring(0, key.length() - 1) : key;
        qrCode = qrCode + "E";
        // Example: Y56789012%111%222 becomes Y56789012%111%222E, followed by zeros until the
        // string is 225 characters long. A longer payload is neither padded nor cut.
        while (qrCode.length() < 225) {
            qrCode = qrCode + "0";
        }
        listQrcode.add(qrCode);

        // The second payload joins the numbers with % and drops the last %, without an E or
        // padding. Example: 333 and 444 give 333%444.
        key = "";
        List<String> cocokaraNumbers = couponDetail.getCocokaraBarcodeNumber();
        if (cocokaraNumbers != null && cocokaraNumbers.size() > 0) {
            for (String number: cocokaraNumbers) {
                key += number + "%";
            }
            listQrcode.add(key.substring(0, key.length() - 1));

            // The arrows and the indicator are made visible only when a second page exists.
            iconNext.setVisibility(View.VISIBLE);
            iconPrevious.setVisibility(View.VISIBLE);
            tlIndicator.setVisibility(View.VISIBLE);
        }

        // The pager takes the place of the static detail image.
        qrcodeImg.setVisibility(View.GONE);

        qrCodePager.setAdapter(new QrCodePagerAdapter(getContext(), listQrcode));
        tlIndicator.setupWithViewPager(qrCodePager);

        iconNext.setOnClickListener(v -> CouponDetailFragment.showNextPage(qrCodePager, v));
        iconPrevious.setOnClickListener(v -> CouponDetailFragment.showPreviousPage(qrCodePager, v));

        qrCodePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            // Position 0 restores the regular store name, black text and a grey background with
            // the regular numbers and count. Any other position shows the second store name in
            // pink, with the other number list and its count.
            @Override
            public void onPageSelected(int position) {
                String pageBarcodeText = "";
                String tmpText = couponDetail.getCouponName() + "\n";
                if (position == 0) {
                    storeNameView.setText(getString(R.string.mk_store_name));
                    storeNameView.setTextColor(Color.parseColor("#000000"));
                    bot3Layout.setBackgroundColor(Color.parseColor("#eeeeee"));
                    List<String> numbers = couponDetail.getBarcodeNumber();
                    for (String number : numbers) {
                        pageBarcodeText += "　" + number + "\n";
                    }
                    // Same message as the one built in showBarcodeSection, so returning to page 0
                    // shows the original text.
                    numberText.setText(isPointMember ? getString(R.string.coupon_detail_bot3_number, cardNo, couponDetail.getBarcodeCount()) : getString(R.string.coupon_detail_bot3_number, "なし", couponDetail.getBarcodeCount()));
                }
                else {
                    storeNameView.setText(getString(R.string.cocokara_store_name));
                    storeNameView.setTextColor(Color.parseColor("#ec6d81"));
                    bot3Layout.setBackgroundColor(Color.parseColor("#ec6d81"));
                    List<String> numbers = couponDetail.getCocokaraBarcodeNumber();
                    for (String number : numbers) {
                        pageBarcodeText += "　" + number + "\n";
                    }
                    numberText.setText(isPointMember ? getString(R.string.coupon_detail_bot3_number, cardNo, couponDetail.getCocokaraBarcodeCount()) : getString(R.string.coupon_detail_bot3_number, "なし", couponDetail.getCocokaraBarcodeCount()));
                }
                pageBarcodeText = tmpText + pageBarcodeText;
                text.setText(pageBarcodeText);
            }
        });
    }

    /**
     * True when no dialog has been opened yet or the last one is no longer showing. Alerts from
     * showAlert and error dialogs are not tracked here.
     */
    private boolean canShowDialog() {
        if (currentDialog == null || !currentDialog.isShowing()) {
            return true;
        }
        return false;
    }

    /**
     * Writes into the params object read in onCreateView and reapplies it to the window.
     * requestUse passes 1f for full brightness, and onPause passes the saved original.
     */
    public void setScreenBrightness(float brightness) {
        windowParams.screenBrightness = brightness;
        window.setAttributes(windowParams);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menu.clear();
        MenuItem menuItem = menu.add("menu");
        menuItem.setIcon(R.drawable.ic_header_menu);
        MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }

    /**
     * Fetches member data before redemption. A response such as {status: OK, member:
     * {isPointMember, cardNo}} stores both values and continues to requestUse. Every other outcome
     * ends in the error alert below.
     */
    public void fetchMemberInfo(Context context) {

        MembersFetcher fetcher = new MembersFetcher(context, new ResponseCallback() {
            @Override
            public void onResult(String result) {

                if (result != null) {
                    try {
                        JSONObject responseJson = new JSONObject(result);

                        String status = responseJson.getString("status");

                        // Only an OK status with a member object goes on to requestUse. Any other
                        // status, a null result or malformed JSON reaches the alert below, which
                        // also resets the switch.
                        if (status.equals("OK")) {
                            JSONObject memberJson = responseJson.getJSONObject("member");
                            isPointMember = memberJson.getBoolean("isPointMember");
                            cardNo = memberJson.getString("cardNo");
                            requestUse();
                            return;
                        }
                    } catch (JSONException e) {
                        // Falls through to the error dialog below
                    }
                }

                // Shows the initialization error and unchecks the switch, so a new slide can
                // restart the flow.
                CouponDetailFragment.this.showAlert(activity, activity.getString(R.string.dialog_initialize_err_title), activity.getString(R.string.dialog_initialize_err_message));
                MySwitch mySwitch = (MySwitch) rootView.findViewById(R.id.coupon_detail_switch);
                mySwitch.setChecked(false);
            }
        });

        fetcher.fetchMembers();
    }

    /**
     * Plain alert in the default theme with one OK button; the title is left out when null. It is
     * not stored in currentDialog.
     */
    public void showAlert(Context context, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cast without a check, so the host must be a TopActivity.
        activity = (TopActivity) getActivity();

        activity.setCurrentTag("CouponDetail");
        rootView = inflater.inflate(R.layout.fragment_coupon_detail, container, false);

        // Titleバーの文言設定
        activity.setActionBarTitle("クーポン");

        // The argument coupon is used at once for the view event with its coupon id, and later by
        // startLoading.
        couponUser = (CouponUserDetail) getArguments().getSerializable("Coupon");
        PopinfoEventItem item = new PopinfoEventItem("coupon-detail", String.valueOf(couponUser.getCouponId()));
        ArrayList<PopinfoEventItem> eventItemArray = new ArrayList<PopinfoEventItem>();
        eventItemArray.add(item);
        Popinfo.trackEvent(activity, "mk_page.view", eventItemArray);

        RelativeLayout couponDetail = (RelativeLayout) rootView.findViewById(R.id.couponDetail);
        // Setting any click listener makes the layout clickable. Taps on the root area are then
        // consumed instead of reaching views beneath this fragment.
        couponDetail.setOnClickListener(null);

        this.setHasOptionsMenu(true);

        // Captured before startLoading. setScreenBrightness and onPause depend on these fields.
        window = activity.getWindow();
        windowParams = window.getAttributes();
        originalBrightness = windowParams.screenBrightness;

        startLoading();

        return rootView;
    }

    /**
     * Must run while couponUser is still the argument coupon, because it reads the id and
     * baseDetail before loadCouponUser replaces it. Cancelling the progress dialog returns to a
     * new coupon list.
     */
    public void startLoading() {

        couponUserId = couponUser.getCouponUserId();

        baseDetail = couponUser.getCouponDetail();

        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("Loading...");
        // Touches outside do not cancel the dialog; the back key still can, which triggers the
        // listener below.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
                activity.showFragment(CouponListFragment.newInstance(), "CouponList", false);
            }
        });
        progressDialog.show();

        loadCouponUser();
    }

    /**
     * Fills the views once the server data is loaded. It sets the detail image or the default
     * drawable, the name, the limit label and the top comment. It then wires online-store buttons
     * or the explain and use buttons, according to the coupon type.
     */
    public void bindCouponDetail() {
        ImageView qrcodeImg = (ImageView) rootView.findViewById(R.id.coupon_detail_img);

        if (couponDetail.containsDetailImage()) {
            ImageView imageView = (ImageView) rootView.findViewById(R.id.coupon_detail_img);
            ImageLoadTask imageLoadTask = new ImageLoadTask(imageView);
            imageLoadTask.execute(couponDetail.getDetailImagePath());
        } else {
            qrcodeImg.setImageResource(R.drawable.detail_coupon_default);
        }

        if (couponDetail.getCouponName() != null) {
            String name = couponDetail.getCouponName();

            TextView couponName = (TextView) rootView.findViewById(R.id.coupon_detail_name);
            couponName.setText (name);
        }

        TextView couponLimit = (TextView) rootView.findViewById(R.id.coupon_detail_limit);
        // The limit label is hidden when the coupon is unavailable at server time. When it is
        // available and the limit is 0, the label's visibility is left as it was.
        if (couponUser.isAvailable(ServerClock.currentServerTime())) {
            if (couponDetail.getLimitdateTo() != 0) {
                // The limit is held in seconds; multiplying by 1000 gives the milliseconds that
                // Date expects. The label is formatted in the device's default time zone.
                Date date = new Date(couponDetail.getLimitdateTo() * 1000);
                SimpleDateFormat f = new SimpleDateFormat("'有効期限　'yyyy'/'MM'/'dd' ' H':'mm'まで'");

                String label = f.format(date);
                couponLimit.setText(label);
                couponLimit.setVisibility(View.VISIBLE);
            }
        } else {
            couponLimit.setVisibility(View.GONE);
        }

        TextView topComment = (TextView) rootView.findViewById(R.id.coupon_detail_mid_top_comment);
        // Uses isNowAvailable, a separate check from the server-time isAvailable calls around it.
        // For online-store coupons, showOnlineStoreCaution overwrites this text straight away.
        topComment.setText(couponUser.isNowAvailable() ? couponUser.getCouponLimitText(activity) : getString(R.string.coupon_detail_not_available));

        if (couponUser.isOnlineStoreCoupon()) {
            if (couponUser.isAvailable(ServerClock.currentServerTime())) {
                updateUseButtons(true);
            } else {
                updateUseButtons(false);
            }
            showOnlineStoreCaution();
        } else {
            if (couponUser.isBothCoupon()) {
                bindBothButtons();
            }
            setupButtons();
        }
    }

    /**
     * Repurposes the two image buttons for online-store coupons. The use button opens the store;
     * the policy button copies the code. Only the copy button is disabled when unavailable; the
     * store button stays active.
     */
    private void updateUseButtons(boolean isEnabled) {
        ImageButton policyButton = (ImageButton) rootView.findViewById(R.id.coupon_detail_policybutton);
        ImageButton useButton = (ImageButton) rootView.findViewById(R.id.coupon_detail_usebutton);
        useButton.setImageResource(R.drawable.coupondetail_btn_online_store);
        useButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openOnlineStore();
            }
        });
        policyButton.setImageResource(R.drawable.coupon_detail_btn_copy_code);
        policyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                copyCouponCode();
            }
        });
        // Overrides the image set above, choosing it by availability.
        policyButton.setImageResource(isEnabled ? R.drawable.coupon_detail_btn_copy_code : R.drawable.coupon_detail_btn_copy_code_use);
        policyButton.setEnabled(isEnabled);
    }

    /**
     * The policy button opens the coupon description in a dialog. The use button is enabled only
     * while the coupon is available at server time, and its image changes when it is not.
     */
    public void setupButtons() {
        ImageButton policyButton = (ImageButton) rootView.findViewById(R.id.coupon_detail_policybutton);

        policyButton.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canShowDialog()) {
                    AnalyticsTracker.sendEvent(activity, "COUPON_DETAIL", "USE", String.format(Locale.JAPAN, "EXPLAIN_%d", couponUser.getCouponId()));

                    dialogBuilder = new AlertDialog.Builder(activity, R.style.coupon_dialog_theme);
                    dialogBuilder.setTitle(R.string.coupon_detail_alert_title);
                    dialogBuilder.setMessage(couponDetail.getDescription());
                    dialogBuilder.setPositiveButton(R.string.coupon_detail_alert_p, null);
                    currentDialog = dialogBuilder.create();
                    currentDialog.show();
                }
            }
        });

        ImageButton useButton = (ImageButton) rootView.findViewById(R.id.coupon_detail_usebutton);
        if (!couponUser.isAvailable(ServerClock.currentServerTime())) {
            useButton.setImageResource(R.drawable.coupon_detail_btn_use);
        }
        useButton.setEnabled (couponUser.isAvailable(ServerClock.currentServerTime()));
        useButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks again at click time, only for time-limited coupons. This alert is not
                // tracked in currentDialog.
                if (couponDetail.isTimeLimited() && !couponUser.isAvailable(ServerClock.currentServerTime())) {
                    new AlertDialog.Builder(activity, R.style.coupon_dialog_theme)
                            .setMessage(R.string.coupon_detail_not_available)
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
                    return;
                }

                // The confirm texts come from AppPrefs. Accepting enters the slide state;
                // declining just closes the dialog.
                if (canShowDialog()) {
                    dialogBuilder = new AlertDialog.Builder(activity, R.style.coupon_dialog_theme);
                    dialogBuilder.setTitle(AppPrefs.getVariableMessage3(activity));
                    dialogBuilder.setMessage(AppPrefs.getVariableMessage4(activity));
                    dialogBuilder.setPositiveButton(R.string.coupon_list_usebutton_alert_p, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            startSlideUse();
                        }
                    });
                    dialogBuilder.setNegativeButton(R.string.coupon_list_usebutton_alert_n, null);
                    currentDialog = dialogBuilder.create();
                    currentDialog.show();
                }
            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();

        if (windowParams.screenBrightness != originalBrightness) {
            setScreenBrightness(originalBrightness);
        }
        if (couponUserRequest != null) {
            couponUserRequest.cancelTask();
        }
        if (dateRequest != null) {
            dateRequest.cancelTask();
        }

        if (useRequest != null) {
            useRequest.cancelTask();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        String label = String.format(Locale.JAPAN, "COUPON_DETAIL_%d", couponUser.getCouponId());
        AnalyticsTracker.sendScreenView(activity, label);
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
    }
}
