package jp.co.renriza.ocpf.sdk.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import jp.co.renriza.ocpf.sdk.data.ConfigParams;
import jp.co.renriza.ocpf.sdk.data.ResultData;
import jp.co.renriza.ocpf.sdk.error.ErrorCodes;
import jp.co.renriza.ocpf.sdk.http.HttpRequestClient;
import jp.co.renriza.ocpf.sdk.util.PreferenceHelper;
import jp.co.renriza.ocpf.sdk.util.ResultFactory;
import jp.co.renriza.ocpf.sdk.util.StringUtils;

public abstract class BaseTask<Params,Progress,Result> extends
		AsyncTask {

	/**
	 * Load the API base URL, company id and auth token into the
	 * config params. Returns an error result if any of them is empty.
	 */
	protected ResultData loadConfig(Context context) {
		// Replaced on each call. Checks run base URL, company id, auth token and stop at the first
		// empty value, leaving later fields unset.
		configParams = new ConfigParams();

		/* Retrieves configuration data for OCPF */
		String apiBaseUrl = PreferenceHelper.getApiBaseUrl(context);
		if (StringUtils.isEmpty(apiBaseUrl)) {
			return ResultFactory.errorResultFromMsgIds(ErrorCodes.baseUrlConfigEmpty);
		}
		configParams.setOcpfApiBaseUrl(apiBaseUrl);

		String companyId = PreferenceHelper.getCompanyId(context);
		if (StringUtils.isEmpty(companyId)) {
			return ResultFactory.errorResultFromMsgIds(ErrorCodes.companyIdConfigEmpty);
		}
		configParams.setOcpfCompanyId(companyId);		

		String authToken = PreferenceHelper.getAuthToken(context);
		if (StringUtils.isEmpty(authToken)) {
			return ResultFactory.errorResultFromMsgIds(ErrorCodes.authTokenConfigEmpty);
		}
		configParams.setOcpfAuthToken(authToken);
		
		return null;
	}

    protected ResultData prepare(Params ... params) {
		// The first task parameter must be the Context.
		return loadConfig((Context)params[0]);
    }

	protected void release() {
		if (request != null) {
			request.shutdown();
		}
	}

	/** Escape the Request Client object from this task */
	public HttpRequestClient getRequest() {
		return request;
	}

	/** Escape the ConfigParams objet from the base task */
	protected ConfigParams getConfigParams() {
		return configParams;
	}

	/**
	 * Cancel the Query/Send operation.
	 */
	public boolean cancelTask() {
		Log.d("OCPF SDK", "Trying to cancel the task");
		return this.cancel(true);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Object doInBackground(Object ... params) {
		// The raw varargs are cast unchecked; subclasses read params by position.
		return prepare((Params[]) params);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (request != null) {
			// Runs instead of onPostExecute once cancelled; the request is dropped, so release and
			// getRequest see null afterwards.
			request.abort();
		}
		request = null;
		Log.d("OCPF SDK", "Task has been cancelled");
	}

	@Override
	protected void onPreExecute() {
		// Created on the calling thread before doInBackground, so prepare can fetch it through
		// getRequest.
		if (request == null) {
			request = new HttpRequestClient();
		}
	}
	
	private HttpRequestClient request;	
	private ConfigParams configParams;
}
