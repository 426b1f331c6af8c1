/*
 * Hosts an in-app web view and connects its pages to native screens and device features.
 * onCreateView reads the start address and the user-ID visibility from the fragment arguments,
 * adds platform and version query parameters, installs the web and chrome clients, and loads the
 * page. Links using the private scheme are caught in shouldOverrideUrlLoading, where the URI host
 * picks an action such as a fragment swap, an activity launch, an alarm, a clipboard copy or a
 * step count. Results from launched activities come back through onActivityResult and reach the
 * page as javascript: URLs loaded into the same web view. The window, its layout params and the
 * original brightness are static and captured in onCreateView, so setScreenBrightness only works
 * after a view has been created.
 */
package jp.co.norvania.app.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentTransaction;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Objects;

import jp.co.norvania.app.R;
import jp.co.norvania.app.activity.LoginActivity;
import jp.co.norvania.app.activity.PrescriptionActivity;
import jp.co.norvania.app.activity.QRCaptureActivity;
import jp.co.norvania.app.activity.QRDrugActivity;
import jp.co.norvania.app.activity.SendPictureActivity;
import jp.co.norvania.app.activity.TermsActivity;
import jp.co.norvania.app.activity.TopActivity;
import jp.co.norvania.app.prefs.AppPrefs;
import jp.co.norvania.app.util.AlarmHelper;
import jp.co.norvania.app.util.TokenFetcher;
import jp.co.norvania.app.web.FitnessStepCounter;
import jp.co.norvania.app.web.WebUrls;
import jp.co.renriza.ocpf.sdk.util.PreferenceHelper;

/******************************************************************
 *
 * @brief	通常ｗｅｂビュペイン
 *
 ******************************************************************/
public class WebViewFragment extends TopFragment {

    /**
     * Static flag, reset to false on every page start and set to true only while the started URL
     * matches the segment-form prefix, so it reflects the most recent navigation of any instance.
     */
    public static boolean segmentFormShown;
    /**
     * Last private-scheme URI that was intercepted; the picture dialog's buttons read its
     * registrykey, so the action that opens that dialog must set it first.
     */
    Uri currentUri;
    /**
     * Kept so that each button handler can dismiss the dialog after launching its activity.
     */
    AlertDialog selectPictureDialog;

    /**
     * One loading spinner shared by all instances: it is created on page start only when none
     * exists, and it is dismissed and nulled both on page finish and in onDestroyView.
     */
    private static ProgressDialog progressDialog;

    private TopActivity activity;
    private WebView webView;
    private RelativeLayout userIDArea;
    private ImageButton dpointBtn;
    private TextView userID2;
    private AlertDialog.Builder dialog;
    private String url;
    /**
     * View visibility constant taken from the arguments; a missing key reads as 0, which equals
     * View.VISIBLE, so newInstance with empty arguments shows the user-ID area.
     */
    private int userIdVisibility;

    private ConstraintLayout favoriteGuideView;
    private Button startServiceButton;
    private Button closeButton;
    private AppCompatCheckBox favoriteCheckBox;

    // 元の画面輝度（指定がない場合はこの値）
    private static float originalBrightness;
    /**
     * Captured in onCreateView and written through by setScreenBrightness; the layout params
     * object is modified in place and then reapplied to the window.
     */
    private static Window window;
    private static WindowManager.LayoutParams windowParams;

    /**
     * Date from the last getStepCount request, kept so the count can be fetched again when request
     * code 11927 comes back with RESULT_OK.
     */
    private String pendingDate;

    /**
     * Once the guide's start button is pressed, later navigations to the wishlist page are no
     * longer diverted into the guide for this instance.
     */
    private boolean favoriteStarted = false;

    /**
     * The arguments hold neither a url nor a visibility key, so the user-ID area is shown and no
     * start address comes from the arguments.
     */
    public static WebViewFragment newInstance() {
        WebViewFragment newFragment = new WebViewFragment();
        Bundle args = new Bundle();
        newFragment.setArguments(args);

        return newFragment;
    }


