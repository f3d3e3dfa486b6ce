/*
 * Reads and patches scoped_users/<uid> with a bearer token fixed at construction, using a new
 * RestClient per request. Unlike ScopedIdApi, it adds the Authorization header whatever the token
 * holds.
 */
package vn.belretro.app360.sdk.network;

import org.json.JSONException;
import org.json.JSONObject;

import vn.belretro.app360.sdk.network.core.ResponseCallback;
import vn.belretro.app360.sdk.network.core.RestClient;
import vn.belretro.app360.sdk.scopedid.ApiConfig;

final public class ScopedUserApi {

    private static final String BASE_URL = ApiConfig.BASE_URL;

    private String accessToken;

    public ScopedUserApi(String accessToken) {
        this.accessToken = accessToken;
    }

    public void getScopedUser(String uid, ResponseCallback callback) {
        RestClient client = new RestClient(BASE_URL);
        client.addHeader("Authorization", "Bearer " + accessToken);
        client.get("scoped_users/" + uid, callback);
    }

    /**
     * data is sent as the PATCH body exactly as given, so the caller must serialize it.
     */
    public void updateScopedUser(String uid, String data, ResponseCallback callback) {
        RestClient client = new RestClient(BASE_URL);
        client.addHeader("Authorization", "Bearer " + accessToken);
        client.setBody(data);
        client.patch("scoped_users/" + uid, callback);
    }

    public final static class ScopedUserJson extends JSONObject {
        public ScopedUserJson(String jsonString) throws JSONException {
            super(jsonString);
        }

        /**
         * Returns an empty string when scoped_id is absent, instead of throwing.
         */
        public String getScopedId() {
            try {
                return this.getString("scoped_id");
            } catch (JSONException e) {
                return "";
            }
        }
    }
}
