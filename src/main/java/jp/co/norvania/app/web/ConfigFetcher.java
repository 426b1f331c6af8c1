/*
 * Fetches the Android configuration from the remote service on a background thread and hands the
 * raw response text to the callback. fetchConfigs builds an AsyncTask. Its background step
 * performs the HTTP request, and its main-thread steps report either the result or a cancellation
 * to the listener. The inner executor gives each task a thread of its own, and each call replaces
 * the stored task.
 */
package jp.co.norvania.app.web;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.concurrent.Executor;

import jp.co.norvania.app.callback.ResponseCallback;
import jp.co.norvania.app.util.HttpRequester;

public class ConfigFetcher {

    private Context context;
    private ResponseCallback listener;
    private AsyncTask<Void, Void, String> task;

    public ConfigFetcher(Context context, ResponseCallback listener) {
        this.context = context;
        this.listener = listener;
    }

    public void fetchConfigs() {
        task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return loadConfigs(params);
            }

            protected String loadConfigs(Void... params) {
                // Stays null when the request throws or yields no response stream, so the listener
                // then receives null.
                String result = null;
                try {
                    HttpRequester requester = new HttpRequester("https://retail-service.example/mk2/api/1.0/configs?platform=android");
                    // Cancellation is checked once, before the request is sent. A cancelled task
                    // reports through onCancelled rather than onPostExecute.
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
                // AsyncTask calls this instead of onPostExecute once the task is cancelled, so for
                // one task the listener gets either onCancel or onResult, not both.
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

        // Runs on a thread of its own rather than on the default serial executor, so this request
        // does not wait behind other AsyncTasks.
        task.executeOnExecutor(new ThreadPerTaskExecutor(), new Void[]{});
    }

    class ThreadPerTaskExecutor implements Executor {
        @Override
        public void execute(Runnable r) {
            // Starts one new, unpooled thread for each submitted task.
            new Thread(r).start();
        }
    }
}
