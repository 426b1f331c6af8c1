/*
 * Turns HTTP responses, invalid arguments and exceptions into ResultData objects. The status is
 * "OK" with success data, or "NG" with an ErrorData. The response builders compare the actual
 * status with the one a task expects. The validators return null when the arguments are acceptable
 * and an error result otherwise. Every error path ends in buildErrorResult. It takes the code and
 * message ids from a ServerException (500) or a ClientException (400), and otherwise from the
 * status and message ids it is given.
 */
package jp.co.renriza.ocpf.sdk.util;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.IOException;

import jp.co.renriza.ocpf.sdk.data.ErrorData;
import jp.co.renriza.ocpf.sdk.data.ErrorDetail;
import jp.co.renriza.ocpf.sdk.data.ResultData;
import jp.co.renriza.ocpf.sdk.error.ErrorCodes;
import jp.co.renriza.ocpf.sdk.error2.ClientException;
import jp.co.renriza.ocpf.sdk.error2.OcpfException;
import jp.co.renriza.ocpf.sdk.error2.ServerException;
import jp.co.renriza.ocpf.sdk.http.HttpRequestClient;
import jp.co.renriza.ocpf.sdk.http.StatusMessages;

/**
 * Factory Utility class to create error and success result objects.
 *
 */
public class ResultFactory {

	/**
	 * Create ErrorData object.
	 * @param errorDetail
	 */
	public static ErrorData buildErrorData(ErrorDetail errorDetail) {
		ErrorData errorData = new ErrorData();
		errorData.setError(errorDetail);
		return errorData;
	}

	/**
	 * On the expected status the body is parsed into successResultClass; a parse failure there is
	 * not caught and propagates to the caller.
	 */
	public static ResultData buildResultFromJson(final int expectedStatus,
			final int resStatusCode, final String responseBody,
			final Class<?> successResultClass) {
		final com.google.gson.Gson gson = new com.google.gson.Gson();
		ResultData resultData = new ResultData();

		if (expectedStatus == resStatusCode) {
			resultData.setSuccessData(
					gson.fromJson(responseBody, successResultClass));
			resultData.setStatus("OK");
			
		} else {
			try {
				// Any other status is expected to carry an ErrorData body in JSON.
				resultData.setErrorData(
						gson.fromJson(responseBody, ErrorData.class));
				resultData.setStatus("NG");
			} catch (com.google.gson.JsonSyntaxException jsonEx) {
				// For example, a 404 with a body that is not JSON gives code 404, its status
				// message and the jsonConvertError ids.
				return buildErrorResult(jsonEx, resStatusCode,
						ErrorCodes.jsonConvertError);
			} catch (Exception ex) {
				return buildErrorResult(ex, resStatusCode,
						ErrorCodes.unknownError);
			}
		}
		
		return resultData;
	}	

	public static ResultData buildResultFromResponse(final int expectedStatus,
			final int resStatusCode, final HttpRequestClient request,
			final Class<?> successResultClass) throws IOException {
		ResultData resultData = new ResultData();

		if (expectedStatus == resStatusCode) {
			byte[] body = null;
			Bitmap bmp = null;			
			// Only Bitmap and byte[] are read, so for any other class the success data is null.
			if (successResultClass == Bitmap.class) {
				bmp = request.getBitmap();				
			}
			if (successResultClass == byte[].class) {
				body = request.getBodyBytes();
			}
			resultData.setStatus("OK");
			// body is null unless byte[] was requested, so this picks whichever of the two was
			// filled.
			resultData.setSuccessData(
					successResultClass == byte[].class ? body : bmp);
		} else {
			final com.google.gson.Gson gson = new com.google.gson.Gson();
			try {
				resultData.setErrorData(gson.fromJson(request.getBody(), ErrorData.class));
				resultData.setStatus("NG");
			} catch (com.google.gson.JsonSyntaxException jsonEx) {
				return buildErrorResult(jsonEx, resStatusCode,
						ErrorCodes.jsonConvertError);
			} catch (Exception ex) {
				return buildErrorResult(ex, resStatusCode,
						ErrorCodes.unknownError);
			}
		}
		
		return resultData;
	}	
	
	/**
	 * Validate the arguments passed to query
	 * @param context
	 * @param successResultClass
	 * @param resourceUrl
	 */
	public static ResultData validateQuery(Context context,
										   Class<?> successResultClass,
										   String resourceUrl) {
		// The checks run in a fixed order and the first failure wins: context, then resource URL,
		// then success class.
		ResultData resultData = validateContext(context, resourceUrl);
		if (resultData != null) return resultData;
		
		if (successResultClass == null) {
			return errorResult(new ClientException(
							"Success data object class type should not be empty",
							ErrorCodes.responseClassEmpty));
		}
		
		return null;
	}
	
