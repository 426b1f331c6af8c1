/*
 * Wraps one Apache DefaultHttpClient per instance. GET, POST and PUT all pass through
 * executeRequest, which applies the stored headers, registers the https scheme when needed, sets
 * 10-second timeouts, runs the request, and saves the response. The body, byte, bitmap and status
 * methods read that saved response, so a request must run first. Headers persist across every
 * later request.
 */
package jp.co.renriza.ocpf.sdk.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public class HttpRequestClient {
	/**
	 * Holds the latest completed response. It stays null until the first request succeeds.
	 */
	HttpResponse response;
	HttpClient httpClient;
	/**
	 * Headers are never cleared, so each one is sent with every later request.
	 */
	HashMap<String, String> headers;
	String body;
	byte[] bodyBytes;
	private HttpUriRequest currentRequest;

	public HttpRequestClient() {
		if (httpClient == null) {
			// http client object
			httpClient = new DefaultHttpClient();

		}
	}

	private HttpResponse executeRequest(String url, HttpUriRequest httpRequest) throws IOException
	{
		// Kept so abort() can cancel this request.
		currentRequest = httpRequest;
		// add header
		if (headers != null) {
			httpRequest.setHeaders(toHeaderArray(headers));
		}

		// run http request

		// HTTPSの場合はSSLソケットファクトリを設定
		URL urlCheck = new URL(url);
		if ("https".equals(urlCheck.getProtocol())) {
			// Registration happens again on every https request.
			registerHttpsScheme(urlCheck);
		}

		// 接続時のタイムアウト10秒
		httpClient.getParams().setIntParameter(CoreConnectionPNames.SO_TIMEOUT,10000);
		// Both timeouts are set on the client's shared parameters, in milliseconds.
		httpClient.getParams().setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,10000);

		response = httpClient.execute(httpRequest);
		// The caches are cleared only after execute returns. If execute throws, the previous
		// response and its cached body remain readable.
		body = null;
		bodyBytes = null;

		return response;
	}

	@SuppressWarnings("deprecation")
	private void registerHttpsScheme(URL url) throws IOException {
		try {
			KeyStore trustStore = KeyStore.getInstance(KeyStore
					.getDefaultType());
			// Loading with null creates an empty key store.
			trustStore.load(null, null);

			SSLSocketFactory sf = new DefaultTrustSocketFactory(trustStore);
			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

			httpClient.getConnectionManager().getSchemeRegistry()
					.register(new Scheme("https", sf, 443));

		} catch (GeneralSecurityException e) {
			// Wrapped so callers have only IOException to handle.
			throw new IOException(e);
		}
	}

	private Header[] toHeaderArray(HashMap<String, String> headers) {
		List<Header> retval = new ArrayList<Header>();

		for (String key : headers.keySet()) {
			retval.add(new BasicHeader(key, headers.get(key)));
		}

		// One header per map key, in HashMap iteration order.
		return retval.toArray(new Header[retval.size()]);
	}

	/**
	 * Decodes the body as UTF-8 whatever charset the response declares, and caches the result until
	 * the next request.
	 * Returns null when there is no entity, and throws if no request has run.
	 */
	public String getBody() throws IOException {
		if (body == null) {
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				body = new String(EntityUtils.toByteArray(entity), "UTF-8");
			}
		}
		return body;

	}

	public HttpResponse get(String url) throws IOException {
		return executeRequest(url, new HttpGet(url));
	}

	public HttpResponse post(String url, String postBody) throws IOException {
		HttpPost httpPost = new HttpPost(url);
		httpPost.setEntity(new StringEntity(postBody));
		return executeRequest(url, httpPost);
	}

	public HttpResponse put(String url, String postBody) throws IOException {
		HttpPut httpPut = new HttpPut(url);
		httpPut.setEntity(new StringEntity(postBody));
		return executeRequest(url, httpPut);
	}

	public byte[] getBodyBytes() throws IOException {

		// This cache is separate from the string body cache and is also cleared by each new
		// request.
		if (bodyBytes == null) {
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				bodyBytes = EntityUtils.toByteArray(entity);
			}
		}

		return bodyBytes;
	}

	public Bitmap getBitmap() throws IOException {
		byte[] bytes = getBodyBytes();
		if (bytes != null) {
			// decodeByteArray returns null when the bytes are not a decodable image.
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		}

		return null;
	}

	public void addHeader(String key, String value) {

		if (headers == null) {
			headers = new HashMap<String, String>();
		}

		// A repeated key replaces the earlier value.
		headers.put(key, value);
	}

	public void shutdown() {
		if (httpClient != null) {
			// Shuts down the client's connection manager, which this instance uses for all of its
			// requests.
			httpClient.getConnectionManager().shutdown();
		}
	}

	public void abort() {
		if (currentRequest != null) {
			// Does nothing before the first request.
			currentRequest.abort();
		}
	}

	public int getStatusCode() {
		// Reports the status of the latest completed request.
		return response.getStatusLine().getStatusCode();
	}

}
