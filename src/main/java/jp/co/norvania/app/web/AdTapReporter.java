/*
 * Sends one ad-tap record per reportTap call as a background POST and hands the response text to
 * the callback. The tap time is stamped in Japan time on the calling thread. The short URL, time
 * and ad type then travel as String parameters to the task, which builds the request URL from
 * stored IDs and a fetched token. The task field keeps only the latest task, and cancel stops it
 * only while it is running.
 */
package jp.co.norvania.app.web;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import jp.co.norvania.app.callback.ResponseCallback;
import jp.co.norvania.app.prefs.AppPrefs;
import jp.co.norvania.app.util.HttpRequester;
import jp.co.norvania.app.util.TokenFetcher;

/**
 * タップ情報送信クラス
 *
 */
public class AdTapReporter {

    /** コンテキスト */
    private Context context;
    /** タスク */
    private AsyncTask<String, Void, String> task;
    /** コールバック */
    private ResponseCallback callback;

    /**
     * タップ情報送信クラス
     * @param context
     */
    public AdTapReporter(Context context, ResponseCallback callback) {
        this.context  = context;
        this.callback = callback;
    }

    /**
     * 実行中のタスクをキャンセル
     */
    public void cancel() {
        // A task that is still pending or already finished is not cancelled.
        if (task != null) {
            if (task.getStatus() == AsyncTask.Status.RUNNING) {
                task.cancel(true);
            }
        }
    }

    /**
     * 広告タップデータの送信
     * @param shortUrl ショートURL
     * @param isAdCoupon 広告タイプ
     */
    public void reportTap(String shortUrl, Boolean isAdCoupon) {

        // Uses the Asia/Tokyo zone whatever the device zone is. The fields go into a zero-padded
        // yyyy/MM/dd HH:mm:ss string, with MONTH incremented because Calendar counts months from
        // 0, so month index 0 becomes "01".
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));
        String tapTime =
            String.format("%04d", calendar.get(Calendar.YEAR)) +
            "/" +
            String.format("%02d", calendar.get(Calendar.MONTH) + 1) +
            "/" +
            String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH)) +
            " " +
            String.format("%02d", calendar.get(Calendar.HOUR_OF_DAY)) +
            ":" +
            String.format("%02d", calendar.get(Calendar.MINUTE)) +
            ":" +
            String.format("%02d", calendar.get(Calendar.SECOND));

        // isAdCoupon must be non-null, since it is turned into a String for execute. Each call
        // replaces the task field, so an earlier task can no longer be cancelled through it.
        task = new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                return request(params);
            }

            @Override
            protected void onPostExecute(String data) {
                deliver(data);
            }

            @Override
            protected void onCancelled() {
                // callback is called without a null check here and in deliver, so this reporter
                // needs a non-null callback.
                Log.i("SHOPAPP", "process canceled.");
                callback.onCancel();
            }

            protected String request(String... params) {

                String response = null;

                try {

                    String urlFormat  = "https://api.example/app/api/1.0/spss/tappedAds?uid=%s&hkey=%s&rdid=%s";
                    String url        = String.format(urlFormat,
                            AppPrefs.getOcpfId(context),
                            TokenFetcher.fetchToken(context),
                            AppPrefs.getAdvertisingId(context));
                    String shortUrl   = params[0];
                    String tapTime    = params[1];
                    // Restores the ad type from its String form: "true" in any letter case gives
                    // true, and anything else gives false.
                    Boolean isAdCoupon = Boolean.parseBoolean(params[2]);
                    Map<String, String> parameters = new HashMap<String, String>();
                    parameters.put("shorturl", shortUrl);
                    parameters.put("taptime", tapTime);
                    parameters.put("adtype", isAdCoupon.toString());

                    HttpRequester requester = new HttpRequester(url);

                    // If the task was cancelled before the POST, the network call is skipped.
                    if (isCancelled()) {
                        response = "CANCEL";
                    } else {
                        requester.post(parameters, 30*1000, 30*1000);
                        if (requester.getResponseStream() != null) {
                            response = requester.getResponseStream().toString();
                        }
                    }

                } catch (Exception e) {
                    // Any exception is logged and swallowed, so onResult receives null, as it also
                    // does when there is no response stream.
                    if (e.getMessage() != null) {
                        Log.e("SHOPAPP", e.getMessage());
                    }
                }
                return response;
            }

            protected void deliver(String data) {
                callback.onResult(data);
            }

        }.execute(shortUrl, tapTime, isAdCoupon.toString());
    
    }
}