    /**
     * 処方箋のインスタントを生成
     *
     * @param activity アクティビティのインスタンス
     * @return 新しいフラグメントのインスタンス
     */
    public static WebViewFragment newInstanceForRecept(Activity activity) {
        // The replace turns the "mk2/" segment into "mk/", so the base becomes
        // ".../mk/jsp/receptTopView"; the user ID, token and advertising ID are then added as
        // query parameters, and the user-ID area is hidden.
        WebViewFragment newFragment = new WebViewFragment();

        String receptUrl = "https://portal.example/mk2/".replace("mk2/", "mk/") + "jsp/receptTopView";
        final String uid = PreferenceHelper.getUserId(activity);

        final String rdid = AppPrefs.getAdvertisingId(activity);
        final String hkey = TokenFetcher.fetchToken(activity);
        // Example: uid "u1", hkey "k9", rdid "r3" give "...receptTopView?uid=u1&hkey=k9&rdid=r3";
        // the platform and version parameters are appended later in onCreateView.
        receptUrl = String.format(receptUrl + "?uid=%s&hkey=%s&rdid=%s", uid, hkey, rdid);

        Bundle args = new Bundle();
        args.putString("url", receptUrl);
        args.putInt("user_id_visible", View.GONE);

        newFragment.setArguments(args);

        return newFragment;
    }

    /**
     * Runs asynchronously; when the count arrives it calls the page's gotStepCount with the
     * number, and it only does so when a web view exists.
     */
    private void fetchStepCount(String date) {
        FitnessStepCounter fitnessStepCounter = new FitnessStepCounter(getActivity());
        fitnessStepCounter.fetchSteps(date, new FitnessStepCounter.StepCountCallback() {
            @Override
            public void onStepsCounted(int stepCount) {
                if (null != webView) {
                    String script = "javascript:gotStepCount(" + stepCount + ");";
                    webView.loadUrl(script);
                }
            }
        });
    }

    private String appendPlatformVersion(String targetUrlString) throws PackageManager.NameNotFoundException {
        String appendedUrlString = null;
        if (targetUrlString == null) {
            return null;
        }

        final PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_ACTIVITIES);

        String versionCode = String.valueOf(packageInfo.versionCode);

        if (targetUrlString.contains("?")) {
            appendedUrlString = targetUrlString + "&platform=android&version=" + versionCode;
        } else {
            appendedUrlString = targetUrlString + "?platform=android&version=" + versionCode;
        }

