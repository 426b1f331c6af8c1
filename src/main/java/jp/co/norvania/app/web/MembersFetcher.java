/*
 * Fetches member data, with card display requested, for the current user on a background thread
 * and hands the raw response text to the callback. The URL is built from the stored user id, a
 * token from the utility TokenFetcher and the advertising id. The task runs on a thread of its
 * own, and the class offers no way to cancel it.
 */
package jp.co.norvania.app.web;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.concurrent.Executor;

import jp.co.norvania.app.callback.ResponseCallback;
import jp.co.norvania.app.prefs.AppPrefs;
import jp.co.norvania.app.util.HttpRequester;
import jp.co.norvania.app.util.TokenFetcher;

public class MembersFetcher {

    private Context context;
    private ResponseCallback listener;
    private AsyncTask<Void, Void, String> task;

    public MembersFetcher(Context context, ResponseCallback listener) {
        this.context = context;
        this.listener = listener;
    }

    public void fetchMembers() {
        task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return loadMembers(params);
            }

            protected String loadMembers(Void... params) {
                // Null is delivered when the request throws or returns no stream; the exception
                // message, if any, is only logged.
                String result = null;
                try {
                    // isCardDisp=true is fixed in the query. The other three values are inserted
                    // without URL encoding.
                    String url = String.format("https://retail-service.example/mk2/api/1.0/members?uid=%s&hkey=%s&rdid=%s&isCardDisp=true",
                            AppPrefs.getOcpfId(context),
                            TokenFetcher.fetchToken(context),
                            AppPrefs.getAdvertisingId(context));
                    HttpRequester requester = new HttpRequester(url);
                    if (isCancelled()) {
                        result = "CANCEL";
                    } else {
                        // A blocking call, allowed here because loadMembers runs in doInBackground
                        // on the worker thread.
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

        // The custom executor starts a new thread, so this fetch never queues behind other
        // AsyncTasks.
        task.executeOnExecutor(new ThreadPerTaskExecutor(), new Void[]{});
    }

    class ThreadPerTaskExecutor implements Executor {
        @Override
        public void execute(Runnable r) {
            new Thread(r).start();
        }
    }
}
