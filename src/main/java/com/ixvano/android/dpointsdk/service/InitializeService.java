/*
 * Runs the SDK initialization command: it checks the two config URLs from the intent extras,
 * downloads a common and a local store config in parallel, saves them, fetches a newer store
 * resource when the local config advertises one, and broadcasts INITIALIZE_FINISHED with a result
 * code. Card-design GIF downloads follow, and ANIM_DOWNLOADED is broadcast with the task count.
 * The background tasks write their HTTP status and parsed config straight into this service's
 * fields and count down CountDownLatch instances, which the command thread awaits with timeouts.
 * mState tracks the phase, so canStop refuses to stop during config download and suppresses the
 * GIF broadcast when a stop comes mid-download.
 */
package com.ixvano.android.dpointsdk.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixvano.android.dpointsdk.data.MemberInfo;
import com.ixvano.android.dpointsdk.data.DataDownloader;
import com.ixvano.android.dpointsdk.data.CardDesignManager;
import com.ixvano.android.dpointsdk.datamodel.CardDesignPreferenceData;
import com.ixvano.android.dpointsdk.datamodel.StoreData;
import com.ixvano.android.dpointsdk.datamodel.StoreResourceData;
import com.ixvano.android.dpointsdk.init.CardDesignInitializer;
import com.ixvano.android.dpointsdk.log.AppLog;
import com.ixvano.android.dpointsdk.network.NetworkChecker;
import com.ixvano.android.dpointsdk.result.ResultCode;
import com.ixvano.android.dpointsdk.task.FileDownloadTask;
import com.ixvano.android.dpointsdk.task.GifDownloadTask;
import com.ixvano.android.dpointsdk.task.ResourceDownloadTask;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 *  SDK初期化のダウンロードを実行する
 */
public class InitializeService extends BaseCommandService {
    private static final String TAG = InitializeService.class.getSimpleName();
    /**
     * Keys are the class simple name plus a suffix, e.g. InitializeService_001 for the
     * common-config URL; extractExtras copies all three into the command bundle.
     */
    public static final String EXTRA_COMMON_URL = TAG + "_001";
    public static final String EXTRA_LOCAL_URL = TAG + "_002";
    public static final String EXTRA_PENDING_CARD_DESIGN = TAG + "_003";
    /**
     * Set by the download tasks only on HTTP 200 with non-null parsed data; null means missing or
     * invalid for the current command.
     */
    private StoreData commonConfig;
    /**
     * Created in onHandleCommand once the URLs are valid; most helpers dereference it, so they
     * must run after that point.
     */
    private MemberInfo preferenceStore;
    private StoreData localConfig;
    /**
     * -1 means no response was recorded (no network, timeout or unfinished task); it never matches
     * 200 or 404 in sendInitializeResult.
     */
    private int commonResponseCode = -1;
    private int localResponseCode = -1;
    /**
     * サービスの状態
     */
    private enum ServiceState {
        STOPPED,
        DOWNLOADING_CONFIG,
        DOWNLOADING_GIF,
        DOWNLOADING_GIF_WITH_NO_CALLBACK,
    }

    /**
     * Written by the command flow and by canStop; DOWNLOADING_GIF_WITH_NO_CALLBACK is only ever
     * set by canStop and makes sendAnimDownloadedBroadcast skip its broadcast.
     */
    private ServiceState mState = ServiceState.STOPPED;
    /**
     * Card design ID to migrate after GIF designs are saved; null or empty means no migration.
     */
    private String pendingCardDesignId;

    public InitializeService() {
        super(InitializeService.class.getSimpleName());
    }

    /**
     * Returns null when the config has no resource data, the resource data reports invalid, or the
     * Android last-modified string is empty or unparseable; downloadResourceIfNewer treats all of
     * these alike.
     */
    private Date getResourceModifiedDate(final StoreData data) {
        if (data.getStoreResourceData() == null) {
            return null;
        }

        if (!data.getStoreResourceData().isValid()) {
            return null;
        }

        final String dateStr = data.getStoreResourceData().getStoreResourceOSInfo().
                getAndroidResource().getLastModifiedDate();
        return parseModifiedDate(dateStr);
    }

