/*
 * Starts create, query and send tasks and relays their results to listeners supplied by the
 * caller. Each start method stores its listener, creates a task with this dispatcher as the task's
 * callback, and executes it with arguments in the order that task's prepare expects. When a task
 * finishes, the matching callback method forwards the success data, error data and status to the
 * stored listener.
 */
package jp.co.renriza.ocpf.sdk.task;

import android.content.Context;

/**
 * Implements all three task callbacks, so one instance can act as the callback for every task it
 * starts.
 */
public class TaskDispatcher implements CreateTask.CreateCallback, QueryTask.QueryCallback, UpdateTask.UpdateCallback {

    public interface CreateListener {
        public void onCreateResult(
                Object      result,
                Object      errorData,
                String      status);
    }

    public interface QueryListener {
        public void onQueryResult(
                Object      result,
                Object      errorData,
                String      status);
    }

    public interface SendListener {
        public void onSendResult(
                Object      result,
                Object      errorData,
                String      status);
    }


    public CreateTask startCreate(Context           context,
                                  Class<?>          successResultClass,
                                  String            resourceUrl,
                                  Object            requestObj,
                                  CreateListener listener) {
        // Only one create listener is kept per dispatcher: starting a second create before the
        // first finishes sends the first task's result to the newer listener.
        this.createListener = listener;
        CreateTask task = new CreateTask(this);
        // Argument order must match CreateTask.prepare: context, success class, resource URL,
        // request object. execute is an AsyncTask call and must be made on the UI thread.
        task.execute(
                context,
                successResultClass,
                resourceUrl,
                requestObj);
        // The returned task can be stopped through cancelTask.
        return task;
    }


    public QueryTask startQuery(
                                  Context           context,
                                  Class<?>          successResultClass,
                                  String            resourceUrl,
                                  QueryListener listener) {
        // Replaces any earlier query listener, as with creates.
        this.queryListener = listener;
        QueryTask task = new QueryTask(this);
        // Only three arguments are passed; QueryTask.prepare reads indexes 0 to 2.
        task.execute(
                context,
                successResultClass,
                resourceUrl);
        return task;
    }


    public UpdateTask startSend(Context           context,
                                Class<?>          successResultClass,
                                String            resourceUrl,
                                Object            requestObj,
                                SendListener listener) {
        this.sendListener = listener;
        UpdateTask task = new UpdateTask(this);
        // Arguments are passed in the same order as for a create.
        task.execute(
                context,
                successResultClass,
                resourceUrl,
                requestObj);
        return task;
    }

    @Override
    public void onCreateResult(Object successData, Object errorData, String status) {
        // With a null listener the result is ignored.
        if (createListener != null) {
            createListener.onCreateResult(successData, errorData, status);
        }
    }

    @Override
    public void onQueryResult(Object successData, Object errorData, String status) {
        if (queryListener != null) {
            queryListener.onQueryResult(successData, errorData, status);
        }
    }

    /**
     * Overrides the update task's callback and forwards its result to the send listener.
     */
    @Override
    public void onResult(Object successData, Object errorData, String status) {
        if (sendListener != null) {
            sendListener.onSendResult(successData, errorData, status);
        }
    }

    /**
     * Package-private, overwritten by each start call and read when the matching task finishes.
     */
    CreateListener createListener;
    QueryListener queryListener;
    SendListener sendListener;
}
