/*
 * Holds the API base URL, auth token and company id as mutable strings, each null until set.
 * UpdateTask reads the base URL to build request URLs and passes the whole object on for headers
 * and signing.
 */
package jp.co.renriza.ocpf.sdk.data;

public class ConfigParams {

	private String ocpfApiBaseUrl;

	private String ocpfAuthToken;

	private String ocpfCompanyId;

	public String getOcpfApiBaseUrl() {

		return ocpfApiBaseUrl;
	}

	public String getOcpfAuthToken() {

		return ocpfAuthToken;
	}

	public String getOcpfCompanyId() {

		return ocpfCompanyId;
	}

	public void setOcpfApiBaseUrl(String ocpfApiBaseUrl) {
		this.ocpfApiBaseUrl = ocpfApiBaseUrl;
	}

	public void setOcpfAuthToken(String ocpfAuthToken) {
		this.ocpfAuthToken = ocpfAuthToken;
	}

	public void setOcpfCompanyId(String ocpfCompanyId) {
		this.ocpfCompanyId = ocpfCompanyId;
	}
}
