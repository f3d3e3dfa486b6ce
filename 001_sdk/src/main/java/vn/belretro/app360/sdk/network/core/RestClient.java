/*
 * One-shot asynchronous HTTP client built on Apache HttpClient. Callers add headers and a body,
 * then call get, post or patch. send joins baseUrl and the path and starts a RequestTask, which
 * runs executeRequest off the main thread and stores status, reason and body in this instance's
 * fields; onPostExecute then hands a RestResponse to the callback. Request settings and results
 * live in fields, so each instance serves one request, and every configuration call must come
 * before the verb method.
 */
package vn.belretro.app360.sdk.network.core;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

public final class RestClient {
    private ArrayList<NameValuePair> headers;

    /**
     * Sent as a query string for GET, and as a URL-encoded body for POST or PUT when no JSON body
     * is set.
     */
    private ArrayList<NameValuePair> formParams;
    /**
     * Takes precedence over formParams in applyBody.
     */
    private String jsonBody;
    private String baseUrl;
    private String requestUrl;
    private String username;
    private String password;
    /**
     * Stays 0 until a response arrives, and RequestTask treats anything outside 200 to 299 as a
     * failure.
     */
    private int statusCode;
    private String reasonPhrase;
    private String responseBody;
    private boolean basicAuth;
    /**
     * May be null, in which case results are dropped.
     */
    private ResponseCallback callback;
    protected Context context;

    public RestClient() {
        formParams = new ArrayList<>();
        headers = new ArrayList<>();
    }

    public RestClient(String baseUrl) {
        // Sets a process-wide system property on every construction; it is not a setting of this
        // instance alone.
        System.setProperty("http.keepAlive", "false");
        this.baseUrl = baseUrl;
        formParams = new ArrayList<>();
        headers = new ArrayList<>();
    }

    private void setBasicAuth(String username, String password) {
        basicAuth = true;
        this.username = username;
        this.password = password;
    }

    public void addHeader(String name, String value) {
        headers.add(new BasicNameValuePair(name, value));
    }

    private void addFormParam(String name, String value) {
        formParams.add(new BasicNameValuePair(name, value));
    }

    /**
     * Runs synchronously on the calling thread and needs requestUrl already set by send;
     * RequestTask calls it from doInBackground.
     */
    public void executeRequest(RequestMethod method) throws Exception {
        switch (method) {
            case GET:
                //add parameters
                performRequest(applyHeaders(new HttpGet(requestUrl + buildQueryString())));
                break;
            case POST:
                performRequest(applyBody(applyHeaders(new HttpPost(requestUrl))));
                break;
            case PUT:
                performRequest(applyBody(applyHeaders(new HttpPut(requestUrl))));
                break;
            case DELETE:
                performRequest(applyHeaders(new HttpDelete(requestUrl)));
                break;
            case PATCH:
                performRequest(applyBody(applyHeaders(new HttpPatch(requestUrl))));
        }
    }

    private HttpUriRequest applyHeaders(HttpUriRequest request) throws Exception {
        for (NameValuePair header : headers) {
            request.addHeader(header.getName(), header.getValue());
        }

        // Basic credentials are added up front as a header computed from username and password,
        // without waiting for a server challenge.
        if (basicAuth) {
            UsernamePasswordCredentials credentials = new UsernamePasswordCredentials(username, password);
            request.addHeader(new BasicScheme().authenticate(credentials, request));
        }

        return request;
    }

    private HttpUriRequest applyBody(HttpUriRequest request) throws Exception {
        // A JSON body wins over form parameters, and form parameters are attached only to POST and
        // PUT. GET and DELETE never get a body, because executeRequest does not pass them here.
        if (jsonBody != null) {
            request.addHeader("Content-Type", "application/json");
            if (request instanceof HttpPost) {
                ((HttpPost) request).setEntity(new StringEntity(jsonBody, HTTP.UTF_8));
            } else if (request instanceof HttpPut) {
                ((HttpPut) request).setEntity(new StringEntity(jsonBody, HTTP.UTF_8));
            } else if (request instanceof HttpPatch) {
                ((HttpPatch) request).setEntity(new StringEntity(jsonBody, HTTP.UTF_8));
            }
        } else if (!formParams.isEmpty()) {
            if (request instanceof HttpPost) {
                ((HttpPost) request).setEntity(new UrlEncodedFormEntity(formParams, HTTP.UTF_8));
            } else if (request instanceof HttpPut) {
                ((HttpPut) request).setEntity(new UrlEncodedFormEntity(formParams, HTTP.UTF_8));
            }
        }

        return request;
    }

