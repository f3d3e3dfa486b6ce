/*
 * Builds one new RestClient per call for the version and installation endpoints under
 * ApiConfig.BASE_URL. ScopedIdProvider.api() creates a fresh instance from the session current at
 * that moment and uses the session id as the bearer token, or an empty token when there is no
 * session. createClient adds Authorization only for a non-empty token, then adds User-Agent and a
 * JSON Content-Type.
 */
package vn.belretro.app360.sdk.network;

import android.os.Build;
import android.text.TextUtils;

import vn.belretro.app360.sdk.App360SDK;
import vn.belretro.app360.sdk.network.core.ResponseCallback;
import vn.belretro.app360.sdk.network.core.RestClient;
import vn.belretro.app360.sdk.scopedid.ApiConfig;
import vn.belretro.app360.sdk.scopedid.Session;
import vn.belretro.app360.sdk.scopedid.SessionManager;
import vn.belretro.app360.sdk.scopedid.data.Installation;

public final class ScopedIdApi {
    /**
     * An empty value means anonymous, and requests then go out without an Authorization header.
     */
    private String accessToken;

    private ScopedIdApi(String accessToken) {
        this.accessToken = accessToken;
    }

    public void fetchNewestVersion(ResponseCallback callback) {
        RestClient client = createClient();
        client.get("versions/newest", callback);
    }

    public void createInstallation(Installation installation, ResponseCallback callback) {
        RestClient client = createClient();
        client.setBody(installation.toJsonString());
        client.post("installations/", callback);
    }

    public void updateInstallation(String installationUid, Installation installation, ResponseCallback callback) {
        RestClient client = createClient();
        client.setBody(installation.toJsonString());
        client.patch("installations/" + installationUid, callback);
    }

    public void fetchUpdateUrl(String installationUid, ResponseCallback callback) {
        RestClient client = createClient();
        client.get("installations/" + installationUid + "/update_url", callback);
    }

    private RestClient createClient() {
        RestClient client = new RestClient(ApiConfig.BASE_URL);

        // For example, "app360/v1.5.0 android/5.1" on a device whose release string is 5.1.
        String userAgent = String.format("app360/%s android/%s", App360SDK.getVersion(), Build.VERSION.RELEASE);

        if (!TextUtils.isEmpty(accessToken)) {
            client.addHeader("Authorization", "Bearer " + accessToken);
        }

        client.addHeader("User-Agent", userAgent);
        client.addHeader("Content-Type", "application/json");
        return client;
    }

    public final static class ScopedIdProvider {
        public ScopedIdProvider() {

        }

        public static ScopedIdApi api() {
            // Read on each call, so a session created later reaches the next api() call but not
            // instances already built.
            Session session = SessionManager.getCurrentSession();
            if (session != null && !TextUtils.isEmpty(session._id)) {
                return forUser(session._id);
            } else {
                return forUser("");
            }
        }

        private static ScopedIdApi forUser(String accessToken) {
            return new ScopedIdApi(accessToken);
        }
    }
}
