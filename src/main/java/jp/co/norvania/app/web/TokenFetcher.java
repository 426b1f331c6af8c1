/*
 * Requests a token for the current user from the remote service on a background thread and passes
 * the raw response text to the callback. The query uses the stored user id, with the SDK's auth
 * token as the key. The task runs through plain execute, and cancelFetch can stop it before it
 * finishes.
 */
package jp.co.norvania.app.web;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import jp.co.norvania.app.callback.ResponseCallback;
import jp.co.norvania.app.prefs.AppPrefs;
import jp.co.norvania.app.util.HttpRequester;
import jp.co.renriza.ocpf.sdk.util.PreferenceHelper;

public class TokenFetcher {

    private Context context;
    private ResponseCallback listener;
    private AsyncTask<Void, Void, String> task;

    public TokenFetcher(Context context, ResponseCallback listener) {
        this.context = context;
        this.listener = listener;
    }

    public void fetchToken() {
        task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return loadToken(params);
            }

            protected String loadToken(Void... params) {
                String result = null;
                try {
                    // Unlike the member fetchers, this request sends the SDK auth token rather
                    // than the utility token, and no advertising id. Both values are inserted
                    // unencoded.
                    String url = String.format("https://retail-service.example/mk2/api/1.0/token?uid=%s&key=%s",
                            AppPrefs.getOcpfId(context),
                            PreferenceHelper.getAuthToken(context));
                    HttpRequester requester = new HttpRequester(url);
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
                // Called instead of onPostExecute for a cancelled task, so the listener hears
                // onCancel rather than onResult.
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

        // Plain execute queues this task on the default serial executor, so it may wait behind
        // other AsyncTasks of the app.
        task.execute();
    }

    public void cancelFetch() {
        // The status becomes RUNNING as soon as execute returns, even while the task is queued, so
        // any unfinished task is cancelled and a finished one is left alone.
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            task.cancel(true);
        }
    }
}
