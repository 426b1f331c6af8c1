package jp.co.renriza.ocpf.sdk.error;

/**
 * SDK internal error codes
 */
public class ErrorCodes {

	/**
	 * Unknown error
	 */
	public static final String[] unknownError = { "SDK-00-00", "Unknown Error" };

	/**
	 * Json converting error
	 */
	public static final String[] jsonConvertError = { "SDK-00-01",
			"Json converting error" };

	/**
	 * Context object should not be null
	 */
	public static final String[] contextNull = { "SDK-00-02",
			"Context object should not be null" };

	/**
	 * Resource URL should not be empty
	 */
	public static final String[] resourceUrlEmpty = { "SDK-00-03",
			"Resource URL should not be empty" };

	/**
	 * Response data object class type should not be empty
	 */
	public static final String[] responseClassEmpty = { "SDK-00-04",
			"Response data object class type should not be empty" };

	/**
	 * Request data object should not be empty
	 */
	public static final String[] requestDataEmpty = { "SDK-00-05",
			"Request data object should not be empty" };

	/**
	 * Configuration field 'OCPF_API_BASE_URL' should not be empty
	 */
	public static final String[] baseUrlConfigEmpty = { "SDK-00-06",
			"Configuration field 'OCPF_API_BASE_URL' should not be empty" };

	/**
	 * Configuration field 'OCPF_COMPANY_ID' should not be empty
	 */
	public static final String[] companyIdConfigEmpty = { "SDK-00-07",
			"Configuration field 'OCPF_COMPANY_ID' should not be empty" };

	/**
	 * Configuration field 'OCPF_AUTH_TOKEN' should not be empty
	 */
	public static final String[] authTokenConfigEmpty = { "SDK-00-08",
			"Configuration field 'OCPF_AUTH_TOKEN' should not be empty" };

	/**
	 * Error occured while create the Signature
	 */
	public static final String[] signatureError = { "SDK-00-09",
			"Error occured while create the Signature" };

	/**
	 * CreateTask failed to posting API request
	 */
	public static final String[] createTaskPostError = { "SDK-01-01",
			"CreateTask failed to posting API request" };

	/**
	 * CreateTask failed to getting API responce
	 */
	public static final String[] createTaskResponseError = { "SDK-01-02",
			"CreateTask failed to getting API responce" };

	/**
	 * CreateTask failed because of connection timeout
	 */
	public static final String[] createTaskTimeout = { "SDK-01-03",
			"CreateTask failed because of connection timeout" };

	/**
	 * DeleteTask Invalid input data
	 */
	public static final String[] deleteTaskInvalidInput = { "SDK-02-01",
			"DeleteTask Invalid input data" };

	/**
	 * DeleteTask failed to posting API request
	 */
	public static final String[] deleteTaskPostError = { "SDK-02-02",
			"DeleteTask failed to posting API request" };

	/**
	 * DeleteTask failed to getting API responce
	 */
	public static final String[] deleteTaskResponseError = { "SDK-02-03",
			"DeleteTask failed to getting API responce" };

	/**
	 * DeleteTask failed because of connection timeout
	 */
	public static final String[] deleteTaskTimeout = { "SDK-02-04",
			"DeleteTask failed because of connection timeout" };

	/**
	 * QueryTask Invalid input data
	 */
	public static final String[] queryTaskInvalidInput = { "SDK-03-01",
			"QueryTask Invalid input data" };

	/**
	 * QueryTask failed to posting API request
	 */
	public static final String[] queryTaskPostError = { "SDK-03-02",
			"QueryTask failed to posting API request" };

	/**
	 * QueryTask failed to getting API responce
	 */
	public static final String[] queryTaskResponseError = { "SDK-03-03",
			"QueryTask failed to getting API responce" };

	/**
	 * QueryTask failed because of connection timeout
	 */
	public static final String[] queryTaskTimeout = { "SDK-03-04",
			"QueryTask failed because of connection timeout" };

	/**
	 * UpdateTask Invalid input data
	 */
	public static final String[] updateTaskInvalidInput = { "SDK-04-01",
			"UpdateTask Invalid input data" };

	/**
	 * UpdateTask failed to posting API request
	 */
	public static final String[] updateTaskPostError = { "SDK-04-02",
			"UpdateTask failed to posting API request" };

	/**
	 * UpdateTask failed to getting API responce
	 */
	public static final String[] updateTaskResponseError = { "SDK-04-03",
			"UpdateTask failed to getting API responce" };

	/**
	 * UpdateTask failed because of connection timeout
	 */
	public static final String[] updateTaskTimeout = { "SDK-04-04",
			"UpdateTask failed because of connection timeout" };

	/**
	 * OCPFSyncTask query failed
	 */
	public static final String[] syncQueryError = { "SDK-05-01",
			"OCPFSyncTask query failed" };

	/**
	 * OCPFSyncTask update failed
	 */
	public static final String[] syncUpdateError = { "SDK-05-02",
			"OCPFSyncTask update failed" };

	/**
	 * OCPFSyncTask create failed
	 */
	public static final String[] syncCreateError = { "SDK-05-03",
			"OCPFSyncTask create failed" };

	/**
	 * OCPFSyncTask delete failed
	 */
	public static final String[] syncDeleteError = { "SDK-05-04",
			"OCPFSyncTask delete failed" };

}
