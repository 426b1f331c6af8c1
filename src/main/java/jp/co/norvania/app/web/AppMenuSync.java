/*
 * Runs one TaskDispatcher query for the "mstAppMenus" entity, typed as MstAppMenusData, and relays
 * its result to the callback.
 */
package jp.co.norvania.app.web;

import android.content.Context;

import jp.co.norvania.app.data.MstAppMenusData;
import jp.co.norvania.app.callback.ResponseCallback;
import jp.co.renriza.ocpf.sdk.task.TaskDispatcher;
import jp.co.renriza.ocpf.sdk.task.TaskDispatcher.QueryListener;

public class AppMenuSync {

    private Context context;
    private ResponseCallback callback;

    public AppMenuSync(Context context, ResponseCallback callback) {
        this.context  = context;
        this.callback = callback;
    }

    public void requestMenus() {

        TaskDispatcher dispatcher = new TaskDispatcher();

        dispatcher.startQuery(
            context,
            MstAppMenusData.class,
            "mstAppMenus",
            new QueryListener() {
                @Override
                public void onQueryResult(Object entity, Object response, String error) {
                    if (callback != null) {
                        // The result is dropped when no callback was given. The listener's
                        // arguments keep their order, so its response object lands in the
                        // callback's second parameter (named error) and its error string in the
                        // third (named status).
                        callback.onResponse(entity, response, error);
                    }
                }
            });
    }
}