	/**
	 * Validate the arguments passed to post/send methods
	 * @param context
	 * @param successResultClass
	 * @param resourceUrl
	 * @param requestData
	 */
	public static ResultData validateRequest(
							  Context context,
				              Class<?> successResultClass, 
				              String resourceUrl, 
				              Object requestData) {

		// Request validation runs every query check first, then adds the payload check.
		ResultData resultData = validateQuery(context, successResultClass, resourceUrl);
		if (resultData != null) return resultData;
		
		if (requestData == null) {
			return errorResult(new ClientException(
							   "Request object data should not be empty",
							   ErrorCodes.requestDataEmpty));
		}

		return null;
	}	
	

	public static ResultData validateContext(Context context,
											 String resourceUrl) {
		if (context == null) {
			return errorResult(new ClientException(
			   "Context should not be empty",
			   ErrorCodes.contextNull));
		} else if (StringUtils.isEmpty(resourceUrl)) {
			return errorResult(new ClientException(
			   "Resource URL should not be empty",
			   ErrorCodes.resourceUrlEmpty));
		}
		
		return null;
	}
	
	/**
	 * Construct error result based the exception.
	 * @param ex
	 */
	public static ResultData errorResult(Exception ex) {
		// The 500 applies only to exceptions that are neither ServerException nor ClientException,
		// because those two set their own code.
		return buildErrorResult(ex, 500, null);
	}
	
	/**
	 * Construct error result based the exception and status code.
	 * Take the error details from the error message ids.
	 * 
	 * @param ex
	 * @param statusCode
	 * @param msgIds
	 */
	private static ResultData buildErrorResult(
									Exception    ex, 
									int          statusCode,
									String[]     msgIds) {
		ErrorDetail errorDetail = new ErrorDetail();

		// Typed exceptions take their message ids from the exception itself and ignore the
		// statusCode and msgIds arguments.
		if (ex instanceof ServerException) {
			errorDetail.setCode(500);
			errorDetail.setMessage(StatusMessages.forCode(500));
			return buildNgResult((OcpfException)ex, errorDetail);
		} else if (ex instanceof ClientException) {
			errorDetail.setCode(400);
			errorDetail.setMessage(StatusMessages.forCode(400));
			return buildNgResult((OcpfException)ex, errorDetail);
		}
		
		// Other exceptions fall back to the unknown-error ids when none are given.
		if (msgIds == null) {
			msgIds = ErrorCodes.unknownError;
		}
		
		errorDetail.setCode(statusCode);
		errorDetail.setMessage(StatusMessages.forCode(statusCode));
		// msgIds must hold at least two entries: index 0 is the message id and index 1 the detail.
		ErrorDetailFiller.fillDetail(msgIds, errorDetail);
		ResultData resultData = new ResultData();
		resultData.setStatus("NG");
		resultData.setErrorData(buildErrorData(errorDetail));
		
		return resultData;
	}

	/**
	 * Prepare Error Result with custom message, msgIds. Used with try-catch.
	 * 
	 * @param ex	 
	 * @param msgIds
	 */
	public static ResultData errorResultWithMessages(
									Exception ex, 
									String[]  msgIds) {
		// Every exception is rewrapped as a ServerException carrying its message, so these results
		// always have code 500 and the given ids.
		ServerException errorEx = new ServerException(ex.getMessage());
		// Replaces the unknown-error ids that the one-argument constructor sets.
		errorEx.setMsgIds(msgIds);
		return errorResult(errorEx);
	}	
	
	/**
	 * Prepare HTTP NG Result object from Exception.
	 * 
	 * @param ex
	 * @param errorDetail
	 */
	private static ResultData buildNgResult(OcpfException ex, ErrorDetail errorDetail) {
		ResultData resultData = new ResultData();
		resultData.setStatus("NG");
		// The message id and detail come from the first two entries of the exception's message
		// ids.
		ErrorDetailFiller.fillDetail(ex, errorDetail);
		resultData.setErrorData(buildErrorData(errorDetail));
		return resultData;
	}	
	
	public static ResultData errorResultFromMsgIds(final String[] msgIds) {
		// The second id also serves as the exception message, and the result is a 500 error.
		final String msg = ErrorDetailFiller.getDetail(msgIds);
		return errorResult(new ServerException(msg, msgIds));
	}	

}
