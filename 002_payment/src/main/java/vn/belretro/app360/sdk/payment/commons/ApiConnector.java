/*
 * Sends form parameters over HttpURLConnection and returns the status and body as an HttpResult.
 * Callers add params, then call get or post; both run execute, which takes the query from
 * buildQuery (keys sorted, HMAC signature appended for CODE_ONE) and either appends it to the URL
 * for GET or writes it as the body for POST. Nothing in this class removes params, so a reused
 * instance resends earlier keys. Connection failures become 502 results rather than exceptions.
 */
package vn.belretro.app360.sdk.payment.commons;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TimeZone;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import vn.belretro.app360.sdk.scopedid.ScopedUser;

/**
 * HTTP client that sends form parameters, optionally signed, to a base URL.
 */
public class ApiConnector {

    /**
     * Of these sign-mode codes only CODE_ONE changes behavior here: buildQuery appends the
     * signature for it and returns the plain query for any other value, including the -1 from get.
     */
    public static final int CODE_ZERO = 0;
    public static final int CODE_ONE = 1;
    public static final int CODE_TWO = 2;
    public static final int CODE_THREE = 3;
    public static final int CODE_FOUR = 4;
    public static final int CODE_FOUR_ALT = 4;
    private Signer signer;
    private Context context;
    private String baseUrl;
    /**
     * Milliseconds, applied to every connection execute opens.
     */
    private int readTimeout = 3000;
    private int connectTimeout = 3000;
    /**
     * A HashMap keeps no order; buildQuery re-sorts by key so the sent query and the signed text
     * come out the same for the same params.
     */
    private Map<String, String> params;
    // CONSTRUCTOR
    public ApiConnector(Context context, String baseUrl) {
        this.baseUrl = baseUrl;
        this.context = context;
        this.params = new HashMap<String, String>();
        this.signer = new HmacSigner();

    }

    /**
     * Set timeout for read from server response, by default is 3000ms.
     *
     * @param timeout
     *         timeout in millisecond unit
     */
    public void setReadTimeout(int timeout) {
        this.readTimeout = timeout;
    }

    public void setConnectTimeout(int timeout) {
        this.connectTimeout = timeout;
    }

    public void addParam(String key, String value) {
        // Null becomes "" so URLEncoder.encode in buildQuery never gets null; putting a key again
        // replaces its value.
        value = value == null ? "" : value;
        this.params.put(key, value);
    }

    public HttpResult get() {
        // get passes -1, so queries sent through it are unsigned.
        return this.execute("GET", -1);
    }

    public HttpResult post(int signMode) {
        return this.execute("POST", signMode);
    }

    /**
     * Request to connect to server.
     *
     * @param method
     *         the POST or GET request
     * @param signMode
     *         the sign mode, {@link #CODE_ONE} appends a signature to the query
     * @return HttpResult
     * @see HttpResult
     */
    protected HttpResult execute(String method, int signMode) {
        HttpURLConnection conn = null;
        // The query is built before the method is checked, so an unknown method still builds it
        // before returning 405.
        String urlParameters = this.buildQuery(method, this.params, signMode);
        if (method.equals("GET")) {
            String fullUrl = String.format("%s?%s", this.baseUrl, urlParameters);
            try {
                conn = (HttpURLConnection) (new URL(fullUrl)).openConnection();
                conn.setConnectTimeout(this.connectTimeout);
                conn.setReadTimeout(this.readTimeout);
            } catch (MalformedURLException e) {
                return new HttpResult(502, e.getMessage());
            } catch (IOException e) {
                return new HttpResult(502, e.getMessage());
            }
        } else if (method.equals("POST")) {
            try {
                conn = (HttpURLConnection) (new URL(this.baseUrl)).openConnection();
                conn.setConnectTimeout(this.connectTimeout);
                conn.setReadTimeout(this.readTimeout);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; application/json");
                conn.setRequestProperty("Content-Language", "en-US");
                // Only a non-empty token adds a Bearer Authorization header.
                String token = ScopedUser.getCurrentUser().getToken();
                if (!TextUtils.isEmpty(token)) {
                    conn.setRequestProperty("Authorization", "Bearer " + token);
                }
                if (!TextUtils.isEmpty(urlParameters)) {
                    // Counts bytes of the query; URLEncoder output is ASCII, so "a=1&b=2" gives 7.
                    conn.setRequestProperty("Content-Length", Integer.toString(urlParameters.getBytes().length));
                }
                conn.setUseCaches(false);
                conn.setDoInput(true);
                conn.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                // With an empty query nothing is written, but the stream is still opened and
                // closed, so the POST goes out with an empty body.
                if (!TextUtils.isEmpty(urlParameters)) {
                    // writeBytes keeps only the low byte of each char, which loses nothing because
                    // the encoded query is ASCII.
                    wr.writeBytes(urlParameters);
                }
                wr.flush();
                wr.close();
            } catch (MalformedURLException e) {
                return new HttpResult(502, e.getMessage());
            } catch (IOException e) {
                return new HttpResult(502, e.getMessage());
            }
        } else {
            return new HttpResult(405, "Unknown method");
        }
        // Starts at 502 so a failing getResponseCode, where a GET first actually connects, still
        // yields a result.
        int code = 502;
        String responseString = "";
        try {
            code = conn.getResponseCode();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // HttpURLConnection throws from getInputStream for error statuses such as 404, so those
        // bodies are read from the error stream instead.
        try {
            responseString = readStream(conn.getInputStream());
        } catch (IOException e) {
            responseString = readStream(conn.getErrorStream());
        }
        return new HttpResult(code, responseString);
    }

    /**
     * Lines are joined without their line breaks, so a body "a\nb" comes back as "ab"; bytes are
     * decoded with the platform default charset.
     */
    private String readStream(InputStream inputStream) {
        StringBuilder responseOutput = new StringBuilder();
        // the error stream is null when the server sent no response
        if (inputStream == null) {
            return responseOutput.toString();
        }
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(inputStream));
            String line = "";
            while ((line = br.readLine()) != null) {
                responseOutput.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return responseOutput.toString();
    }

    protected List<NameValuePair> toSortedPairs(Map<String, String> params) {
        // TreeMap orders keys by natural String order, which is case-sensitive: "B" sorts before
        // "a".
        SortedMap<String, String> map = new TreeMap<String, String>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            map.put(entry.getKey(), entry.getValue());
        }
        List<NameValuePair> out = new LinkedList<NameValuePair>();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            out.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        return out;
    }

