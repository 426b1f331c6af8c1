/*
 * Runs the card setting screen's login check off the UI thread, with no view of its own. In LOGIN
 * mode a one-time token is fetched first; otherwise the token comes from a new OttResult, with no
 * fetch. Auth then decides the next step: success moves on to the contract info request, and known
 * result codes become specific outcomes. Each outcome is a callback kept in a one-slot pending
 * field and run against the activity only when that activity is an active CardSettingListener.
 * Delivery is retried on every resume.
 */
package com.ixvano.android.dpointsdk.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixvano.android.dpointsdk.activity.contract.CardSettingListener;
import com.ixvano.android.dpointsdk.constant.ApiResultCode;
import com.ixvano.android.dpointsdk.data.MemberInfo;
import com.ixvano.android.dpointsdk.datamodel.jsonmodel.ServiceOrderContractInfoJsonModel;
import com.ixvano.android.dpointsdk.datamodel.jsonmodel.ServiceOrderContractInfoJsonWrapper;
import com.ixvano.android.dpointsdk.error.ApiError;
import com.ixvano.android.dpointsdk.task.BaseAuthTask;
import com.ixvano.android.dpointsdk.task.BaseOttTask;
import com.ixvano.android.dpointsdk.task.BaseTask;
import com.ixvano.android.dpointsdk.task.OttResult;
import com.ixvano.android.dpointsdk.type.ErrorMessageType;
import com.ixvano.android.dpointsdk.type.RequestMode;

import java.util.function.Consumer;

/**
 * The headless login check of the card setting screen: (a new one-time token in LOGIN mode,)
 * auth, then the contract info (a member living outside Japan is not supported). Its outcome
 * goes to the screen, a CardSettingListener, as soon as the screen is active.
 */
public class HttpTaskFragment extends Fragment {
    private static final String ARG_REQUEST_MODE = "request_mode";
    /**
     * One slot only: a newer outcome replaces one that has not yet been delivered.
     */
    private Consumer<CardSettingListener> pending;

    public static HttpTaskFragment newInstance(ErrorMessageType errorMessageType, RequestMode requestMode) {
        final HttpTaskFragment fragment = new HttpTaskFragment();
        final Bundle args = new Bundle();
        args.putBoolean(ARG_REQUEST_MODE, requestMode.getValue());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is used so that the running tasks hold no reference to the
        // activity, which may be recreated before they finish.
        final Context context = requireContext().getApplicationContext();
        if (RequestMode.fromValue(requireArguments().getBoolean(ARG_REQUEST_MODE)) == RequestMode.LOGIN) {
            // Runs on the thread pool executor so it does not wait behind other AsyncTasks on the
            // default serial executor.
            new BaseOttTask(context, false) {
                @Override
                protected void onPostExecute(OttResult result) {
                    if (result.isSuccess()) {
                        startAuth(context, result.getToken(context));
                    } else {
                        // -1 with no code, because the token fetch gave no HTTP answer to report.
                        deliver(listener -> listener.onApiError(new ApiError(-1, null)));
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            startAuth(context, new OttResult().getToken(context));
        }
    }

    private void startAuth(Context context, String token) {
        new BaseAuthTask(context, token) {
            private int certLevel;

            @Override
            protected void onResponse(JsonObject body) {
                super.onResponse(body);
                // cert_level is read only when data holds it; otherwise certLevel stays 0, and 0
                // is what gets saved on success.
                if (body.has("data") && body.getAsJsonObject("data").has("cert_level")) {
                    certLevel = body.getAsJsonObject("data").get("cert_level").getAsInt();
                }
            }

            @Override
            protected void onPostExecute(Void result) {
                // A null result code means no usable response, so only the HTTP status is
                // reported.
                if (mApiResultCode == null) {
                    deliver(listener -> listener.onApiError(new ApiError(mHttpResultCode, null)));
                    return;
                }
                switch (mApiResultCode) {
                    case API_RESULT_OK:
                        startContractCheck(context, certLevel);
                        break;
                    case API_RESULT_OK_BUSINESS_PREMIUM:
                    case ERR_BUSINESS_PREMIUM:
                    case ERR_NO_MEMBER:
                        // Frozen into a local for the callback, which may run later, on resume.
                        final ApiResultCode code = mApiResultCode;
                        deliver(listener -> listener.onRequestAnotherLogin(code));
                        break;
                    case ERR_TEMP_CARD_INVALID:
                        deliver(CardSettingListener::onTempCardInvalid);
                        break;
                    // Every other code, including unknown ones, reaches the screen as an API error
                    // with its status and code.
                    default:
                        final ApiError error = new ApiError(mHttpResultCode, mApiResultCode);
                        deliver(listener -> listener.onApiError(error));
                        break;
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void startContractCheck(Context context, int certLevel) {
        new BaseTask(context, "contract_info") {
            private ServiceOrderContractInfoJsonModel model;

            @Override
            protected void onResponse(JsonObject body) {
                model = new Gson().fromJson(body, ServiceOrderContractInfoJsonModel.class);
            }

            @Override
            protected void onPostExecute(Void result) {
                // A non-OK code, or a body without contract info, is reported with this request's
                // status and code.
                if (mApiResultCode != ApiResultCode.API_RESULT_OK || model.getContractInfo() == null) {
                    final ApiError error = new ApiError(mHttpResultCode, mApiResultCode);
                    deliver(listener -> listener.onApiError(error));
                } else if (!new ServiceOrderContractInfoJsonWrapper(model.getContractInfo()).isJapaneseUser()) {
                    deliver(CardSettingListener::onUnSupportedUserLogin);
                } else {
                    // The cert level from auth is saved only when the whole check passes.
                    new MemberInfo(context).saveCertLevel(certLevel);
                    deliver(CardSettingListener::onLoginSucceed);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void deliver(Consumer<CardSettingListener> outcome) {
        pending = outcome;
        deliverPending();
    }

    @Override
    public void onResume() {
        super.onResume();
        deliverPending();
    }

    /**
     * pending is cleared before accept, so a callback that leads to another delivery cannot run
     * the same outcome twice. If the activity is not active, the outcome waits for onResume.
     */
    private void deliverPending() {
        if (pending != null && getActivity() instanceof CardSettingListener
                && ((CardSettingListener) getActivity()).isActive()) {
            final Consumer<CardSettingListener> outcome = pending;
            pending = null;
            outcome.accept((CardSettingListener) getActivity());
        }
    }
}
