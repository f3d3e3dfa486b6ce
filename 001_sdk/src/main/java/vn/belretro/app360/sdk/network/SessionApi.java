/*
 * Looks up and creates sessions under sessions/ and authenticates each request with HTTP Basic
 * credentials built from the client id and secret, not a bearer token.
 */
package vn.belretro.app360.sdk.network;

import android.util.Base64;

import vn.belretro.app360.sdk.network.core.ResponseCallback;
import vn.belretro.app360.sdk.network.core.RestClient;
import vn.belretro.app360.sdk.scopedid.ApiConfig;
import vn.belretro.app360.sdk.scopedid.Session;

public final class SessionApi {
    private static final String BASE_URL = ApiConfig.BASE_URL;
    String clientId;
    String clientSecret;

    public SessionApi(String clientId, String clientSecret) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }

    public void getSession(String sessionId, ResponseCallback callback) {
        RestClient client = createClient();
        client.get("sessions/" + sessionId, callback);
    }

    public void createSession(Session session, ResponseCallback callback) {
        RestClient client = createClient();
        client.setBody(session.toJsonString());
        client.post("sessions/", callback);
    }

    private RestClient createClient() {
        RestClient client = new RestClient(BASE_URL);
        // For example, id "a" and secret "b" give "a:b", which encodes as "YTpi". NO_WRAP keeps
        // the header value on one line, and getBytes uses the platform charset.
        String auth = String.format("%s:%s", clientId, clientSecret);
        String base64Auth = Base64.encodeToString(auth.getBytes(), Base64.NO_WRAP);
        client.addHeader("Authorization", "Basic " + base64Auth);
        return client;
    }
}
