/*
 * Sends a request object as a JSON PUT and reports the outcome through an optional callback.
 * prepare first validates the four positional parameters and then runs the base-class preparation.
 * It then builds the URL from the configured base, adds user headers and a signature computed over
 * the payload, and checks for cancellation before sending. Exceptions from signing or sending are
 * caught and turned into ResultData values through ResultFactory. release always runs on the way
 * out. onPostExecute hands the result to notifyResult, which splits it into the callback's three
 * arguments.
 */
package jp.co.renriza.ocpf.sdk.task;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;

import jp.co.renriza.ocpf.sdk.error.ErrorCodes;
import jp.co.renriza.ocpf.sdk.http.HttpRequestClient;
import jp.co.renriza.ocpf.sdk.util.ErrorDetailFiller;
import jp.co.renriza.ocpf.sdk.util.RequestHeaders;
import jp.co.renriza.ocpf.sdk.util.ResultFactory;
import jp.co.renriza.ocpf.sdk.util.UrlBuilder;
import jp.co.renriza.ocpf.sdk.data.ConfigParams;
import jp.co.renriza.ocpf.sdk.data.ErrorData;
import jp.co.renriza.ocpf.sdk.data.ResultData;
import jp.co.renriza.ocpf.sdk.error2.SignException;

import org.apache.http.conn.ConnectTimeoutException;

public class UpdateTask extends BaseTask {

	/**
	 * Receives the three fields of a ResultData as separate arguments.
	 */
	public interface UpdateCallback {
		public void onResult(Object successData, Object errorData, String status);
	}

	/**
	 * Assigned in prepare from getRequest and then used for the put, getStatusCode and getBody
	 * calls, in that order.
	 */
	private HttpRequestClient client;

	private UpdateCallback callback;

	/**
	 * Leaves callback null, so notifyResult delivers nothing.
	 */
	public UpdateTask() {
	}

	public UpdateTask(UpdateCallback callback) {
		this.callback = callback;
	}

	@Override
	protected ResultData prepare(Object... params) {

		// Parameters are positional: Context, response Class, resource URL, request object. Any
		// other order fails the casts, and fewer than four throws an index error.
		Context context = (Context) params[0];

		@SuppressWarnings("rawtypes")
		Class responseClass = (Class) params[1];

		String resourceUrl = (String) params[2];

		Object requestObject = params[3];

		// Validate request
		ResultData validationError = ResultFactory.validateRequest(context,
																   responseClass,
																   resourceUrl,
																   requestObject);

		if (validationError != null) {
			// The cast expects ResultFactory to have put an ErrorData in the error slot, whose
			// error gets the updateTaskInvalidInput detail before returning.
			ErrorDetailFiller.fillDetail(ErrorCodes.updateTaskInvalidInput,
										 ((ErrorData) validationError.getErrorData()).getError());
			return validationError;
		}

		// Runs only once validation has passed. A non-null result stops here, before
		// getConfigParams or getRequest are reached.
		ResultData prepareError = super.prepare(params);

		if (prepareError != null) {
			return prepareError;
		}

		ConfigParams configParams = getConfigParams();
		String url = UrlBuilder.buildUrl(configParams.getOcpfApiBaseUrl(), resourceUrl);
		client = getRequest();
		RequestHeaders.addUserHeaders(client, context, configParams);
		// Serialized here so that addSignKey can compute the signature over the JSON text together
		// with the URL.
		String payload = new Gson().toJson(requestObject);

		try {
			int statusCode;

			// 署名 Keyをヘッダに埋め込み
			RequestHeaders.addSignKey(client, configParams, url, payload);

			// 既にキャンセルされていたら処理を行わない
			if (isCancelled()) {
				Log.d("OCPF SDK", "Update task has been cancelled already");
				// A cancelled task returns null instead of a ResultData. The finally block still
				// calls release.
				return null;
			}

			client.put(url, new Gson().toJson(requestObject));

			statusCode = client.getStatusCode();
			Log.d("OCPF SDK", "Reponse Status Code : " + statusCode);

			// HTTP_OK (200) is passed as the expected code beside the received statusCode,
			// together with the raw body and the class the body maps to.
			return ResultFactory.buildResultFromJson(HttpURLConnection.HTTP_OK,
													 statusCode,
													 client.getBody(),
													 responseClass);
		}
		catch (SocketTimeoutException e) {
			// SocketTimeoutException and ConnectTimeoutException are both IOException subclasses,
			// so they must be caught before the IOException clause. Both map to updateTaskTimeout,
			// while other I/O failures map to updateTaskResponseError.
			return ResultFactory.errorResultWithMessages(e, ErrorCodes.updateTaskTimeout);
		}
		catch (ConnectTimeoutException ex) {
			return ResultFactory.errorResultWithMessages(ex, ErrorCodes.updateTaskTimeout);
		}
		catch (IOException ex) {
			return ResultFactory.errorResultWithMessages(ex, ErrorCodes.updateTaskResponseError);
		}
		catch (SignException s) {
			// A signing failure maps to signatureError and carries none of the exception's
			// messages.
			return ResultFactory.errorResultFromMsgIds(ErrorCodes.signatureError);
		}
		catch (Exception e) {
			// Any other exception is logged with its stack trace and mapped to
			// updateTaskPostError.
			Log.e("OCPF SDK", "Failed to update", e);
			return ResultFactory.errorResultWithMessages(e, ErrorCodes.updateTaskPostError);
		} finally {
			// Runs on every exit from the try: a normal return, the cancellation return and each
			// catch.
			release();
		}
	}

	protected void notifyResult(ResultData resultData) {

		// With no callback the result is dropped.
		if (callback != null) {
			callback.onResult(resultData.getSuccessData(),
							  resultData.getErrorData(),
							  resultData.getStatus());
			return;
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		notifyResult((ResultData) result);
	}
}