    private Date parseModifiedDate(final String modifiedDate) {
        if (TextUtils.isEmpty(modifiedDate)) {
            return null;
        }

        // The pattern needs hours and minutes, so a string holding only the date part fails to
        // parse and yields null; a new formatter per call means no SimpleDateFormat instance is
        // shared between threads.
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.JAPAN);
        try {
            return format.parse(modifiedDate);
        } catch (final ParseException ignored) {
            return null;
        }
    }

    private void sendAnimDownloadedBroadcast(final int gifFileCount) {
        // Only DOWNLOADING_GIF broadcasts; if canStop switched the state to the no-callback value,
        // the result is only logged. Either way the state ends as STOPPED.
        if (mState == ServiceState.DOWNLOADING_GIF) {
            // GIFアニメーションのダウンロード完了を通知
            new IntentBroadcaster("com.ixvano.android.dpointsdk.action.ANIM_DOWNLOADED")
                    .send(ResultCode.NORMAL.getCode(), gifFileCount);
        } else {
            AppLog.debug(TAG, "stopped download GIF Animation and no callback");
        }
        mState = ServiceState.STOPPED;
    }

    private void notifyInitializeFinished(ResultCode resultCode) {
        // Downloaded files are removed before every result broadcast, success or failure; a failed
        // delete is only logged and does not change the result code.
        if(!deleteDownloadedFiles()){
            AppLog.warn(TAG,"failed to delete file");
        }
        new IntentBroadcaster("com.ixvano.android.dpointsdk.action.INITIALIZE_FINISHED").send(resultCode.getCode());
        // NORMAL moves the state to DOWNLOADING_GIF and errors set STOPPED, though onHandleCommand
        // still calls runGifFileDownload after any result from runStoreDownload.
        mState = resultCode == ResultCode.NORMAL ? ServiceState.DOWNLOADING_GIF : ServiceState.STOPPED;
    }

    private void runStoreDownload(String commonUrl, final String localUrl) {
        AppLog.enter(TAG, "runStoreDownload:");
        // Cleared so the configs and response codes of an earlier command are not saved or checked
        // again.
        commonConfig = null;
        localConfig = null;
        commonResponseCode = -1;
        localResponseCode = -1;

        final boolean networkAvailable = new NetworkChecker().isNetworkAvailable(getApplicationContext());

        // Without a network both codes stay -1, so a first run ends as ERROR_FIRST_AND_NO_NETWORK
        // and a later run ends NORMAL unless the selected store is unavailable.
        if (!networkAvailable) {
            // ネットワークが無いなら即処理するためにローカルファイルの解析を行わない
            sendInitializeResult();
            AppLog.exitWithError(TAG, "runStoreDownload:no download:");
            return;
        }

        // One count per config task; each task counts down from its onResult or onConnected
        // callback, and a task whose service reference was cleared does not count down.
        final CountDownLatch latch = new CountDownLatch(2);
        AppLog.info(TAG,"commonUrl:"+commonUrl+" localUrl:"+localUrl);
        startCommonDownload(commonUrl, latch);
        startLocalDownload(localUrl, latch);

        try {
            // Saving, the resource check and the result run only if the latch reaches zero within
            // 10 seconds; on timeout nothing is saved and ERROR_TIMEOUT_OF_WORKER_THREAD is
            // broadcast.
            if (latch.await(10000, TimeUnit.MILLISECONDS)) {
                saveDownloadData();
                downloadResourceIfNewer();
                sendInitializeResult();
            } else {
                AppLog.error(TAG, "runStoreDownload: timeout");
                notifyInitializeFinished(ResultCode.ERROR_TIMEOUT_OF_WORKER_THREAD);
            }
        } catch (InterruptedException e) {
            AppLog.debug(TAG, "runStoreDownload: waiting failed", e);
            notifyInitializeFinished(ResultCode.ERROR_TIMEOUT_OF_WORKER_THREAD);
        }
        AppLog.exit(TAG, "runStoreDownload:");
    }

    private void startCommonDownload(String commonUrl, final CountDownLatch latch) {
        // Runs on TASK_EXECUTOR, off the command thread that waits on the latch.
        final CommonConfigTask task =
                new CommonConfigTask(getApplicationContext(), commonUrl, this, latch);
        task.executeOnExecutor(TASK_EXECUTOR);
    }

    private void saveCardDesigns(List<GifDownloadTask> fileLoadTasks) {
        // Every task's design data is collected, whether its download finished or timed out, then
        // merged with the stored designs by CardDesignManager before saving.
        final List<CardDesignPreferenceData> designs = new LinkedList<>();
        for (final GifDownloadTask task : fileLoadTasks) {
            designs.add(task.getCardDesignData());
        }

        preferenceStore.saveCardDesigns(this,
                new CardDesignManager(preferenceStore).mergeCardDesigns(designs));

        // Migration runs after saving, on a CardDesignManager built from the same preferenceStore.
        migrateCardDesign();
    }

    private void startLocalDownload(String localUrl, final CountDownLatch latch) {
        LocalConfigTask loadLocalConfigTask =
                new LocalConfigTask(getApplicationContext(), localUrl, this, latch);
        loadLocalConfigTask.executeOnExecutor(TASK_EXECUTOR);
    }

    private void downloadResourceIfNewer() {
        // Nothing to compare when the local config was missing or invalid.
        if (localConfig == null) {
            return;
        }

        final Date localModified = getResourceModifiedDate(localConfig);
        // No usable resource date: DataDownloader runs, the saved store resource is cleared, and
        // no resource task starts.
        if (localModified == null) {
            final DataDownloader dataDownloader = new DataDownloader(preferenceStore, this);
            dataDownloader.execute();
            preferenceStore.clearStoreResource();
            return;
        }

        // Example: a null saved date (never saved or unparseable) always downloads; a local date
        // equal to the saved one skips, because the check is <=.
        final Date savedModified = parseModifiedDate(preferenceStore.getResourceLastModifiedDate());
        // 既存の日付より後ではない場合、ダウンロードを実施しない
        if (savedModified != null && localModified.getTime() <= savedModified.getTime()) {
            return;
        }

        // Waits up to 5 seconds; the await result is ignored, so on timeout initialization
        // continues while the task may still be running.
        final CountDownLatch latch = new CountDownLatch(1);
        final StoreResourceTask task = new StoreResourceTask(this,
                localConfig.getStoreResourceData().getStoreResourceOSInfo().getAndroidResource(),
                latch);
        task.executeOnExecutor(TASK_EXECUTOR);

        try {
            latch.await(5000, TimeUnit.MILLISECONDS);
        } catch (final InterruptedException ignored) {
            AppLog.error(TAG, "runStoreDownload: timeout");
        }
    }

    private void runGifFileDownload() {
        // Set before the tasks are built so canStop can switch it to the no-callback state during
        // the wait.
        mState = ServiceState.DOWNLOADING_GIF;
        final CardDesignManager cardDesignManager = new CardDesignManager(preferenceStore);
        List<GifDownloadTask> fileLoadTasks = cardDesignManager.createDownloadTasks(this);
        // With no tasks, the merge of an empty list and the migration still run, and
        // ANIM_DOWNLOADED reports 0.
        if (fileLoadTasks.isEmpty()) {
            saveCardDesigns(fileLoadTasks);
            sendAnimDownloadedBroadcast(0);
            AppLog.debug(TAG, "runGifFileDownload no download file");
            return;
        }
        // Waits 5 seconds per task, e.g. 3 tasks allow 15 seconds in total; a timeout or interrupt
        // still goes on to saving and broadcasting.
        final CountDownLatch latch = new CountDownLatch(fileLoadTasks.size());

        for (final GifDownloadTask task : fileLoadTasks) {
            task.setListener(new GifDownloadTask.GifDownloadListener() {
                
                @Override
                public void onFinished() {
                    // Counts down per finished task; whether each download succeeded is not
                    // checked here.
                    latch.countDown();
                    AppLog.debug(TAG,"runGifFileDownload download finish rest:"+latch.getCount());
                }
            });
            AppLog.debug(TAG,"runGifFileDownload start download"+task.getCardDesignData().getUrl());
            task.executeOnExecutor(TASK_EXECUTOR);
        }

        try {
            latch.await(fileLoadTasks.size() * 5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            AppLog.debug(TAG,"runGifFileDownload: waiting failed",e);
        }

        saveCardDesigns(fileLoadTasks);

        // Reports the number of tasks started, not the number that finished.
        sendAnimDownloadedBroadcast(fileLoadTasks.size());
    }

    private void saveDownloadData() {
        AppLog.enter(TAG, "saveDownloadData:");
        // A first run saves only when both configs are present, through the two-argument overload
        // with false; later runs save whichever config is present on its own.
        if (isFirstInitialize()) {
            if (commonConfig != null && localConfig != null) {
                preferenceStore.saveStoreData(commonConfig, false);
                preferenceStore.saveStoreData(localConfig, false);
            } else {
                AppLog.error(TAG, "saveDownloadData:failed to save download data with data invalidation");
            }
        } else {
            if (commonConfig != null) {
                preferenceStore.saveStoreData(commonConfig);
            } else {
                AppLog.error(TAG, "saveDownloadData:common data file is invalid");
            }

            if (localConfig != null) {
                preferenceStore.saveStoreData(localConfig);
            } else {
                AppLog.error(TAG, "saveDownloadData:local data file is invalid");
            }

        }
        AppLog.exit(TAG, "saveDownloadData:");
    }

    private void sendInitializeResult() {
        AppLog.enter(TAG, "sendInitializeResult:");
        // A local 404 is checked before anything else and is reported as an invalid parameter on
        // first and later runs alike.
        if (localResponseCode == HttpURLConnection.HTTP_NOT_FOUND) {
            AppLog.error(TAG, "sendInitializeResult: 404 response");
            notifyInitializeFinished(ResultCode.ERROR_PARAM_INVALID);
            AppLog.exitWithError(TAG, "sendInitializeResult: 404 error");
            return;
        }
        if (isFirstInitialize()) {
            // Both servers answered 200 yet this still counts as a first run: a missing local
            // config is checked before a missing common one, and if both exist the case is
            // reported as a worker-thread timeout.
            if(localResponseCode == HttpURLConnection.HTTP_OK
                    && commonResponseCode == HttpURLConnection.HTTP_OK){
                // 初回起動時に起動ファイルがなければエラーにする
                if (localConfig == null) {
                    AppLog.error(TAG, "sendInitializeResult local config file is invalid");
                    notifyInitializeFinished(ResultCode.ERROR_LOCAL_FILE_ERROR);
                    AppLog.exitWithError(TAG, "sendInitializeResult: ERROR_LOCAL_FILE_ERROR");
                    return;
                }
                // 初回起動かつ共通ファイルがない場合、エラーにする
                if (commonConfig == null) {
                    AppLog.error(TAG, "sendInitializeResult common config file is invalid");
                    notifyInitializeFinished(ResultCode.ERROR_COMMON_FILE_ERROR);
                    AppLog.exitWithError(TAG, "sendInitializeResult: ERROR_COMMON_FILE_ERROR");
                    return;
                }

                AppLog.error(TAG, "sendInitializeResult: file access timeout error");
                notifyInitializeFinished(ResultCode.ERROR_TIMEOUT_OF_WORKER_THREAD);
                AppLog.exitWithError(TAG, "sendInitializeResult: ERROR_TIMEOUT_OF_WORKER_THREAD");
                return;
            }
            // 通信環境が悪い場合や、通信エラーの場合
            preferenceStore = new MemberInfo(getApplicationContext());
            // Reached on a first run when either code is not 200, including -1 from no network or
            // an unfinished task; preferenceStore is rebuilt before the result is sent.
            AppLog.error(TAG, "sendInitializeResult: network error local:" + localResponseCode + " common:" + commonResponseCode);
            notifyInitializeFinished(ResultCode.ERROR_FIRST_AND_NO_NETWORK);
            AppLog.exitWithError(TAG, "sendInitializeResult: ERROR_FIRST_AND_NO_NETWORK");
            return;
        }
        // preferenceStore is refreshed, then a new MemberInfo is read to check whether the
        // selected store is still available.
        if (preferenceStore != null) {
            preferenceStore.refresh();
        }
        final MemberInfo info = new MemberInfo(getApplicationContext());
        if (info.isSelectedStoreUnavailable()) {
            AppLog.error(TAG, "sendInitializeResult: ERROR_STORE_NOT_AVAILABLE");
            notifyInitializeFinished(ResultCode.ERROR_STORE_NOT_AVAILABLE);
            AppLog.exitWithError(TAG, "sendInitializeResult: selected store is not available");
            return;
        }
        AppLog.debug(TAG, "sendInitializeResult: NORMAL");
        notifyInitializeFinished(ResultCode.NORMAL);
        AppLog.exit(TAG, "sendInitializeResult");
    }

    /**
     * 初回実行かどうかの判定
     * @return 初回起動として扱う場合はtrue
     */
    private boolean isFirstInitialize() {
        // Reads preferenceStore, so it must not run before onHandleCommand sets it.
        return !preferenceStore.isInitialized();
    }

    private boolean deleteDownloadedFiles() {
        // Uses a new MemberInfo, so it does not depend on preferenceStore having been set.
        return new MemberInfo(getApplicationContext()).deleteDownloadedFiles(this);
    }

    private static class CommonConfigTask extends FileDownloadTask {
        /**
         * A weak reference keeps the task from holding the service strongly; if it is cleared, the
         * callbacks record nothing and do not count down the latch.
         */
        private final WeakReference<InitializeService> serviceRef;
        private final CountDownLatch latch;

        private CommonConfigTask(final Context context, String url, final InitializeService service, final CountDownLatch latch) {
            super(context, url);
            this.serviceRef = new WeakReference<>(service);
            this.latch = latch;
        }

        @Override
        protected void onResult(final int responseCode) {
            super.onResult(responseCode);
            final InitializeService service = serviceRef != null ? serviceRef.get() : null;

            if (service == null) {
                AppLog.error(TAG, "downloadCommonConfigFile failed because service removed");
                return;
            }

            // Records the inherited httpStatus field, not the responseCode argument, then counts
            // down.
            service.commonResponseCode = httpStatus;

            latch.countDown();
        }

        @Override
        protected void onConnected(final HttpURLConnection connection) {
            super.onConnected(connection);
            final InitializeService service = serviceRef != null ? serviceRef.get() : null;

            if (service == null) {
                AppLog.error(TAG, "downloadCommonConfigFile failed because service removed");
                return;
            }

            service.commonResponseCode = httpStatus;
            // Only a 200 with parsed storeData sets commonConfig; otherwise it stays null, which
            // sendInitializeResult and saveDownloadData treat as an invalid common file.
            if (httpStatus != HttpURLConnection.HTTP_OK
                    || storeData == null) {
                AppLog.error(TAG, "downloadCommonConfigFile failed resultCode:" + httpStatus);
            } else {
                service.commonConfig = storeData;
            }

            latch.countDown();
        }
    }

    private static class StoreResourceTask extends ResourceDownloadTask {
        private final CountDownLatch latch;

        StoreResourceTask(final Context context, final StoreResourceData resourceData,
                          final CountDownLatch latch) {
            super(context, resourceData);
            this.latch = latch;
        }

        @Override
        protected Void downloadInBackground(final Void... params) {
            // Counts down after the download work returns on the background thread; if that work
            // throws, no countdown happens and the 5-second wait runs out.
            super.downloadInBackground(params);
            latch.countDown();
            return null;
        }
    }

    private static class LocalConfigTask extends FileDownloadTask {
        private final CountDownLatch latch;
        private final WeakReference<InitializeService> serviceRef;

        private LocalConfigTask(final Context context, final String url,
                                final InitializeService service, final CountDownLatch latch) {
            super(context, url);
            this.latch = latch;
            this.serviceRef = new WeakReference<>(service);
        }

        @Override
        protected void onResult(final int responseCode) {
            super.onResult(responseCode);
            final InitializeService service = serviceRef != null ? serviceRef.get() : null;

            if (service == null) {
                AppLog.error(TAG, "downloadLocalConfigFile: service was removed");
                return;
            }

            // Mirrors CommonConfigTask for the local fields; localResponseCode drives the 404
            // check in sendInitializeResult.
            service.localResponseCode = httpStatus;
            latch.countDown();

        }

        @Override
        protected void onConnected(final HttpURLConnection connection) {
            super.onConnected(connection);
            final InitializeService service = serviceRef != null ? serviceRef.get() : null;

            if (service == null) {
                AppLog.error(TAG, "downloadLocalConfigFile: service was removed");
                return;
            }

            service.localResponseCode = httpStatus;
            if (httpStatus != HttpURLConnection.HTTP_OK
                    || storeData == null) {
                AppLog.error(TAG, "downloadLocalConfigFile: failed responseCode:" + httpStatus);
            } else {
                service.localConfig = storeData;
            }

            latch.countDown();
        }
    }

    @Override
    Bundle extractExtras(Intent intent) {
        final Bundle bundle = new Bundle();
        // Absent extras become null; onHandleCommand rejects the URLs, and migrateCardDesign skips
        // the design ID.
        bundle.putString(EXTRA_COMMON_URL, intent.getStringExtra(EXTRA_COMMON_URL));
        bundle.putString(EXTRA_LOCAL_URL, intent.getStringExtra(EXTRA_LOCAL_URL));
        bundle.putString(EXTRA_PENDING_CARD_DESIGN, intent.getStringExtra(EXTRA_PENDING_CARD_DESIGN));
        return bundle;
    }

    @Override
    void onHandleCommand(Bundle bundle) {
        final String PREFIX = ".onHandleCommand:";
        AppLog.enter(TAG,PREFIX);
        // Set first so canStop refuses to stop while parameters are checked and configs download.
        mState = ServiceState.DOWNLOADING_CONFIG;
        // Each invalid-parameter path broadcasts ERROR_PARAM_INVALID and returns before
        // preferenceStore is created and before any GIF download.
        if (bundle == null) {
            AppLog.error(TAG, "commonUrl is empty");
            notifyInitializeFinished(ResultCode.ERROR_PARAM_INVALID);
            AppLog.exitWithError(TAG,PREFIX);
            return;
        }
        final String commonUrl = bundle.getString(EXTRA_COMMON_URL);
        if (TextUtils.isEmpty(commonUrl)) {
            AppLog.error(TAG, "commonUrl is empty");
            notifyInitializeFinished(ResultCode.ERROR_PARAM_INVALID);
            AppLog.exitWithError(TAG,PREFIX);
            return;
        }
        final String localUrl = bundle.getString(EXTRA_LOCAL_URL);
        if (TextUtils.isEmpty(localUrl)) {
            AppLog.error(TAG, "localUrl is empty");
            notifyInitializeFinished(ResultCode.ERROR_PARAM_INVALID);
            AppLog.exitWithError(TAG,PREFIX);
            return;
        }

        pendingCardDesignId = bundle.getString(EXTRA_PENDING_CARD_DESIGN);

        preferenceStore = new MemberInfo(getApplicationContext());

        // Card designs are initialized once; the flag is set afterwards so later commands skip
        // this step.
        if (!preferenceStore.isCardDesignInitialized()) {
            new CardDesignInitializer(this, preferenceStore).initialize();

            preferenceStore.setCardDesignInitialized();
        }

        // The config phase and its result broadcast finish or time out before GIF downloads start,
        // whatever result code was sent.
        runStoreDownload(commonUrl, localUrl);
        runGifFileDownload();
        // Set to STOPPED here as well, after sendAnimDownloadedBroadcast has already set it.
        mState = ServiceState.STOPPED;
        AppLog.exit(TAG,PREFIX);
    }

    @Override
    boolean canStop() {
        AppLog.debug(TAG, "mState:" + mState);
        // Returns false in the config phase and once the no-callback state is set; from
        // DOWNLOADING_GIF it returns true and switches to DOWNLOADING_GIF_WITH_NO_CALLBACK, so the
        // later ANIM_DOWNLOADED broadcast is skipped.
        switch (mState) {
            case DOWNLOADING_CONFIG:
            case DOWNLOADING_GIF_WITH_NO_CALLBACK:
                return false;
            case DOWNLOADING_GIF:
                mState = ServiceState.DOWNLOADING_GIF_WITH_NO_CALLBACK;
                return true;
            default:
                return true;
        }
    }

    private void migrateCardDesign() {
        if (TextUtils.isEmpty(pendingCardDesignId)) {
            return;
        }

        final CardDesignManager manager = new CardDesignManager(preferenceStore);
        // The migrated flag is set only when the manager reports success; a failed migration
        // leaves it unchanged and is not logged.
        if (manager.migrateCardDesign(pendingCardDesignId)) {
            AppLog.info(TAG, "migrate app card design:" + pendingCardDesignId);
            preferenceStore.setCardDesignMigrated();
        }
    }

}
