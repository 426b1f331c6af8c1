/*
 * Runs a JSON POST off the UI thread and reports the outcome to an optional callback. The
 * arguments given to execute reach prepare in a fixed order: context, success class, resource URL,
 * request object. prepare validates them, loads configuration through the base task, adds user and
 * signature headers, and posts. It then turns the response, or any failure, into a ResultData.
 * onPostExecute hands that result's success data, error data and status to the callback.
 */
package jp.co.renriza.ocpf.sdk.task;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;

import jp.co.renriza.ocpf.sdk.data.ConfigParams;
import jp.co.renriza.ocpf.sdk.data.ResultData;
import jp.co.renriza.ocpf.sdk.error.ErrorCodes;
import jp.co.renriza.ocpf.sdk.error2.SignException;
import jp.co.renriza.ocpf.sdk.http.HttpRequestClient;
import jp.co.renriza.ocpf.sdk.util.RequestHeaders;
import jp.co.renriza.ocpf.sdk.util.ResultFactory;
import jp.co.renriza.ocpf.sdk.util.UrlBuilder;

public class CreateTask extends BaseTask {

	public interface CreateCallback {
		public void onCreateResult(Object successData, Object errorData,
								   String status);
	}	
	
	/**
	 * Without a listener the task still runs, but notifyListener drops its result.
	 */
	public CreateTask() {
		listener = null;
	}

	public CreateTask(CreateCallback listener) {
		this.listener = listener;
	}

	@Override
	protected ResultData prepare(Object ... params) {

		// These casts rely on the argument order used by TaskDispatcher.startCreate; a different
		// order fails with ClassCastException.
		Context         context           = ((Context)params[0]);
		Class<?>        successResultClass= ((Class<?>)params[1]);
		String          resourceUrl       = ((String)params[2]);
		Object          requestData       = params[3];
		ResultData      result;

		/* Check create method arguments validity */
		if ((result = ResultFactory.validateRequest(context,
					successResultClass,
					resourceUrl,
					requestData)) != null) {
			return result;
		}

		// Argument errors are reported before configuration is read, so they win even when the
		// base URL, company id or token is unset.
		if ((result = super.prepare(params)) != null) {
			return result;
		}

		final ConfigParams configParams = getConfigParams();

		/* Construct the URL */
		final String url = UrlBuilder.buildUrl(
				configParams.getOcpfApiBaseUrl(), resourceUrl);

		/* Create the request object */
		request = getRequest();
		RequestHeaders.addUserHeaders(request, context, configParams);

		final com.google.gson.Gson gson = new com.google.gson.Gson();
		// The payload is serialized once, so the exact string that is signed is also the string
		// sent as the body.
		final String payload = gson.toJson(requestData);

		/* Set headers and content for the POST request */
		try {
			// A URL without an "/api/" segment, or a signature that is too short, ends here as
			// SignException.
			RequestHeaders.addSignKey(request, configParams, url, payload);
			// A cancelled task returns before posting; AsyncTask then calls onCancelled instead of
			// onPostExecute, so this null never reaches notifyListener.
			if (isCancelled()) {
				Log.d("OCPF SDK", "Create task has been cancelled already");
				return null;

			}
			request.post(url, payload);
			int statusCode = request.getStatusCode();
			Log.d("OCPF SDK", "Reponse Status Code : " + statusCode);
			// Only 201 Created counts as success; any other status is parsed as ErrorData.
			return ResultFactory.buildResultFromJson(HttpURLConnection.HTTP_CREATED,
					statusCode,
					request.getBody(),
					successResultClass);

		} catch (java.net.SocketTimeoutException timeoutEx) {
			// Both timeout types extend IOException, so their catches must come before the
			// IOException catch.
			return ResultFactory.errorResultWithMessages(timeoutEx, ErrorCodes.createTaskTimeout);

		} catch (org.apache.http.conn.ConnectTimeoutException timeoutEx) {
			return ResultFactory.errorResultWithMessages(timeoutEx, ErrorCodes.createTaskTimeout);

		} catch (IOException e) {
			Log.e("OCPF SDK", String.valueOf(e.getMessage()));
			return ResultFactory.errorResultWithMessages(e, ErrorCodes.createTaskResponseError);

		} catch (SignException e) {
			return ResultFactory.errorResultFromMsgIds(ErrorCodes.signatureError);

		} catch (Exception ex) {
			// Also catches runtime failures, such as a JsonSyntaxException from parsing a 201
			// body, which buildResultFromJson does not handle itself.
			Log.e("OCPF SDK", String.valueOf(ex.getMessage()));
			return ResultFactory.errorResultWithMessages(ex, ErrorCodes.createTaskPostError);

		} finally {
			// Runs on every exit, including the cancelled return, and shuts down the base task's
			// request client.
			release();
		}
	}

	protected void notifyListener(ResultData result) {
		if (listener != null) {
			listener.onCreateResult(result.getSuccessData(),
					result.getErrorData(), result.getStatus());
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		notifyListener((ResultData)result);
	}

	private CreateCallback listener;
	/**
	 * Refers to the same client the base task holds, fetched in prepare through getRequest.
	 */
	private HttpRequestClient request;	
}
