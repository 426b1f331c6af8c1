/*
 * Runs one upload while a spinner dialog that cannot be cancelled is shown, then reports a status
 * string to UploadCallback. onCreateDialog turns the fragment arguments into a request URL, a
 * parameter list and a request type, then starts UploadTask. The task sends either a JSON body
 * (postJson) or a JPEG multipart body (postMultipart) in the background, and onPostExecute hands
 * the result to the callback on the main thread. The ProgressDialog sits in a static field that
 * all instances share: while it is set, onCreateDialog returns it without starting another upload,
 * and onDestroy dismisses and clears it.
 */
package jp.co.norvania.app.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class UploadDialogFragment extends DialogFragment {
    private static String BASE_URL = "https://www4.api.example/sss/api/";
    static int TYPE_SAVE_IMAGE = 1;
    static int TYPE_SAVE_QR = 0;
    private static ProgressDialog progressDialog;
    UploadCallback callback;
    List<NameValuePair> params = new ArrayList<>();
    /**
     * Starts at -1 so it matches neither type until onCreateDialog recognises the endpoint.
     */
    int requestType = -1;
    UploadTask uploadTask;
    String url = null;

    public interface UploadCallback {
        void onUploadResult(String status);
    }

    /**
     * The result is "OK" only for HTTP 204 and "NG" for any other status. It is "RETRY" when any
     * exception is thrown, and null when the type is unrecognised or the params are null.
     */
    class UploadTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... unused) {
            if (UploadDialogFragment.this.requestType == UploadDialogFragment.TYPE_SAVE_QR) {
                return UploadDialogFragment.this.postJson(UploadDialogFragment.this.url, UploadDialogFragment.this.params);
            } else if (UploadDialogFragment.this.requestType == UploadDialogFragment.TYPE_SAVE_IMAGE) {
                return UploadDialogFragment.this.postMultipart(UploadDialogFragment.this.url, UploadDialogFragment.this.params);
            }
            // Reached when the URL named neither endpoint, so the callback receives null.
            return null;
        }

        @Override
        protected void onPostExecute(String status) {
            notifyResult(status);
        }

        protected void notifyResult(String status) {
            if (UploadDialogFragment.this.callback != null) {
                UploadDialogFragment.this.callback.onUploadResult(status);
            }
        }
    }

    // Sends every parameter except the image file as a JSON body.
    private String postJson(String requestUrl, List<NameValuePair> requestParams) {
        String status;
        if (requestParams != null) {
            try {
                HttpPost post = new HttpPost(requestUrl);
                // With the params from onCreateDialog, the body holds registrykey, code and
                // qrcode; imagefile is left out.
                JSONObject json = new JSONObject();
                for (int i = 0; i < requestParams.size(); i++) {
                    String name = requestParams.get(i).getName();
                    if (!name.equals("imagefile")) {
                        json.put(name, requestParams.get(i).getValue());
                    }
                }
                post.setEntity(new StringEntity(json.toString(), "UTF-8"));
                DefaultHttpClient client = new DefaultHttpClient();
                HttpResponse response = client.execute(post);
                int statusCode = response.getStatusLine().getStatusCode();
                HttpEntity entity = response.getEntity();
                // Only 204 counts as success, so a 200 with a body gives "NG".
                if (statusCode == 204) {
                    status = "OK";
                    Log.i("HTTP", statusCode + "=====");
                } else {
                    Log.i("HTTP", statusCode + "=====");
                    // Reads the error body for the log before consumeContent releases it.
                    Log.i("HTTP", EntityUtils.toString(entity, "UTF-8"));
                    status = "NG";
                }
                if (entity != null) {
                    entity.consumeContent();
                }
                client.getConnectionManager().shutdown();
            } catch (Exception e) {
                status = "RETRY";
            }
        } else {
            status = null;
        }
        return status;
    }

    // Uploads the first "imagefile" entry as a JPEG multipart body.
    private String postMultipart(String requestUrl, List<NameValuePair> requestParams) {
        String status;
        if (requestParams != null) {
            try {
                HttpPost post = new HttpPost(requestUrl);
                MultipartEntityBuilder builder = MultipartEntityBuilder.create();
                builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                for (int i = 0; i < requestParams.size(); i++) {
                    // Only the first "imagefile" entry is sent, as the "fileUpload" part. code and
                    // registrykey travel in the URL's query string instead.
                    if (requestParams.get(i).getName().equals("imagefile")) {
                        String fileName = requestParams.get(i).getValue();
                        // openFileInput opens a file in the app's private files directory. A
                        // missing file throws FileNotFoundException, which turns into "RETRY".
                        builder.addBinaryBody("fileUpload", getActivity().openFileInput(fileName),
                                ContentType.create("image/jpeg"), fileName);
                        break;
                    }
                }
                post.setEntity(builder.build());
                DefaultHttpClient client = new DefaultHttpClient();
                HttpResponse response = client.execute(post);
                int statusCode = response.getStatusLine().getStatusCode();
                HttpEntity entity = response.getEntity();
                if (statusCode == 204) {
                    status = "OK";
                    Log.i("HTTP", statusCode + "=====");
                } else {
                    Log.i("HTTP", statusCode + "=====");
                    Log.i("HTTP", EntityUtils.toString(entity, "UTF-8"));
                    status = "NG";
                }
                if (entity != null) {
                    entity.consumeContent();
                }
                client.getConnectionManager().shutdown();
                return status;
            } catch (Exception e) {
                status = "RETRY";
            }
        } else {
            status = null;
        }
        return status;
    }

    public void setCallback(UploadCallback listener) {
        // Must be set before the upload finishes, or notifyResult drops the result.
        this.callback = listener;
    }

    @Override
    public Dialog getDialog() {
        // Returns the shared static dialog rather than the one the superclass tracks.
        return progressDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (progressDialog != null) {
            return progressDialog;
        }
        // Arguments must be set before the fragment is shown, because every value is read from
        // them.
        String title = getArguments().getString("title");
        String message = getArguments().getString("message");
        this.url = getArguments().getString("url");
        // The "url" argument is an endpoint name. For example, "SaveQRCode" becomes BASE_URL +
        // "SaveQRCode.ashx?code=<code>&registrykey=<key>" after the next lines.
        this.url = BASE_URL + this.url + ".ashx";
        String code = getArguments().getString("code");
        String registrykey = getArguments().getString("registrykey");
        String imagefile = getArguments().getString("imagefile");
        String qrcode = getArguments().getString("qrcode");
        // Values are joined as given, so a missing code or key appears as the text "null".
        this.url += "?code=" + code + "&registrykey=" + registrykey;
        this.params.clear();
        this.params.add(new BasicNameValuePair("registrykey", registrykey));
        this.params.add(new BasicNameValuePair("code", code));
        // The type is chosen by a substring of the full URL. If neither name matches, the URL is
        // emptied and requestType keeps its value, -1 for a new fragment.
        if (this.url.contains("SaveQRCode")) {
            this.requestType = TYPE_SAVE_QR;
            this.params.add(new BasicNameValuePair("qrcode", qrcode));
        } else if (this.url.contains("SaveImageFile")) {
            this.requestType = TYPE_SAVE_IMAGE;
            this.params.add(new BasicNameValuePair("imagefile", imagefile));
        } else {
            this.url = "";
        }
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(title);
        progressDialog.setMessage(message);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCanceledOnTouchOutside(false);
        // With outside taps also disabled, the dialog closes only when code dismisses it, such as
        // in onDestroy.
        setCancelable(false);
        this.uploadTask = new UploadTask();
        // Starts the upload as soon as the dialog is created, so showing the fragment begins the
        // request.
        this.uploadTask.execute();
        return progressDialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Clearing the static field lets the next instance build a new dialog and start a new
            // upload.
            progressDialog = null;
        }
    }
}
