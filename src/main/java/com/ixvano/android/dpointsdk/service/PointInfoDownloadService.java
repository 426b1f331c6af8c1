/*
 * Runs one point-information refresh per command as a chain of asynchronous steps that share a
 * single CountDownLatch, while the command thread waits on that latch for up to 5000 ms. The chain
 * starts with an auth check using the token from the current OttResult. A passing auth check
 * starts a PointDownloader whose listener reports card and member status, after which the chain
 * may fetch the online card number and then run a contract check. Each step either hands the latch
 * to the next step or counts it down to end the command. Outcomes are saved to PointInfoStore and
 * broadcast as PointUpdateType codes, and an OTT step can restart the chain from the auth check.
 */
package com.ixvano.android.dpointsdk.service;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixvano.android.dpointsdk.data.MemberInfo;
import com.ixvano.android.dpointsdk.constant.ApiResultCode;
import com.ixvano.android.dpointsdk.constant.CardNoKind;
import com.ixvano.android.dpointsdk.constant.PointUpdateType;
import com.ixvano.android.dpointsdk.store.PointInfoStore;
import com.ixvano.android.dpointsdk.log.AppLog;
import com.ixvano.android.dpointsdk.manager.SdkManager;
import com.ixvano.android.dpointsdk.error.ApiError;
import com.ixvano.android.dpointsdk.task.ApiTask;
import com.ixvano.android.dpointsdk.task.BaseAuthTask;
import com.ixvano.android.dpointsdk.task.BaseOttTask;
import com.ixvano.android.dpointsdk.task.BaseTask;
import com.ixvano.android.dpointsdk.task.OttResult;
import com.ixvano.android.dpointsdk.task.PointDownloader;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class PointInfoDownloadService extends BaseCommandService {
    private static final String TAG = "PointInfoDownloadService";
    public static final String ACTION_CHANGE_GIF_ANIMATION = TAG + " .change.gif.animation";
    private PointDownloader pointDownloader;
    private PointListener pointListener;
    /**
     * Set for the whole of onHandleCommand and cleared in its finally block, so canStop reports
     * false while the handler thread waits on the latch.
     */
    private boolean busy = false;
    /**
     * Starts as a fresh OttResult; startAuthCheck reads its token, OttTask replaces it before
     * rerunning the auth check, and PointListener.onCardStatus reads isSuccess on it.
     */
    private OttResult ottResult = new OttResult();

    public PointInfoDownloadService() {
        super(PointInfoDownloadService.class.getSimpleName());
    }

    @Override
    Bundle extractExtras(Intent intent) {
        // onHandleCommand never reads its Bundle, so every command runs the same refresh.
        return null;
    }

    @Override
    void onHandleCommand(Bundle data) {
        AppLog.enter(TAG, TAG + ".onHandleCommand:");
        busy = true;
        // One count, so the chain must count it down once at its end; further countDown calls on a
        // latch already at zero do nothing.
        CountDownLatch latch = new CountDownLatch(1);
        // Returns at once: the auth task runs on TASK_EXECUTOR, and every later step starts from a
        // task or listener callback.
        startAuthCheck(latch);
        try {
            // Wait until the download chain finishes or the timeout passes
            latch.await(getTimeoutMillis(), TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // An interrupt only ends the wait early; nothing cancels the chain, so its tasks may
            // still run afterwards.
            AppLog.warn(TAG, "InterruptedException : " + e);
        } finally {
            // Reset in finally so that canStop allows a stop again, even after an interrupt.
            busy = false;
        }
        AppLog.exit(TAG, TAG + ".onHandleCommand:");
    }

    @Override
    boolean canStop() {
        return !busy;
    }

    /**
     * Decides the first branch of the chain from the auth result. It holds the service weakly; if
     * the service is gone when the result arrives, the latch is left untouched and the waiting
     * command ends only by timeout.
     */
    private static class AuthTask extends BaseAuthTask {
        private final WeakReference<PointInfoDownloadService> serviceRef;
        private final CountDownLatch latch;

        AuthTask(Context applicationContext,
                 String token,
                 PointInfoDownloadService service,
                 CountDownLatch latch) {
            super(applicationContext, token);
            this.serviceRef = new WeakReference<>(service);
            this.latch = latch;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            PointInfoDownloadService service =
                    serviceRef != null ? serviceRef.get() : null;
            if (service == null) {
                AppLog.warn(TAG, "startAuthCheck:onPostExecute: service was removed");
                return;
            }
            AppLog.debug(TAG, "startAuthCheck:onPostExecute: " + "mResult = " +
                    mResult + " mHttpResultCode = " + mHttpResultCode);
            // Any HTTP status other than 200 ends the command here with no broadcast and no change
            // to stored data.
            if (mHttpResultCode != HttpURLConnection.HTTP_OK) {
                AppLog.warn(TAG, "errorMessageId:" + getErrorMessageId() + " dialogId:" + getDialogId());
                latch.countDown();
                return;
            }
            // On a true mResult the point download takes over the latch; otherwise the chain
            // either retries through a new OTT or clears card data and broadcasts FAILED_AT_AUTH,
            // which counts the latch down.
            if (mResult) {
                service.startPointDownload(latch);
            } else if (service.isRetryAllowed()) {
                service.startOttCheck(PointUpdateType.FAILED_AT_AUTH, latch);
            } else {
                service.clearPointData();
                service.notifyUpdate(PointUpdateType.FAILED_AT_AUTH, latch);
            }
        }
    }

    /**
     * Turns PointDownloader callbacks into the next step of the chain; unlike the tasks, it holds
     * the service strongly.
     */
    private static class PointListener implements PointDownloader.DownloadListener {
        private final PointInfoDownloadService service;
        private final CountDownLatch latch;

        private PointListener(CountDownLatch latch, PointInfoDownloadService service) {
            this.latch = latch;
            this.service = service;
        }

        @Override
        public void onCardStatus(boolean isCardNumberChanged, boolean isCardKindChanged) {
            MemberInfo info = SdkManager.getInstance().getMemberInfo();
            // Without a retry, a changed card number is recorded on MemberInfo and processing
            // falls through to the card-kind check below.
            if (isCardNumberChanged) {
                if (service.isRetryAllowed()) {
                    service.startOttCheck(PointUpdateType.CLUB_NUMBER_CHANGED, latch);
                    return;
                }
                info.onClubNumberChanged();
            }
            // Reads the OttResult stored by the last OttTask, or the initial one when no OttTask
            // has run.
            if (service.ottResult.isSuccess()) {
                info.onOttAcquired();
            }
            service.onCardKindChecked(isCardNumberChanged, isCardKindChanged, latch);
        }

        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public void onMemberStatus(boolean isNonMember) {
            // Example: isNonMember true gives CHANGED_TO_NO_MEMBER, and false gives
            // CHANGED_TO_BUSINESS.
            PointUpdateType updateType =
                    isNonMember ? PointUpdateType.CHANGED_TO_NO_MEMBER :
                            PointUpdateType.CHANGED_TO_BUSINESS;
            if (service.isRetryAllowed()) {
                service.startOttCheck(updateType, latch);
            } else {
                service.clearPointData();
                // The null latch keeps the count, so the contract-check step decides when the
                // command ends.
                service.notifyUpdate(updateType, null);
                service.startContractInfoDownload(latch);
            }
        }

        @Override
        public void onDownloadComplete(ApiError apiError, boolean isPointExpired) {
            // Broadcasts only when the latest type is UPDATE_SUCCESS or CLUB_NUMBER_CHANGED, then
            // ends the command whatever apiError and isPointExpired hold.
            service.handleUpdateResult(PointUpdateType.getLatest());
            latch.countDown();
        }
    }

    /**
     * Passes the latch on to either the online card number fetch or the contract check, and never
     * counts it down itself.
     */
    void onCardKindChecked(boolean isCardNumberChanged, boolean isCardKindChanged,
                           CountDownLatch latch) {
        PointUpdateType updateType =
                isCardNumberChanged ? PointUpdateType.CLUB_NUMBER_CHANGED
                        : PointUpdateType.UPDATE_SUCCESS;
        // Both possible types pass handleUpdateResult's filter, so this call always broadcasts.
        handleUpdateResult(updateType);
        // The online card number is fetched only when the card kind did not change and the stored
        // kind equals NON_REGISTERED's value; a null stored kind takes the else branch.
        if (!isCardKindChanged
                && CardNoKind.NON_REGISTERED.getValue().equals(
                SdkManager.getInstance().getMemberInfo().getCardNoKind())) {
            AppLog.debug(TAG, "getCardNoKind is NON_REGISTERED");
            startOnlineCardNoDownload(latch);
        } else {
            AppLog.debug(TAG, "getCardNoKind is REGISTERED");
            // This type follows the card-kind flag instead. Example: number unchanged but kind
            // changed gives UPDATE_SUCCESS above and CLUB_NUMBER_CHANGED here.
            updateType = isCardKindChanged ? PointUpdateType.CLUB_NUMBER_CHANGED
                    : PointUpdateType.UPDATE_SUCCESS;
            broadcastUpdate(updateType, null);
            startContractInfoDownload(latch);
        }
    }

    /**
     * Stores and broadcasts the result; a null latch keeps the command waiting so the caller can
     * start another step.
     */
    void notifyUpdate(PointUpdateType updateType, CountDownLatch latch) {
        handleUpdateResult(updateType);
        broadcastUpdate(updateType, latch);
    }

    private void startOnlineCardNoDownload(CountDownLatch latch) {
        AppLog.enter(TAG, "startOnlineCardNoDownload");
        new OnlineCardNoTask(getApplicationContext(), this, latch)
        .executeOnExecutor(BaseCommandService.TASK_EXECUTOR);
        AppLog.exit(TAG, "startOnlineCardNoDownload");
    }

    /**
     * Fetches the online card number for a NON_REGISTERED card and maps the API result code to the
     * next step, holding the service weakly like AuthTask.
     */
    private static class OnlineCardNoTask extends ApiTask {
        private final CountDownLatch latch;
        private final WeakReference<PointInfoDownloadService> serviceRef;
        /**
         * Set during the request by onCardNumberReceived and read in onPostExecute; it stays false
         * unless a differing number arrives.
         */
        private boolean cardNumberChanged;

        private OnlineCardNoTask(Context applicationContext,
                                 PointInfoDownloadService service,
                                 CountDownLatch latch) {
            super(applicationContext);
            this.latch = latch;
            this.serviceRef = new WeakReference<>(service);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            PointInfoDownloadService service =
                    serviceRef != null ? serviceRef.get() : null;
            if (service == null) {
                AppLog.warn(TAG, "startOnlineCardNoDownload:onPostExecute: service was removed");
                return;
            }
            AppLog.debug(TAG, "startOnlineCardNoDownload:onPostExecute: "
                    + "mHttpResultCode = " + mHttpResultCode);
            // A non-200 status still continues when the body carried an API result code; the chain
            // stops whenever the code is missing.
            if (mApiResultCode == null) {
                AppLog.warn(TAG, "errorMessageId:" +
                        getErrorMessageId() + " dialogId:" + getDialogId());
                PointInfoStore.resetUpdateType();
                latch.countDown();
                return;
            }
            AppLog.debug(TAG, "startOnlineCardNoDownload:onPostExecute: "
                    + "mApiResultCode = " + mApiResultCode);
            PointUpdateType updateType;
            // Every case except default moves on to the contract check, which owns the latch from
            // there; default resets the stored update type and ends the command.
            switch (mApiResultCode) {
                case API_RESULT_OK:
                    AppLog.debug(TAG,
                                    "startOnlineCardNoDownload:onPostExecute: "
                                            + "mCardNumberChanged = " + cardNumberChanged);
                    if (cardNumberChanged) {
                        // The null latch lets startContractInfoDownload below end the chain.
                        service.broadcastUpdate(PointUpdateType.CARD_NUMBER_CHANGED, null);
                        service.onCardNumberChanged();
                    } else {
                        PointInfoStore.resetUpdateType();
                    }
                    service.startContractInfoDownload(latch);
                    break;
                case ERR_NO_ONLINE_CARD:
                case ERR_MIXED_CARD_NUMBER:
                    updateType = PointUpdateType.CHANGED_TO_REGISTERED;
                    service.notifyUpdate(updateType, null);
                    service.startContractInfoDownload(latch);
                    break;
                case ERR_BUSINESS_PREMIUM:
                case ERR_NO_MEMBER:
                    service.clearPointData();
                    // Example: ERR_NO_MEMBER gives CHANGED_TO_NO_MEMBER, and card data is cleared
                    // before either broadcast.
                    updateType = mApiResultCode == ApiResultCode.ERR_BUSINESS_PREMIUM ?
                            PointUpdateType.CHANGED_TO_BUSINESS :
                            PointUpdateType.CHANGED_TO_NO_MEMBER;
                    service.notifyUpdate(updateType, null);
                    service.startContractInfoDownload(latch);
                    break;
                default:
                    PointInfoStore.resetUpdateType();
                    latch.countDown();
                    break;
            }
        }

        @Override
        protected void onCardNumberReceived(String number) {
            String currentCardNumber = SdkManager.getInstance().getMemberInfo().getCardNumber();
            // A change is flagged only when a card number is already stored and differs; with no
            // stored number the flag stays false.
            if (!TextUtils.isEmpty(currentCardNumber)
                    && !currentCardNumber.equals(number)) {
                AppLog.debug(TAG, "CardNumber changed!");
                cardNumberChanged = true;
            }
        }
    }

    private void startContractInfoDownload(CountDownLatch latch) {
        // Each path here either counts the latch down or hands it to a started task.
        if (!isContractCheckNeeded()) {
            latch.countDown();
            return;
        }
        AppLog.debug(TAG, "startContractInfoDownload");
        AsyncTask task = ContractInfoTask
                .createContractInfoTask(getApplicationContext(), this, latch);
        // A null task means no contract check runs, so the latch is counted down here to end the
        // command.
        if (task == null) {
            AppLog.debug(TAG, "startContractInfoDownload : no need contract info check");
            latch.countDown();
            return;
        }
        task.executeOnExecutor(BaseCommandService.TASK_EXECUTOR);
    }

    private static class ContractInfoTask extends BaseTask {

        private static ContractInfoTask createContractInfoTask(Context applicationContext,
                                                               PointInfoDownloadService service,
                                                               CountDownLatch latch) {
            return null;
        }

        protected ContractInfoTask() {
            super(null, null);
        }
    }

    private void startPointDownload(CountDownLatch latch) {
        AppLog.enter(TAG, "startPointDownload:");
        // Replaces any earlier listener and downloader with ones bound to this latch.
        pointListener = new PointListener(latch, this);
        pointDownloader = new PointDownloader(this, pointListener, isContractCheckNeeded(),
                BaseCommandService.TASK_EXECUTOR);
        pointDownloader.start();
        AppLog.exit(TAG, "startPointDownload:");
    }

    /**
     * Gets a new OTT and, on success or when no change type is given, restarts the chain from the
     * auth check with the same latch. Unlike the other tasks, it runs through execute() rather
     * than TASK_EXECUTOR.
     */
    private static class OttTask extends BaseOttTask {
        private final WeakReference<PointInfoDownloadService> serviceRef;
        private final CountDownLatch latch;
        private final PointUpdateType changeType;

        OttTask(Context context, PointUpdateType changeType, PointInfoDownloadService service,
                CountDownLatch latch) {
            super(context, changeType != null);
            serviceRef = new WeakReference<>(service);
            this.latch = latch;
            this.changeType = changeType;
        }

        @Override
        protected void onPostExecute(OttResult result) {
            super.onPostExecute(result);
            PointInfoDownloadService service =
                    serviceRef != null ? serviceRef.get() : null;
            if (service == null) {
                AppLog.warn(TAG, "startAuthCheck:onPostExecute: service was removed");
                return;
            }
            // A null result ends the command without any broadcast.
            if (result == null) {
                AppLog.warn(TAG, "startAuthCheck:onPostExecute: service was removed");
                latch.countDown();
                return;
            }
            // A retry after a change only goes on when the new OTT was obtained
            if (changeType == null || result.isSuccess()) {
                // Drops the old downloader and listener, and stores the new result before
                // startAuthCheck reads its token.
                service.clearState();
                service.ottResult = result;
                service.startAuthCheck(latch);
            } else {
                AppLog.warn(TAG, "second ott retry failed");
                // A failed retry after CLUB_NUMBER_CHANGED keeps stored point and card data; every
                // other change type clears it before the broadcast ends the command.
                if (changeType != PointUpdateType.CLUB_NUMBER_CHANGED) {
                    service.clearPointData();
                }
                service.notifyUpdate(changeType, latch);
            }
        }
    }

    private void startOttCheck(PointUpdateType changeType, CountDownLatch latch) {
        AppLog.debug(TAG, "start OTT check:" + changeType);
        new OttTask(getApplicationContext(), changeType, this, latch).execute();
    }

    private void startAuthCheck(CountDownLatch latch) {
        new AuthTask(getApplicationContext(), ottResult.getToken(getApplicationContext()), this,
                latch).executeOnExecutor(BaseCommandService.TASK_EXECUTOR);
    }

    private void broadcastUpdate(PointUpdateType type, CountDownLatch latch) {
        // Saved before sending; the resetUpdateType calls in OnlineCardNoTask clear it again.
        PointInfoStore.saveUpdateType(type);
        new IntentBroadcaster("com.ixvano.android.dpointsdk.action.pointInfoUpdate").send(type.getCode());
        // With a null latch the broadcast goes out without ending the command.
        if (latch != null) {
            latch.countDown();
        }
    }

    private void clearState() {
        pointDownloader = null;
        pointListener = null;
    }

    private boolean isRetryAllowed() {
        // Returning false sends each retry decision in this class down its no-retry branch.
        return false;
    }

    private void clearPointData() {
        // Clears stored points, card status and card number on the failed-auth, no-member and
        // business paths.
        PointInfoStore.savePointInfo(null);
        SdkManager.getInstance().getMemberInfo().saveCardStatus(null, null);
        SdkManager.getInstance().getMemberInfo().saveCardNumber(null);
    }

    boolean isContractCheckNeeded() {
        return true;
    }

    private void handleUpdateResult(PointUpdateType result) {
        // A finished download (one that found another club number too) is broadcast here; the
        // other results are broadcast by the steps that reach them.
        if (result == PointUpdateType.UPDATE_SUCCESS || result == PointUpdateType.CLUB_NUMBER_CHANGED) {
            broadcastUpdate(result, null);
        }
    }

    private void onCardNumberChanged() {
    }

    private long getTimeoutMillis() {
        // After this many milliseconds onHandleCommand stops waiting even if tasks are still
        // running; their later countDown calls reach a latch nobody awaits.
        return 5000;
    }
}