    /**
     * Builds two strings in step: output, fully encoded, is what gets sent, and securityUrl is
     * what gets signed. They match while names need no encoding; a name "k k" is sent as "k+k=..."
     * but signed as "k k=...".
     */
    protected String buildQuery(String method, Map<String, String> params, int signingMode) {
        List<NameValuePair> pairs = toSortedPairs(params);
        StringBuilder output = new StringBuilder();
        // signed form keeps names unencoded, values encoded
        StringBuilder securityUrl = new StringBuilder();
        boolean isFirst = true;
        Iterator<NameValuePair> it = pairs.iterator();
        while (it.hasNext()) {
            if (!isFirst) {
                output.append("&");
                securityUrl.append("&");
            } else {
                isFirst = false;
            }
            NameValuePair pair = it.next();
            try {
                // Values are encoded as form data, so a space becomes "+": {a="x y"} gives "a=x+y"
                // in both strings.
                output.append(String.format("%s=%s", URLEncoder.encode(pair.getName(), "UTF-8"), URLEncoder.encode(pair.getValue(), "UTF-8")));
                securityUrl.append(String.format("%s=%s", pair.getName(), URLEncoder.encode(pair.getValue(), "UTF-8")));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

        }
        String query = output.toString();
        // The signature is computed on every call, even when signingMode drops it; with CODE_ONE,
        // {a=1} yields "a=1&signature=" followed by the Base64 HMAC.
        String signature = this.signer.sign(".}xn<vao7yhj{nu{e.|;;=-h|o-@-.wg", securityUrl.toString());
        if (signingMode == ApiConnector.CODE_ONE) {
            return String.format("%s&signature=%s", query, signature);
        } else {
            return query;
        }
    }

    private String utcTimestamp() {
        // Formats the current instant in UTC to millisecond precision with a literal trailing Z.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(this.offsetDate(0));
    }

    /**
     * Moves back by the given seconds, e.g. 60 yields a Date one minute before now; 0 returns the
     * current time unchanged.
     */
    protected Date offsetDate(int maxAgeInSeconds) {
        Date now = new Date();
        if (maxAgeInSeconds != 0) {
            return new Date(now.getTime() - maxAgeInSeconds * 1000);
        } else {
            return now;
        }
    }

    /**
     * Extract path from URI.
     *
     * @param targetURL
     *         the target URI
     * @return specific path
     */
    private String extractPath(URI targetURL) {
        String path = "";
        if (targetURL.getPath() != null) {
            path = path + targetURL.getPath();
        }
        return path;
    }

    protected String hostWithPort(URI uri) {
        String host = uri.getHost().toLowerCase();
        int port = uri.getPort();
        if (port != -1) {
            host += ":" + port;
        }
        return host;
    }
}
