/*
 * Fetches userInst data for the current user on a background thread and passes the raw response
 * text to the callback. The URL carries the stored user id, a token from the utility TokenFetcher
 * and the advertising id. fetchUserInst queues the task on the default AsyncTask executor, and
 * cancelFetch stops it if it has not finished.
 */
package jp.co.norvania.app.web;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import jp.co.norvania.app.callback.ResponseCallback;
import jp.co.norvania.app.prefs.AppPrefs;
import jp.co.norvania.app.util.HttpRequester;
import jp.co.norvania.app.util.TokenFetcher;

public class UserInstFetcher {

    private Context context;
    private ResponseCallback listener;
    private AsyncTask<Void, Void, String> task;

    public UserInstFetcher(Context context, ResponseCallback listener) {
        this.context = context;
        this.listener = listener;
    }

    public void fetchUserInst() {
        task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return loadUserInst(params);
            }

            protected String loadUserInst(Void... params) {
                // Null reaches the listener when the request throws or returns no stream.
                String result = null;
                try {
                    String url = String.format("https://retail-service.example/mk2/api/1.0/userInst?uid=%s&hkey=%s&rdid=%s",
                            AppPrefs.getOcpfId(context),
                            TokenFetcher.fetchToken(context),
                            AppPrefs.getAdvertisingId(context));
                    HttpRequester requester = new HttpRequester(url);
                    // The check covers only a cancel made before the request starts; a later
                    // cancelFetch interrupts the thread instead.
                    if (isCancelled()) {
                        result = "CANCEL";
                    } else {
                        requester.fetch(30 * 1000, 30 * 1000);
                        if (requester.getResponseStream() != null) {
                            result = requester.getResponseStream().toString();
                        }
                    }
                } catch (Exception e) {
                    if (e.getMessage() != null) {
                        Log.e("STORE_APP", e.getMessage());
                    }
                }
                return result;
            }

            @Override
            protected void onCancelled() {
                Log.i("STORE_APP", "process canceled.");
                listener.onCancel();
            }

            @Override
            protected void onPostExecute(String s) {
                deliverResult(s);
            }

            protected void deliverResult(String json) {
                listener.onResult(json);
            }
        };

        // Uses the shared serial executor, unlike the fetchers that start their own thread, so
        // other tasks can delay it.
        task.execute();
    }

    public void cancelFetch() {
        // The task is RUNNING from the moment execute returns until it finishes, so a queued task
        // is covered too. Before the first fetchUserInst call, task is null.
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            task.cancel(true);
        }
    }
}
