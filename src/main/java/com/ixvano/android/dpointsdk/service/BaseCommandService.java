/*
 * Queues every start command on one named worker thread, so commands never overlap and run in the
 * order they arrive. After each command the worker posts a stop check to the main thread. There
 * the subclass's canStop decides, and stopSelf is called with the newest start id. Subclasses turn
 * the Intent into a Bundle, run the command, and report results through IntentBroadcaster.
 */
package com.ixvano.android.dpointsdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * A started service that hands each start command, turned into a Bundle, to one worker thread,
 * one command at a time, and stops itself after a command only when the subclass allows it.
 */
public abstract class BaseCommandService extends Service {
    /** The extras of the broadcasts: the result code, and the count where one is sent. */
    public static final String EXTRA_RESULT_CODE = "com.ixvano.android.dpointsdk.extra.RESULT_CODE";
    public static final String EXTRA_COUNT = "com.ixvano.android.dpointsdk.extra.COUNT";

    /** Runs the download tasks of the commands; tasks of one command run side by side. */
    static final Executor TASK_EXECUTOR = Executors.newCachedThreadPool();

    private final ExecutorService worker;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Written and read only on the main thread, in onStartCommand and in the posted stop check.
     */
    private int lastStartId;

    BaseCommandService(String name) {
        worker = Executors.newSingleThreadExecutor(r -> new Thread(r, name));
    }

    /** Copies what the command needs out of its start Intent (on the main thread). */
    abstract Bundle extractExtras(Intent intent);

    /** Runs one command on the worker thread. */
    abstract void onHandleCommand(Bundle data);

    /** @return true when a stop is allowed now */
    abstract boolean canStop();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        lastStartId = startId;
        // The extras are read here on the main thread, before the worker runs; a null Intent gives
        // the command null data.
        final Bundle data = intent == null ? null : extractExtras(intent);
        worker.execute(() -> {
            onHandleCommand(data);
            // The stop check is posted only once the command has returned, so it never runs during
            // it.
            mainHandler.post(this::stopIfAllowed);
        });
        return START_NOT_STICKY;
    }

    private void stopIfAllowed() {
        if (canStop()) {
            // stopSelf with an id stops the service only when that id is the newest start, so a
            // command that arrived in the meantime keeps it running.
            stopSelf(lastStartId);
        }
    }

    @Override
    public void onDestroy() {
        // shutdown rejects new commands, but a command already queued or running still finishes.
        worker.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Sends the service's result broadcasts: the action with the result code and, when given, a
     * count.
     */
    class IntentBroadcaster {
        private final String action;

        IntentBroadcaster(String action) {
            this.action = action;
        }

        void send(int resultCode) {
            sendBroadcast(new Intent(action).putExtra(EXTRA_RESULT_CODE, resultCode));
        }

        void send(int resultCode, int count) {
            sendBroadcast(new Intent(action).putExtra(EXTRA_RESULT_CODE, resultCode)
                    .putExtra(EXTRA_COUNT, count));
        }
    }
}
