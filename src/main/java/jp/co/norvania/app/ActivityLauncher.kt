/*
 * Builds an authenticated page URL and starts an activity for result with it. Both public
 * functions gather the user id, a freshly fetched token and the advertising id and pass them to
 * UrlBuilder. They then hand the resulting string to the private launch, which puts it in the
 * intent and calls startActivityForResult, so the answer comes back in the caller's
 * onActivityResult under the given request code.
 */
package jp.co.norvania.app

import android.app.Activity
import android.content.Intent
import jp.co.norvania.app.prefs.AppPrefs
import jp.co.norvania.app.url.UrlBuilder
import jp.co.norvania.app.util.TokenFetcher
import jp.co.renriza.ocpf.sdk.util.PreferenceHelper

/**
 * Opens a member web page screen (e.g. BaseMemberRegisterWebViewActivity) for result, with the
 * page URL under the extra "URL". The URL carries uid, hkey, rdid and from, like the skip button
 * of BarcodeCaptureActivity builds it.
 */
fun launchWithUrl(activity: Activity, cls: Class<*>, path: String, requestCode: Int, from: String) {
    val url = UrlBuilder.buildUrl(path, PreferenceHelper.getUserId(activity), TokenFetcher.fetchToken(activity),
            AppPrefs.getAdvertisingId(activity), from, true, true)
    launch(activity, cls, url, requestCode)
}

/**
 * Same as launchWithUrl, with the scanned card number added as the query parameter barcode.
 */
fun launchWithBarcode(activity: Activity, cls: Class<*>, path: String, requestCode: Int, from: String, barcode: String) {
    val url = UrlBuilder.instance.buildMk2Url(path, PreferenceHelper.getUserId(activity), TokenFetcher.fetchToken(activity),
            AppPrefs.getAdvertisingId(activity), from, barcode, true, true)
    launch(activity, cls, url, requestCode)
}

/**
 * Private, so every launch goes through one of the two URL builders above.
 */
private fun launch(activity: Activity, cls: Class<*>, url: String, requestCode: Int) {
    val intent = Intent(activity, cls)
    intent.putExtra("URL", url)
    activity.startActivityForResult(intent, requestCode)
}