    private String buildQueryString() throws Exception {
        StringBuffer queryString = new StringBuffer();
        if (!formParams.isEmpty()) {
            queryString.append("?");
            for (NameValuePair nvp : formParams) {
                // With no pairs the result is empty and the GET URL stays unchanged. Otherwise the
                // leading "?" makes the length 1, so the first pair gets no ampersand: a=1 and
                // b="x y" give "?a=1&b=x+y".
                String amp = (queryString.length() > 1) ? "&" : "";
                queryString.append(amp + nvp.getName() + "=" + URLEncoder.encode(nvp.getValue(), "UTF-8"));
            }
        }

        return queryString.toString();
    }

    public String getReasonPhrase() {
        return reasonPhrase;
    }

    public String getResponseBody() {
        return responseBody;
    }

    public int getStatusCode() {
        return statusCode;
    }

    private void setContext(Context context) {
        this.context = context;
    }

    public void setBody(String body) {
        this.jsonBody = body;
    }

    /**
     * Connect and read timeouts are 30000 ms each. On protocol or IO errors, also while reading
     * the body, statusCode is 0, which onPostExecute reports as a failure.
     */
    private void performRequest(HttpUriRequest request) {
        // A fresh client for each request, whose connection manager is shut down on every exit
        // path.
        DefaultHttpClient client = new DefaultHttpClient();
        HttpParams params = client.getParams();
        HttpConnectionParams.setConnectionTimeout(params, 30000);
        HttpConnectionParams.setSoTimeout(params, 30000);

        try {
            HttpResponse httpResponse = client.execute(request);
            // If reading the body then fails, the IOException handler resets statusCode to 0, but
            // reasonPhrase keeps the server's value.
            statusCode = httpResponse.getStatusLine().getStatusCode();
            reasonPhrase = httpResponse.getStatusLine().getReasonPhrase();

            HttpEntity entity = httpResponse.getEntity();
            // Without an entity, responseBody stays null and reaches the callback as a null body.
            if (entity != null) {
                InputStream inputStream = entity.getContent();
                responseBody = readStream(inputStream);
                inputStream.close();
            }
            client.getConnectionManager().shutdown();
        } catch (ClientProtocolException e) {
            client.getConnectionManager().shutdown();
            e.printStackTrace();
        } catch (IOException e) {
            statusCode = 0;
            client.getConnectionManager().shutdown();
            e.printStackTrace();
        }
    }

    /**
     * Lines are rejoined with "\n", so CRLF becomes LF and a non-empty result ends with a newline.
     * Decoding uses the platform default charset, and a read error is thrown.
     */
    private static String readStream(InputStream stream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        StringBuilder responseBody = new StringBuilder();
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                responseBody.append(line + "\n");
            }
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return responseBody.toString();
    }

    private void send(String url, RequestMethod method, ResponseCallback callback) {
        // No separator is inserted, so base "b/" and path "p" give "b/p".
        requestUrl = baseUrl + url;
        this.callback = callback;
        // AsyncTask runs doInBackground on a worker thread and onPostExecute on the main thread,
        // so callbacks arrive on the main thread.
        new RequestTask().execute(method);
    }

    public void get(String url, ResponseCallback callback) {
        send(url, RequestMethod.GET, callback);
    }

    public void post(String url, ResponseCallback callback) {
        send(url, RequestMethod.POST, callback);
    }

    private void put(String url, ResponseCallback callback) {
        send(url, RequestMethod.PUT, callback);
    }

    private void delete(String url, ResponseCallback callback) {
        send(url, RequestMethod.DELETE, callback);
    }

    public void patch(String url, ResponseCallback callback) {
        send(url, RequestMethod.PATCH, callback);
    }

    /**
     * PATCH request that can carry a body, reporting its own method name the way the library's
     * HttpPost and HttpPut do.
     */
    public static final class HttpPatch extends HttpEntityEnclosingRequestBase {
        public final static String METHOD_NAME = "PATCH";

        public HttpPatch() {
            super();
        }

        public HttpPatch(final URI uri) {
            super();
            setURI(uri);
        }

        /**
         * URI.create throws IllegalArgumentException for a malformed string; inside RequestTask
         * that becomes a null response and a failure callback.
         */
        public HttpPatch(final String uri) {
            super();
            setURI(URI.create(uri));
        }

        @Override
        public String getMethod() {
            return METHOD_NAME;
        }
    }

    final class RequestTask extends AsyncTask<RequestMethod, Void, RestResponse> {
        @Override
        protected RestResponse doInBackground(RequestMethod... requestMethods) {
            try {
                executeRequest(requestMethods[0]);
                // Also reached after a transport error, then with status 0, which leads to a
                // failure callback; only an exception thrown out of executeRequest gives null.
                return new RestResponse(getStatusCode(), getReasonPhrase(), getResponseBody());
            } catch (Exception exception) {
                exception.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(RestResponse response) {
            // Success means a status from 200 to 299, so a null response or status 0 fails.
            if (response == null || response.getStatusCode() < 200 || response.getStatusCode() >= 300) {
                if (callback != null) {
                    callback.onFailure(new ResponseException(response));
                }
            } else {
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }
        }
    }
}
