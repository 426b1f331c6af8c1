/*
 * Wraps Apache HttpClient for blocking GET and JSON POST requests. fetch sends a GET to the
 * constructor URL, fetchUrl sends a GET to a URL it is given, and post sends a map as a JSON body
 * to the constructor URL. Each call builds a new DefaultHttpClient. Only a 200 response fills a
 * new responseStream, which callers read afterwards through getResponseStream. Network errors
 * surface as IOException.
 */
package jp.co.norvania.app.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class HttpRequester {

    private String url = null;
    private String username = null;
    private String password = null;
    /**
     * Holds the body of the last 200 response from any of the three methods. It is null until the
     * first success, and other status codes leave it as it was.
     */
    private ByteArrayOutputStream responseStream;


    /**
     * With this constructor url stays null; fetchUrl takes its own URL instead.
     */
    public HttpRequester() {
        super();
    }

    public HttpRequester(String addr) {
        url = addr;
    }

    public ByteArrayOutputStream getResponseStream() {
        return responseStream;
    }

    public void fetch(int connectionTimeout, int readTimeout) throws IOException {
        DefaultHttpClient httpClient = new DefaultHttpClient();

        HttpParams httpParams = httpClient.getParams();
        // A value of 0 keeps the client default; any other value is set as a timeout in
        // milliseconds.
        if( connectionTimeout != 0 ) {
            HttpConnectionParams.setConnectionTimeout(httpParams, connectionTimeout);
        }
        if( readTimeout != 0 ) {
            HttpConnectionParams.setSoTimeout(httpParams, readTimeout);
        }

        // Unlike fetchUrl and post, fetch attaches no credentials.
        HttpGet httpGet = new HttpGet(this.url);

        HttpResponse res = httpClient.execute(httpGet);

        int responseCode = res.getStatusLine().getStatusCode();

        // Any other status, such as 404, returns without throwing and leaves responseStream with
        // its previous value.
        if( responseCode == 200 ) {
            responseStream = new ByteArrayOutputStream();
            // writeTo copies the whole entity into memory.
            res.getEntity().writeTo(responseStream);
        }
    }

    public void fetchUrl(String inUrl, int connectionTimeout, int readTimeout) throws IOException {
        DefaultHttpClient httpClient = new DefaultHttpClient();

        HttpParams httpParams = httpClient.getParams();
        if( connectionTimeout != 0 ) {
            HttpConnectionParams.setConnectionTimeout(httpParams, connectionTimeout);
        }
        if( readTimeout != 0 ) {
            HttpConnectionParams.setSoTimeout(httpParams, readTimeout);
        }

        HttpGet httpGet = new HttpGet(inUrl);

        // Credentials are attached only when both username and password are non-null.
        if(this.username != null && this.password != null) {
            // AuthScope.ANY offers these credentials to any host and realm that asks for
            // authentication.
            httpClient.getCredentialsProvider().setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(username, password));
        }

        HttpResponse res = httpClient.execute(httpGet);

        int responseCode = res.getStatusLine().getStatusCode();

        if( responseCode == 200 ) {
            responseStream = new ByteArrayOutputStream();
            res.getEntity().writeTo(responseStream);
        }
    }

    public void post(Map dataMap, int connectionTimeout, int readTimeout) throws IOException {
        // POST
        DefaultHttpClient httpClient = new DefaultHttpClient();

        HttpParams httpParams = httpClient.getParams();
        if( connectionTimeout != 0 ) {
            HttpConnectionParams.setConnectionTimeout(httpParams, connectionTimeout);
        }
        if( readTimeout != 0 ) {
            HttpConnectionParams.setSoTimeout(httpParams, readTimeout);
        }

        HttpPost httpPost = new HttpPost(this.url);

        if(this.username != null && this.password != null) {
            httpClient.getCredentialsProvider().setCredentials(AuthScope.ANY, new UsernamePasswordCredentials(username, password));
        }

        // A null map sends the POST with no body.
        if( dataMap != null ) {
            JSONObject dataJson = new JSONObject(dataMap);

            // JSONObject(Map) turns each entry into a JSON field, and the body is encoded as
            // UTF-8.
            StringEntity se = new StringEntity(dataJson.toString(), "UTF-8");
            httpPost.setEntity(se);
        }

        // Both headers set here mark JSON as the request body type and as the expected response.
        httpPost.setHeader("Accept", "application/json");
        httpPost.setHeader("Content-type", "application/json");

        HttpResponse res = httpClient.execute(httpPost);

        int responseCode = res.getStatusLine().getStatusCode();

        if( responseCode == 200 ) {
            responseStream = new ByteArrayOutputStream();
            res.getEntity().writeTo(responseStream);
        }
    }
}
