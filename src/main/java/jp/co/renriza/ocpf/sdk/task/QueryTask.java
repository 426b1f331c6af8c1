/*
 * Runs a signed GET off the UI thread and delivers the outcome to an optional callback. prepare
 * receives the context, success class and resource URL in that order, validates them, loads
 * configuration, adds user and signature headers, then issues the request. A 200 response becomes
 * success data, either raw (Bitmap or byte array) or parsed from JSON into the requested class.
 * Any other status, and any failure, becomes an error ResultData, which onPostExecute passes to
 * the callback.
 */
package jp.co.renriza.ocpf.sdk.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;

import jp.co.renriza.ocpf.sdk.data.ConfigParams;
import jp.co.renriza.ocpf.sdk.data.ErrorData;
import jp.co.renriza.ocpf.sdk.data.ResultData;
import jp.co.renriza.ocpf.sdk.error.ErrorCodes;
import jp.co.renriza.ocpf.sdk.error2.SignException;
import jp.co.renriza.ocpf.sdk.http.HttpRequestClient;
import jp.co.renriza.ocpf.sdk.util.ErrorDetailFiller;
import jp.co.renriza.ocpf.sdk.util.RequestHeaders;
import jp.co.renriza.ocpf.sdk.util.ResultFactory;
import jp.co.renriza.ocpf.sdk.util.UrlBuilder;

public class QueryTask extends BaseTask {

	public interface QueryCallback {
		public void onQueryResult(Object successData, Object errorData,
								  String status);
	}		
	
	/**
	 * A task without a callback still queries, but its result is discarded.
	 */
	public QueryTask() {
		callback   = null;
	}
	
	public QueryTask(QueryCallback callback) {
		this.callback = callback;
	}	
	
	@Override
	protected ResultData prepare(Object ... params) {
		
		Context         context           = ((Context)params[0]);
		Class<?>        successResultClass= ((Class<?>)params[1]);
		String          resourceUrl       = ((String)params[2]);
		ResultData      result;
		
		/* Check query method arguments validity */
		if ((result = ResultFactory.validateQuery(context,
				                         successResultClass,
				                         resourceUrl)) != null) {
			// Overwrites the message id, detail and date of the validation error with the
			// query-specific invalid-input ids, while keeping the 400 code set for
			// ClientException. The cast holds because validation results always carry an
			// ErrorData.
			ErrorDetailFiller.fillDetail(ErrorCodes.queryTaskInvalidInput, 
				((ErrorData) result.getErrorData()).getError());
			return result;
		}
		
		// Configuration is read only after the arguments pass validation.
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

		/* Set headers and content for the GET request */
		try {
			// A GET has no body, so a null payload is signed together with the API path.
			RequestHeaders.addSignKey(request, configParams, url, null);
			// A cancelled task stops before the network call; AsyncTask routes to onCancelled, so
			// this null result is never delivered.
			if (isCancelled()) {
				Log.d("OCPF SDK", "Query task has been cancelled already");
				return null;

			}
			request.get(url);
    	    int statusCode = request.getStatusCode();
    	    Log.d("OCPF SDK", "Reponse Status Code : " + statusCode);

    	    // Only these two exact classes take the raw-body path; every other class is decoded
    	    // from JSON.
    	    if (successResultClass == Bitmap.class || 
    	        successResultClass == byte[].class) {
		        // The expected status here is 200 OK, unlike the 201 a create expects.
		        return ResultFactory.buildResultFromResponse(HttpURLConnection.HTTP_OK,
		                statusCode,
		                request,
		                successResultClass);    	    	
    	    } else {
    	    	return ResultFactory.buildResultFromJson(HttpURLConnection.HTTP_OK,
    	    			statusCode,
		                request.getBody(), 
		                successResultClass);
    	    }

		} catch (java.net.SocketTimeoutException timeoutEx) {
			// The timeout catches come before the IOException catch because both exception types
			// extend it.
			return ResultFactory.errorResultWithMessages(timeoutEx, ErrorCodes.queryTaskTimeout);
			
		} catch (org.apache.http.conn.ConnectTimeoutException timeoutEx) {
			return ResultFactory.errorResultWithMessages(timeoutEx, ErrorCodes.queryTaskTimeout);
			
  	    } catch (IOException e) {
			// Also covers I/O failures while reading a Bitmap or byte array body.
			Log.e("OCPF SDK", "Failed to query", e);		
			return ResultFactory.errorResultWithMessages(e, ErrorCodes.queryTaskResponseError);

		} catch (SignException e) {
			return ResultFactory.errorResultFromMsgIds(ErrorCodes.signatureError);

		} catch (Exception ex) {
  	    	// Catches runtime errors, such as a JSON parse failure on a 200 body.
  	    	Log.e("OCPF SDK", "Failed to query", ex);
			return ResultFactory.errorResultWithMessages(ex, ErrorCodes.queryTaskPostError);
			
  	    } finally {
  	    	// Shuts down the base task's request client on every exit path.
  	    	release();
  	    }
	}
	
	protected void notifyCallback(ResultData result) {
		if (callback != null) {
			callback.onQueryResult(result.getSuccessData(),
					result.getErrorData(), result.getStatus());
		}
	}
	
	@Override
	protected void onPostExecute(Object result) {
		notifyCallback((ResultData)result);
	}

	private QueryCallback callback;	
	/**
	 * The same client object the base task holds, assigned in prepare.
	 */
	private HttpRequestClient request;
}
