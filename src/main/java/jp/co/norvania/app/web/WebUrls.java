/*
 * Builds the web page addresses the app opens. Each address is a fixed or caller-supplied base
 * plus query values for the user id, advertising id, token and screen name. Every value is
 * inserted with String.format as it is, without URL encoding. Each call reads the stored values
 * afresh, so a changed id appears in the next address built.
 */
package jp.co.norvania.app.web;

import android.content.Context;

import jp.co.norvania.app.prefs.AppPrefs;
import jp.co.norvania.app.util.TokenFetcher;
import jp.co.renriza.ocpf.sdk.util.PreferenceHelper;

public class WebUrls {

    /**
     * 利用約款
     */
    public static String getTermsUrl() {
        // Needs no user data, so it takes no context.
        return "http://retail-service.example/mk2/resources/terms.html";
    }

    /**
     * ログイン
     */
    public static String getLoginUrl(Context context) {
        // Both login builders send the same two ids and differ only in the path.
        return String.format("https://retail-service.example/mkhc2/loginBL.do?ocpfId=%s&rdId=%s",
                AppPrefs.getOcpfId(context),
                AppPrefs.getAdvertisingId(context));
    }

    /**
     * ログイン
     */
    public static String getOtLoginUrl(Context context) {
        return String.format("https://retail-service.example/mkot/loginBL.do?ocpfId=%s&rdId=%s",
                AppPrefs.getOcpfId(context),
                AppPrefs.getAdvertisingId(context));
    }

    /**
     * オンライン画面～アプリホーム
     */
    public static String getOnlineAppHomeUrl(Context context, String onlineUrl) {
        // The query is appended after '?', so onlineUrl must not already carry a query string.
        return String.format("%s?uniqid=%s&rdid=%s&screen=online_apphome",
                onlineUrl,
                AppPrefs.getOcpfId(context),
                AppPrefs.getAdvertisingId(context));
    }

    /**
     * オンライン画面～アプリメニュー
     */
    public static String getOnlineAppMenuUrl(Context context, String onlineUrl) {
        return String.format("%s?uniqid=%s&rdid=%s&screen=online_appmenu",
                onlineUrl,
                AppPrefs.getOcpfId(context),
                AppPrefs.getAdvertisingId(context));
    }

    /**
     * マイページ
     */
    public static String getCustomerTopUrl(Context context) {
        // Uses the SDK's user id rather than the app's stored id, plus a token obtained when this
        // method is called.
        return String.format("https://retail-service.example/mk2/jsp/customerTopView?uid=%s&hkey=%s&rdid=%s&screen=mypage_appmypage",
                PreferenceHelper.getUserId(context),
                TokenFetcher.fetchToken(context),
                AppPrefs.getAdvertisingId(context));
    }

    /**
     * お気に入り一覧
     */
    public static String getWishlistUrl(Context context) {
        // Same query as the customer top page except for the screen value.
        return String.format("https://retail-service.example/mk2/jsp/wishlistTopView?uid=%s&hkey=%s&rdid=%s&screen=favorite_appfavorite",
                PreferenceHelper.getUserId(context),
                TokenFetcher.fetchToken(context),
                AppPrefs.getAdvertisingId(context));
    }

    /**
     * 店舗検索～アプリホーム
     */
    public static String getShopSearchAppHomeUrl(Context context, String searchUrl) {
        // As with the online builders, searchUrl must come without a query string of its own.
        return String.format("%s?uniqid=%s&rdid=%s&screen=shopsearch_apphome",
                searchUrl,
                AppPrefs.getOcpfId(context),
                AppPrefs.getAdvertisingId(context));
    }

    /**
     * 店舗検索～アプリメニュー
     */
    public static String getShopSearchAppMenuUrl(Context context, String searchUrl) {
        // Differs from the home variant only in the screen value.
        return String.format("%s?uniqid=%s&rdid=%s&screen=shopsearch_appmenu",
                searchUrl,
                AppPrefs.getOcpfId(context),
                AppPrefs.getAdvertisingId(context));
    }

}