        return appendedUrlString;
    }

    /**
     * 利用者IDとトークンを付けてよいアプリのサーバのページか
     */
    public static boolean isOwnHost(String targetUrlString) {
        final Uri target = Uri.parse(targetUrlString);
        return "https".equals(target.getScheme()) && java.util.Arrays.asList("retail-service.example", "portal.example",
                "game.example", "banner.example", "contents.example", "platform.example", "api.example").contains(target.getHost());
    }

    /**
     * 処方箋のインスタントを生成
     *
     * @param activity アクティビティのインスタンス
     * @return 新しいフラグメントのインスタンス
     */
    public static WebViewFragment newInstanceForReceptOkusuri(Activity activity) {

        // Builds the same prescription-list address as newInstanceForRecept but adds from=okusuri
        // after the user ID, token and advertising ID.
        String receptUrl = "https://portal.example/mk2/".replace("mk2/", "mk/") + "jsp/receptTopView";

        final String uid = PreferenceHelper.getUserId(activity);
        final String hkey = TokenFetcher.fetchToken(activity);
        final String rdid = AppPrefs.getAdvertisingId(activity);
        receptUrl = String.format(receptUrl + "?uid=%s&hkey=%s&rdid=%s&from=okusuri", uid, hkey, rdid);

        WebViewFragment newFragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString("url", receptUrl);
        args.putInt("user_id_visible", View.GONE);
        newFragment.setArguments(args);

        return newFragment;
    }

    /**
     * 薬QR読み込みのインスタントを生成
     *
     * @param activity アクティビティのインスタンス
     * @return 新しいフラグメントのインスタンス
     */
    public static WebViewFragment newInstanceForDrug(Activity activity) {
        // The start address comes from WebUrls and is logged before it is stored; the user-ID area
        // is hidden.
        WebViewFragment newFragment = new WebViewFragment();
        String drugUrl = WebUrls.getOtLoginUrl(activity);
        Log.d("Companion", "drug_url = " + drugUrl);

        Bundle args = new Bundle();
        args.putString("url", drugUrl);
        args.putInt("user_id_visible", View.GONE);
        newFragment.setArguments(args);

        return newFragment;
    }

    /**
     * ログイン画面に遷移する
     */
    private void goToLogin() {
        // Finishing the host activity after starting login takes this fragment away along with it.
        LoginActivity.start(activity);
        activity.finish();
    }

    /**
     * QRコート読み取りに遷移する
     */
    private void startQrDrugActivity() {
        Intent intent = new Intent(activity, QRDrugActivity.class);
        // Request code 100 routes the result to the QR branch of onActivityResult, which reports
        // either the scanned CSV or a cancellation to the page.
        startActivityForResult(intent, 100);
    }

    /**
     * 画面輝度を調整する.
     */
    public void setScreenBrightness(float value) {
        // Requires onCreateView to have captured window and windowParams; 1f is used for the card
        // pages, and originalBrightness restores the value the window had when the view was
        // created.
        windowParams.screenBrightness = value;
        window.setAttributes(windowParams);
    }

    /**
     * お気に入り紹介画面用のUIオブジェクトを初期化する
     */
    void initFavoriteGuide(View view) {
        // Looks up the guide overlay and its controls from the inflated view; they must be set
        // before any page finishes, because onPageFinished reads the overlay's visibility.
        favoriteGuideView = view.findViewById(R.id.favorite_guide_view);
        startServiceButton = view.findViewById(R.id.bt_favroite_start_service);
        closeButton = view.findViewById(R.id.bt_favorite_close);
        favoriteCheckBox = view.findViewById(R.id.cb_favorite_no_ask);

        startServiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The saved "do not ask again" choice is checked before the wishlist page is
                // diverted, so it suppresses the guide for later instances too.
                if (favoriteCheckBox.isChecked()) {
                    AppPrefs.setFavoriteProductGuideNotAgain(activity, true);
                }

                favoriteStarted = true;

                // お気に入り一覧のWebViewを開く
                favoriteGuideView.setVisibility(View.GONE);
                // History is dropped before the wishlist loads, so that goBackOrReset sees the
                // wishlist as a fresh start rather than as a step back.
                webView.clearHistory();
                webView.loadUrl(WebUrls.getWishlistUrl(getActivity()));
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // お気に入り紹介画面を閉じる
                favoriteGuideView.setVisibility(View.GONE);
                // Closing the guide does not show the wishlist; it replaces the content with the
                // top screen.
                activity.showFragment(TopScreenFragment.newInstance(), "Top", false);
            }
        });
    }

    /**
     * 処方箋選択ダイアログを表示する
     */
    void showPictureDialog() {
        // Both buttons launch a capture activity with request code 1001 and the registrykey from
        // currentUri; the dialog cannot be dismissed by tapping outside, so the page always hears
        // back through either onActivityResult or the Cancel button's cancelCameraAction.
        View dialogLayout = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_select_picture, null);

        Button cameraButton = (Button) dialogLayout.findViewById(R.id.bt_camera);
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the intercepted URI has no registrykey parameter, null is put as the extra.
                String registryKey = currentUri.getQueryParameter("registrykey");

                Intent intent = new Intent(activity, PrescriptionActivity.class);
                intent.putExtra("registrykey", registryKey);
                startActivityForResult(intent, 1001);
                selectPictureDialog.dismiss();
            }
        });

        Button pictureButton = (Button) dialogLayout.findViewById(R.id.bt_picture);
        pictureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String registryKey = currentUri.getQueryParameter("registrykey");

                Intent intent = new Intent(activity, SendPictureActivity.class);
                intent.putExtra("registrykey", registryKey);
                startActivityForResult(intent, 1001);
                selectPictureDialog.dismiss();
            }
        });

        Resources resources = getResources();
        selectPictureDialog = new AlertDialog.Builder(getActivity())
                .setCancelable(false)
                .setTitle(resources.getString(R.string.select_picture_title))
                .setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final String script = "javascript:cancelCameraAction();";
                        webView.loadUrl(script);
                    }
                })
                .setView(dialogLayout).create();

        selectPictureDialog.show();
    }

    /**
     * お気に入り紹介画面(最初にModal)を表示する
     */
    void showFavoriteGuide() {
        // お気に入り紹介画面を表示する
        favoriteGuideView.setVisibility(View.VISIBLE);

        activity.setActionBarTitle(getString(R.string.menu_favorite));
    }

    /**
     * True only when the current URL contains "/mkot/" and is none of the listed entry pages, and
     * the original URL is not the login page; for example ".../mkot/fa04.do" gives true,
     * ".../mkot/topBL.do" gives false, and a null URL becomes "" and gives false.
     */
    public boolean isInnerPage() {
        if (webView == null) {
            return false;
        }

        String url = webView.getUrl();
        String originalUrl = webView.getOriginalUrl();

        if (TextUtils.isEmpty(url)) url = "";
        if (TextUtils.isEmpty(originalUrl)) originalUrl = "";

        return !originalUrl.contains("/mkot/loginBL.do") && !url.contains("/mkot/topBL.do") && !url.contains("/mkot/ft01_licChkBL.do") && !url.contains("/mkot/mainuser.do") && !url.contains("/mkot/muRegConf.do") && url.contains("/mkot/");
    }

    /**
     * Never steps back one page: if any history exists, it clears it, reloads the login address
     * and returns true so the caller treats back as handled; otherwise it returns false.
     */
    public boolean goBackOrReset() {

        if (webView != null && webView.canGoBack()) {
            webView.clearHistory();
            webView.loadUrl(WebUrls.getOtLoginUrl(getActivity()));
            return true;
        }

        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        String script = "";
        switch (requestCode) {
            case 100:
                // QR読み取りの結果を受信する
                script = "javascript:onQrCameraCancelled();";
                if (data != null) {
                    String result_csv = data.getStringExtra("RESULT_CSV");
                    if (result_csv != null && result_csv.length() > 0) {
                        // 読み取った複数QRコードの情報をWebViewに転送する
                        String escaped = result_csv.replace("\\", "\\\\").replace("'", "\\'")
                                .replace("\n", "\\n").replace("\r", "\\r");
                        script = "javascript:onQrCameraFinished('" + escaped + "');";
                    }
                }
                break;

            case 1001:
                if (data != null && resultCode == Activity.RESULT_OK) {
                    // Throws if the result intent carries no extras; a status of "ok" reports
                    // success, "finish" leaves for the top screen, and anything else is reported
                    // as a cancellation.
                    String status = Objects.requireNonNull(data.getExtras()).getString("status");
                    if ("ok".equals(status)) {
                        script = "javascript:doneCameraAction();";
                    } else if ("finish".equals(status)) {
                        // Returns without running any script, because the web view is being
                        // replaced.
                        activity.showFragment(TopScreenFragment.newInstance(), "Top", true);
                        return;
                    } else {
                        script = "javascript:cancelCameraAction();";
                    }
                } else {
                    script = "javascript:cancelCameraAction();";
                }
                break;
            case 11927:
                // Fitnessの権限認証の結果
                if (resultCode != Activity.RESULT_OK) {
                    // キャンセルされた
                    return;
                }

                // 再度歩数取得
                fetchStepCount(pendingDate);
                return;
            default:
                return;
        }

        // Reached only from codes 100 and 1001, and both of those branches always assign a
        // non-empty script.
        webView.loadUrl(script);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Replaces any inherited items with a single "menu" item that is always shown as an icon
        // in the action bar.
        menu.clear();
        MenuItem item = menu.add("menu");
        item.setIcon(R.drawable.ic_header_menu);
        androidx.core.view.MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast requires the host to be a TopActivity; the showFragment, setCurrentTag and
        // setActionBarTitle calls below depend on it.
        activity = (TopActivity) getActivity();

        View view = inflater.inflate(R.layout.fragment_webview, container, false);
        activity.setCurrentTag("WebView");
        // Every factory method sets arguments, so getArguments is non-null here; only the plain
        // newInstance leaves the url key missing.
        url = getArguments().getString("url");
        userIdVisibility = getArguments().getInt("user_id_visible");

        // 元の画面輝度を保持する
        window = activity.getWindow();
        // Each view creation overwrites these statics, so originalBrightness is whatever the
        // window had at the moment this view was created.
        windowParams = window.getAttributes();
        originalBrightness = windowParams.screenBrightness;

        initFavoriteGuide(view);

        dpointBtn = (ImageButton) view.findViewById(R.id.webview_dPointBtn);

        webView = (WebView) view.findViewById(R.id.webview_webview);
        userIDArea = (RelativeLayout) view.findViewById(R.id.webview_userIDArea);
        userID2 = (TextView) view.findViewById(R.id.webview_userID2);
        final String userId = PreferenceHelper.getUserId(activity);
        userID2.setText(userId);

        // Tapping the ID area copies the user ID captured at view creation as plain text, then
        // confirms with a simple dialog.
        userIDArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData cb = new ClipData(
                        new ClipDescription("text_data", new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN}),
                        new ClipData.Item(userId));
                cm.setPrimaryClip(cb);

                dialog = new AlertDialog.Builder(activity);
                dialog.setMessage("コピーしました。");
                dialog.setPositiveButton("OK", null);

                dialog.create();
                dialog.show();
            }
        });

        // Any value other than VISIBLE, including INVISIBLE, hides the area completely.
        if (userIdVisibility == View.VISIBLE) {
            userIDArea.setVisibility(View.VISIBLE);
        } else {
            userIDArea.setVisibility(View.GONE);
        }

        // Hands a fixed external link to whichever app handles ACTION_VIEW; the button is made
        // visible only on the member card page.
        dpointBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("dPoint", "Start");
                Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://dpoint.jp/app/applink/toStore.html?launch=dpointcard&storeid=800026"));
                startActivity(intent);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Closes the shared spinner and clears the reference so the next page start can
                // create a new one.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }

                String title = webView.getTitle();
                if (title != null) {
                    // Titles beginning with "202", "portal" or "http" blank the action bar title
                    // instead of being shown; the same rule is repeated in onPageStarted.
                    if (title.startsWith("202") || title.startsWith("portal") || title.startsWith("http")) {
                        activity.setActionBarTitle("");
                    } else {
                        activity.setActionBarTitle(title);
                    }
                }

                // While the favorite guide overlay is visible, its own title takes priority over
                // the page title.
                if (favoriteGuideView.getVisibility() == View.VISIBLE) {
                    activity.setActionBarTitle(getString(R.string.menu_favorite));
                }

                // The point-card and fa04/fa05 pages force full brightness, and every other page
                // restores the original, so moving from a card page to any other page dims the
                // screen back.
                if (url.contains("resources/point_pre_card.html") ||
                    url.contains("resources/point_member_card.html") ||
                    url.contains("/mkot/fa04.do") ||
                    url.contains("/mkot/fa05.do")) {
                    if (windowParams.screenBrightness != 1) {
                        setScreenBrightness(1f);
                    }
                } else {
                    setScreenBrightness(WebViewFragment.originalBrightness);
                }

                // The button is only ever shown here and is never hidden again, so it stays
                // visible after the page changes.
                if (url.contains("resources/point_member_card.html")) {
                    dpointBtn.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageStarted(WebView view, final String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // Cleared at the start of every page, so the flag is true only while the
                // segment-form page is the one loading.
                segmentFormShown = false;
                // Creating the spinner only when none exists means that redirects and fast
                // navigations share one dialog instead of stacking several.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(view.getContext());
                    progressDialog.setMessage("Loading...");
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.show();
                }

                // Loading the segment form marks the segment data as not yet sent in preferences.
                if (url.startsWith("https://users.popinfo.jp/api/3.0/users/segment_form/android/")) {
                    segmentFormShown = true;
                    AppPrefs.setSegmentSent(activity, false);
                }

                String title = webView.getTitle();
                if (title != null) {
                    if (title.startsWith("202") || title.startsWith("portal") || title.startsWith("http")) {
                        activity.setActionBarTitle("");
                    } else {
                        activity.setActionBarTitle(title);
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any reported load error replaces the page with the bundled error page from the
                // app assets.
                webView.loadUrl("file:///android_asset/error.html");
            }

            // Returning true means the app handled the URL and the web view loads nothing; false
            // lets the web view load it. The checks run in order: private scheme, tel, mailto,
            // point page rewrite, wishlist guide.
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {

                Log.i("URL", url);

                // The URI host is the action name and its url parameter is the target; for example
                // a "webview" link with path "/hkey/" and a url parameter opens that target
                // internally with credentials. Unknown actions still return true, so they are
                // silently consumed.
                if (url.startsWith("norvania-private:")) {
                    Uri uri = Uri.parse(url);
                    currentUri = uri;

                    String action = uri.getHost();
                    String path = uri.getPath();
                    String uriParam = uri.getQueryParameter("url");

                    if ("couponlist".equals(action)) { /* クーポン一覧 */
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        ft.replace(R.id.content_frame, CouponListFragment.newInstance(), "CouponList");
                        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        ft.commit();
                        return true;

                    } else if ("browser".equals(action)) { /* 外部ブラウザ */
                        // Without a url parameter this returns false, which lets the web view try
                        // to load the private-scheme URL itself.
                        if (uriParam == null) {
                            return false;
                        }
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriParam));
                        startActivity(intent);
                        return true;

                    } else if ("top".equals(action)) { /* トップ */
                        activity.showFragment(TopScreenFragment.newInstance(), "Top", false);
                        return true;

                    } else if ("postscription".equals(action)) { /* 処方箋 */
                        showPictureDialog();
                        return true;
                    } else if ("qrcode".equals(action)) { /* QRコード読み取り */
                        // Uses request code 1001, so the scanner's result is handled by the same
                        // status-based branch as the picture dialog.
                        final String registryKey = uri.getQueryParameter("registrykey");

                        Intent intent = new Intent(activity, QRCaptureActivity.class);
                        intent.putExtra("registrykey", registryKey);
                        startActivityForResult(intent, 1001);
                        return true;
                    } else if ("qrcode2".equals(action)) { /* 薬QR読み取り */
                        startQrDrugActivity();
                        return true;
                    } else if ("okusuri".equals(action)) { /* おくすり画面 */
                        final FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                        final WebViewFragment webViewFragment = newInstanceForDrug(activity);
                        fragmentTransaction.replace(R.id.content_frame, webViewFragment, "WebView");
                        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                        return true;
                    } else if ("alarm".equals(action)) { /* アラーム */
                        // Saving the alarm from the URI's parameters must happen before
                        // scheduling, since scheduling reads the stored alarms.
                        AlarmHelper.saveAlarmFromUri(getActivity(), uri);
                        AlarmHelper.scheduleAlarm(getActivity());
                        return true;
                    } else if ("getalarm".equals(action)) { /* アラーム一覧取得 */
                        // Backslashes and then single quotes are escaped so that the stored JSON
                        // fits inside the single-quoted argument of getAlertJsonStr.
                        String script = String.format("javascript:getAlertJsonStr('%s');", AlarmHelper.readAlarmJson(getActivity()).replace("\\", "\\\\").replace("'", "\\'"));
                        WebViewFragment.this.webView.loadUrl(script);
                        return true;
                    } else if ("clipboard".equals(action)) { /* クリップボードコピー */
                        // The parameter is already decoded once by Uri, and copyToClipboard
                        // URL-decodes it a second time.
                        final String copyString = uri.getQueryParameter("data");
                        copyToClipboard(copyString);
                        return true;
                    } else if ("webview".equals(action)) { /* 内部ブラウザ */
                        Log.d("Companion", "url = " + url);
                        Log.d("Companion", "host = " + action);

                        // Without a target the link is consumed and nothing loads.
                        if (uriParam == null) {
                            return true;
                        }
                        // 利用者IDとトークンはアプリのサーバのページにだけ付ける
                        if (path.contains("/hkey/") && isOwnHost(uriParam)) {
                            final String uid = PreferenceHelper.getUserId(activity);
                            final String hkey = TokenFetcher.fetchToken(activity);
                            final String rdid = AppPrefs.getAdvertisingId(activity);
                            uriParam = String.format("%s%suid=%s&hkey=%s&rdid=%s", uriParam, uriParam.contains("?") ? "&" : "?", uid, hkey, rdid);
                        }

                        // The visibility of the user-ID area follows the link's own path, not the
                        // target address.
                        if (path.contains("uid")) {
                            WebViewFragment.this.userIDArea.setVisibility(View.VISIBLE);
                        } else {
                            WebViewFragment.this.userIDArea.setVisibility(View.GONE);
                        }

                        // If the package lookup fails, the target is loaded without platform and
                        // version parameters.
                        try {
                            uriParam = appendPlatformVersion(uriParam);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }

                        WebViewFragment.this.webView.loadUrl(uriParam);
                        return true;
                    } else if ("pointtop".equals(action)) { /* ポイント画面 */

                        final String pointUrl = AppPrefs.getPointMemberUrl(activity);

                        // An empty stored point URL makes the action do nothing, yet the link is
                        // still consumed.
                        if (!TextUtils.isEmpty(pointUrl)) {
                            final Uri pointUri = Uri.parse(pointUrl);
                            Intent intent = new Intent(Intent.ACTION_VIEW, pointUri);
                            startActivity(intent);
                        }

                        return true;
                    } else if ("recepttop".equals(action)) {    /* 処方箋リスト */
                        final FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                        final WebViewFragment webFragment = WebViewFragment.newInstanceForReceptOkusuri(activity);
                        fragmentTransaction.replace(R.id.content_frame, webFragment, "WebView");
                        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                        return true;
                    } else if ("getStepCount".equals(action)) { /* 歩数取得 */
                        FitnessStepCounter fitnessStepCounter = new FitnessStepCounter(getActivity());

                        // Without the fitness app the page is told -1 at once; with the app but no
                        // date parameter, nothing is reported and pendingDate stays null.
                        if (fitnessStepCounter.isFitnessAppInstalled()) {
                            pendingDate = null;

                            pendingDate = uri.getQueryParameter("date");
                            if (null != pendingDate) {
                                fetchStepCount(pendingDate);
                            }
                        } else {
                            final String script = "javascript:gotStepCount(-1);";
                            WebViewFragment.this.webView.loadUrl(script);
                        }

                        return true;
                    } else if ("terms".equals(action)) { /* 利用規約 */
                        TermsActivity.start(activity);
                        return true;
                    } else if ("startup".equals(action)) { /* ログイン画面 */
                        goToLogin();
                        return true;
                    }
                    return true;
                }

                if (url.startsWith("tel:")) {
                    // The number after the four-character "tel:" prefix is shown, and the dialer
                    // opens only when the user confirms; ACTION_DIAL fills in the number without
                    // placing the call.
                    dialog = new AlertDialog.Builder(activity);//AlertDialogを作成
                    dialog.setMessage(url.substring(4));//表示するテキストを引数とする
                    dialog.setPositiveButton(getString(R.string.tel_send), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent mIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                            startActivity(mIntent);
                        }
                    });

                    dialog.setNegativeButton(getString(R.string.tel_cancel), null);
                    dialog.create();
                    dialog.show();
                    return true;
                }

                if (url.startsWith("mailto:")) {
                    // mailto links go to an external mail app through ACTION_SENDTO instead of
                    // being loaded in the web view.
                    Intent mIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                    startActivity(mIntent);
                    return true;
                }
                Uri uri = Uri.parse(url);
                String host = uri.getHost();
                String path = uri.getPath();

                StringBuilder sb = new StringBuilder();
                //サーバからのホスト名が不定のため特定の場合
                if ("/mk/resources/point_new_top_1.html".equals(path)) {
                    for (String name : uri.getQueryParameterNames()) {
                        String value = uri.getQueryParameter(name);
                        if (name.isEmpty() || value.isEmpty()) continue;

                        String item = String.format("%s=%s", Uri.encode(name), Uri.encode(value));
                        sb.append(sb.length() > 0 ? "&" : "?");
                        sb.append(item);
                    }

                    String newUrl = String.format("%s://%s%s%s", uri.getScheme(), host, "/mk2/resources/point_new_top_1.html", sb.toString());
                    WebViewFragment.this.webView.loadUrl(newUrl);
                    return true;
                }

                // The wishlist page shows the native guide instead, unless the guide was already
                // started here or the user chose not to see it again.
                if (url.contains("mk2/resources/wishlist_for_online.html") && !favoriteStarted
                    && !AppPrefs.isFavoriteProductGuideNotAgain(activity)) {
                    showFavoriteGuide();

                    return true;
                }

                // Ordinary http and https navigation stays inside the web view.
                return false;
            }
        });

        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setSupportZoom(false);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        //WebViewのJavaScriptを許可
        webView.getSettings().setJavaScriptEnabled(true);
        //WebViewの位置情報を許可
        webView.getSettings().setGeolocationEnabled(true);
        //WebViewのlocalStorageを許可
        webView.getSettings().setDomStorageEnabled(true);

        //UAを設定
        String userAgent = webView.getSettings().getUserAgentString();
        // Requests from this web view carry the two fixed tokens after the default user agent
        // string.
        userAgent = userAgent + " mkot-1.00 mkhc-1.00";
        webView.getSettings().setUserAgentString(userAgent);
        webView.getSettings().getUserAgentString();

        // The start address gets the platform and version parameters before the first load; if the
        // lookup fails, the original address is kept.
        try {
            url = appendPlatformVersion(url);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The mixed-content setting exists only from API 21 onward, so it is applied only on those
        // versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onConsoleMessage(final String message, final int lineNumber, final String source) {
                Log.e("MyApplication", message + " -- From line " + lineNumber + " of " + source);
            }
            // JavaScriptからの位置情報要求を許可する
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin,
                                                           GeolocationPermissions.Callback callback) {
                // Grants location access to the requesting origin without asking the user, and the
                // grant is not retained for later requests.
                callback.invoke(origin, true, false);
            }
        });

        // WebView timers are shared by the whole process, so this resumes them even if they were
        // paused elsewhere.
        webView.resumeTimers();
        webView.loadUrl(url);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the shared spinner when the view goes away, so it does not outlive this page.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

        // Restores the brightness that was captured when the view was created, in case a card page
        // raised it.
        if (windowParams.screenBrightness != originalBrightness) {
            setScreenBrightness(originalBrightness);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Makes sure the action bar is shown every time this fragment starts.
        androidx.appcompat.app.ActionBar actionBar = activity.getSupportActionBar();

        if (actionBar != null) {
            actionBar.show();
        }
    }

    /**
     * Null input is ignored; otherwise the text is URL-decoded, so "a%20b+c" becomes "a b c", and
     * a decoding failure cancels the copy.
     */
    private void copyToClipboard(String copyString) {
        if (copyString == null) {
            return;
        }

        try {
            copyString = URLDecoder.decode(copyString, "UTF8");
        } catch (UnsupportedEncodingException e) {
            return;
        }

        ClipData.Item item = new ClipData.Item(copyString);
        String mimeTypes[] = {"text/plain"};

        ClipData cb = new ClipData(new ClipDescription("text_data", mimeTypes), item);
        ClipboardManager clipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setPrimaryClip(cb);
    }
}
