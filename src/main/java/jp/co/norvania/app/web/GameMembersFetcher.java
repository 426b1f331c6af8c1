/*
 * Fetches game-member data for the current user on a background thread and returns the raw
 * response text to the callback. The request URL carries the stored user id, a token from the
 * utility TokenFetcher, and the advertising id. fetchGameMembers starts the task on a thread of
 * its own. cancelFetch may stop it while it runs, and the listener then gets onCancel instead of
 * onResult.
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

public class GameMembersFetcher {

    private Context context;
    private ResponseCallback listener;
    private AsyncTask<Void, Void, String> task;

    public GameMembersFetcher(Context context, ResponseCallback listener) {
        this.context = context;
        this.listener = listener;
    }

    public void fetchGameMembers() {
        task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return loadGameMembers(params);
            }

            protected String loadGameMembers(Void... params) {
                String result = null;
                try {
                    // The three values are read on the worker thread, so the token lookup also
                    // runs off the main thread. They are inserted as they are, without URL
                    // encoding.
                    String url = String.format("https://retail-service.example/mk2/api/1.0/gameMembers?uid=%s&hkey=%s&rdid=%s",
                            AppPrefs.getOcpfId(context),
                            TokenFetcher.fetchToken(context),
                            AppPrefs.getAdvertisingId(context));
                    HttpRequester requester = new HttpRequester(url);
                    // Only a cancel that arrives before this point skips the request. Once the
                    // task is cancelled, onCancelled runs instead of onPostExecute, whatever this
                    // method returns.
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

        // Each call gets a fresh thread, so several fetches can run at once, and the field keeps
        // only the latest task.
        task.executeOnExecutor(new ThreadPerTaskExecutor(), new Void[]{});
    }

    public void cancelFetch() {
        // executeOnExecutor sets the status to RUNNING before returning, so every unfinished task
        // is cancelled. A finished task is left alone, and before the first fetch the field is
        // null.
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            // Passing true interrupts the worker thread if it is blocked in the request.
            task.cancel(true);
        }
    }

    class ThreadPerTaskExecutor implements Executor {
        @Override
        public void execute(Runnable r) {
            new Thread(r).start();
        }
    }
}
