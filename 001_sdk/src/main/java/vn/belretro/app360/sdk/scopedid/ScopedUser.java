/*
 * Holds the signed-in scoped user as a process-wide singleton built from the server's "me" record.
 * initialize creates the API client with the access token and fetches the record. On success it
 * sets currentUser, with any Facebook and Google profiles found under social_identities. put
 * records local edits and their keys; save sends only those keys and replaces the local data with
 * the server's reply. The server calls made by instance methods use the static apiClient set by
 * initialize.
 */
package vn.belretro.app360.sdk.scopedid;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import vn.belretro.app360.sdk.network.ScopedUserApi;
import vn.belretro.app360.sdk.network.ScopedUserApi.ScopedUserJson;
import vn.belretro.app360.sdk.network.core.RestResponse;
import vn.belretro.app360.sdk.network.core.ResponseCallback;
import vn.belretro.app360.sdk.network.core.ResponseException;

public class ScopedUser {
    private static final String TAG = ScopedUser.class.getName();
    /**
     * Both fields are static and shared, so a later initialize replaces the client every instance
     * uses.
     */
    private static ScopedUser currentUser = null;
    private static ScopedUserApi apiClient = null;

    private String accessToken;
    private ScopedUserJson data;
    /**
     * Keys set through put since the last successful save; a key put twice appears twice, which
     * buildChangesJson absorbs because JSONObject.put overwrites.
     */
    private List<String> changedKeys;

    private Profile facebookProfile;
    private Profile googleProfile;

    private ScopedUser(String accessToken, ScopedUserJson data) {
        this.accessToken = accessToken;
        this.data = data;
        this.changedKeys = new ArrayList<String>();
    }

    /**
     * Clear the Current User session
     */
    public static void clearUser() {
        // Nulls the token and data on the old instance too, so any reference held elsewhere no
        // longer carries them.
        if (currentUser != null) {
            currentUser.accessToken = null;
            currentUser.data = null;
            currentUser = null;
        }
    }

    public static void initialize(final String accessToken, final InitCallback callback) {
        apiClient = new ScopedUserApi(accessToken);
        apiClient.getScopedUser("me", new ResponseCallback() {
            @Override
            public final void onSuccess(RestResponse response) {

                ScopedUserJson userJson = null;
                // Only a throw from the ScopedUserJson constructor reaches the outer catch and
                // reports failure, and currentUser is then left unchanged.
                try {
                    userJson = new ScopedUserJson(response.getBody());
                    currentUser = new ScopedUser(accessToken, userJson);

                    JSONObject fbObj;
                    // Any JSONException from these lookups is swallowed, leaving that profile
                    // null; the Google block below catches every Exception.
                    try {
                        if ((fbObj = userJson.getJSONObject("social_identities").getJSONObject("facebook")) != null)
                            currentUser.facebookProfile = new Profile("facebook", fbObj.getString("name"),
                                    fbObj.getString("picture"), fbObj.getString("access_token"));
                    } catch (JSONException e) {
                    }

                    try {
                        JSONObject ggObj;
                        if ((ggObj = userJson.getJSONObject("social_identities").getJSONObject("google")) != null)
                            currentUser.googleProfile = new Profile("google", ggObj.getString("name"), ggObj.getString("picture"), ggObj.getString("access_token"));
                    } catch (Exception e) {
                    }

                } catch (JSONException e) {
                    callback.onFailure(e);
                    return;
                }

                // Success is reported even when neither social profile was found.
                callback.onSuccess();
            }

            @Override
            public final void onFailure(ResponseException exception) {
                callback.onFailure(exception);
            }
        });

    }

    public static ScopedUser getCurrentUser() {
        return currentUser;
    }

    public String getId() {
        return data.getScopedId();
    }

    public String getToken() {
        return accessToken;
    }

    /**
     * A missing _metadata object or channel key prints the stack trace and returns an empty
     * string.
     */
    public String getChannel() {
        try {
            return this.data.getJSONObject("_metadata").getString("channel");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getSubChannel() {
        try {
            return this.data.getJSONObject("_metadata").getString("sub_channel");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    public Profile getFacebookProfile() {
        return this.facebookProfile;
    }

    public Profile getGoogleProfile() {
        return this.googleProfile;
    }

    /**
     * Underscore-prefixed keys such as _metadata are refused here and in get; an accepted change
     * stays local until save.
     */
    public void put(String key, String value) {
        if (key.startsWith("_")) {
            throw new IllegalArgumentException("Cannot set key starting with underscore '_'");
        }
        try {
            this.data.put(key, value);
            changedKeys.add(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return;
    }

    public String get(String key) {
        if (key.startsWith("_")) {
            throw new IllegalArgumentException("Cannot get key starting with underscore '_'");
        }
        try {
            // A missing key returns an empty string instead of throwing.
            return this.data.getString(key);
        } catch (JSONException e) {
            return "";
        }
    }

    public void save(final SaveCallback callback) {
        // On success the whole local data is replaced by the response and the change list is
        // cleared; on failure the changes stay pending for another save.
        apiClient.updateScopedUser("me", buildChangesJson(), new ResponseCallback() {
            @Override
            public final void onSuccess(RestResponse response) {
                try {
                    ScopedUser.this.data = new ScopedUserJson(response.getBody());
                    changedKeys.clear();
                    callback.onSuccess();
                } catch (JSONException e) {
                    callback.onFailure(e);
                }
            }

            @Override
            public final void onFailure(ResponseException ex) {
                callback.onFailure(ex);
            }
        });
    }


    private String buildChangesJson() {
        JSONObject json = new JSONObject();
        for (String key : changedKeys) {
            try {
                // Values are reread from data, so the latest put wins; for example, put a=1 then
                // a=2 sends {"a":"2"}.
                json.put(key, data.getString(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json.toString();
    }

    /**
     * Link to Facebook account
     */
    public void linkFacebook(String accessToken, SaveCallback callback) {
        linkSocial("facebook", accessToken, callback);
    }

    /**
     * Link to Google account
     */
    public void linkGoogle(String accessToken, SaveCallback callback) {
        linkSocial("google", accessToken, callback);
    }

    private void linkSocial(String provider, String accessToken, final SaveCallback callback) {
        // For example, provider facebook and token abc give {social_identities: {facebook:
        // {access_token: "abc"}}}; quote escapes the token and wraps it in double quotes.
        String encodedToken = JSONObject.quote(accessToken);
        String json = String.format("{social_identities: {%s: {access_token: %s}}}", provider, encodedToken);

        apiClient.updateScopedUser("me", json, new ResponseCallback() {
            @Override
            public final void onSuccess(RestResponse response) {
                try {
                    // changedKeys is left as is while data is replaced, so a later save sends
                    // those keys with whatever values this response holds for them.
                    ScopedUser.this.data = new ScopedUserJson(response.getBody());
                } catch (JSONException e) {
                    callback.onFailure(e);
                    return;
                }
                callback.onSuccess();
            }

            @Override
            public final void onFailure(ResponseException ex) {
                callback.onFailure(ex);
            }
        });
    }

    /**
     * Unlink a Facebook account
     */
    public void unlinkFacebook(SaveCallback callback) {
        unlinkSocial("facebook", callback);
    }

    /**
     * Unlink a Google account
     */
    public void unlinkGoogle(SaveCallback callback) {
        unlinkSocial("google", callback);
    }

    private void unlinkSocial(String provider, SaveCallback callback) {
        // Unlinking sends the same request with an empty token, which quote turns into "".
        linkSocial(provider, "", callback);
    }

    interface InitCallback {
        void onSuccess();
        void onFailure(Exception e);
    }
}
