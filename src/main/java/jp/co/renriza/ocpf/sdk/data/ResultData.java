/*
 * Carries a task outcome as untyped success data, untyped error data and a status string.
 * UpdateTask returns it from prepare and unpacks the three values into its callback.
 */
package jp.co.renriza.ocpf.sdk.data;

public class ResultData {

	private Object successData;

	private Object errorData;

	private String status;

	/**
	 * Leaves all three fields null until the setters run.
	 */
	public ResultData() {
	}

	public ResultData(Object successData, Object errorData, String status) {

		this.successData = successData;
		this.errorData = errorData;
		this.status = status;
	}

	public Object getErrorData() {

		return errorData;
	}

	public String getStatus() {

		return status;
	}

	public Object getSuccessData() {

		return successData;
	}

	public void setErrorData(Object errorData) {
		this.errorData = errorData;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setSuccessData(Object successData) {
		this.successData = successData;
	}
}
