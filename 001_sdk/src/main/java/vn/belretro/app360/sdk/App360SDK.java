/*
 * Keeps the app id, app secret and context in static fields that other classes read through the
 * getters, so these getters return null until an initialize overload has run. The uid overloads
 * wrap a listener around the listener overload, which restores the session through SessionManager
 * and, if no session is current afterwards, creates one for the uid. Every initialize overload
 * also starts an asynchronous version check. getUpdateUrl needs an installation uid that
 * InstallationStore already holds.
 */
package vn.belretro.app360.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import vn.belretro.app360.sdk.callback.App360Callback;
import vn.belretro.app360.sdk.network.ScopedIdApi;
import vn.belretro.app360.sdk.network.core.ResponseCallback;
import vn.belretro.app360.sdk.network.core.ResponseException;
import vn.belretro.app360.sdk.network.core.RestResponse;
import vn.belretro.app360.sdk.scopedid.InstallationStore;
import vn.belretro.app360.sdk.scopedid.ScopedUser;
import vn.belretro.app360.sdk.scopedid.SessionManager;
import vn.belretro.app360.sdk.scopedid.data.Campaign;
import vn.belretro.app360.sdk.scopedid.data.UpdateUrl;
import vn.belretro.app360.sdk.scopedid.data.Version;

public class App360SDK {
    private static final String TAG = App360SDK.class.getSimpleName();
    /**
     * Compared, ignoring case, with the server's newest version name, and sent in the User-Agent
     * header that ScopedIdApi builds.
     */
    private static final String SDK_VERSION = "v1.5.0";

    private static Context context;
    private static String appId;
    private static String appSecret;

    private App360SDK() {

    }

    /**
     * Stores the credentials and context without touching the session; the version check is the
     * only network call made here.
     */
    public static void initialize(String appSpecificId, String appSpecificSecret, Context context) {
        App360SDK.context = context;
        App360SDK.appId = appSpecificId;
        App360SDK.appSecret = appSpecificSecret;
        checkLatestVersion();
    }

    public static void initialize(String appSpecificId, String appSpecificSecret, Context context, final InitListener listener) {
        App360SDK.context = context;
        App360SDK.appId = appSpecificId;
        App360SDK.appSecret = appSpecificSecret;
        SessionManager.getSession(new SessionManager.SessionCallback() {
            @Override
            public void onSuccess() {
                listener.onSuccess();
            }

            @Override
            public void onFailure(Exception e) {
                // A failed lookup drops the stored session and still reports onSuccess, so callers
                // go on as if no session existed; this overload never calls onFailure.
                SessionManager.clearSession();
                listener.onSuccess();
            }
        });
        checkLatestVersion();
    }

    public static void initialize(String appSpecificId, String appSpecificSecret, final String uid, Context context, final InitListener listener) {
        initialize(appSpecificId, appSpecificSecret, context, new InitListener() {
            @Override
            public void onSuccess() {
                // A null session here, including one cleared after a failed lookup, leads to
                // creating a session for uid; only that step can report onFailure.
                if (SessionManager.getCurrentSession() == null) {
                    createSessionWithListener(uid, listener);
                } else {
                    listener.onSuccess();
                }
            }

            @Override
            public void onFailure(Exception e) {
                listener.onFailure(e);
            }
        });
    }

    public static void initialize(String appSpecificId, String appSpecificSecret, final String uid, Context context) {
        // The listener here only logs the outcome, so errors never reach the caller.
        initialize(appSpecificId, appSpecificSecret, uid, context, new InitListener() {
            @Override
            public void onSuccess() {
                Log.e(TAG, "Init App360SDK succeeded");
            }

            @Override
            public void onFailure(Exception e) {
                Log.e(TAG, "Init App360SDK failed" + e);
            }
        });
    }

    public static void setSubChannel(Context context, String subChannel) {
        Campaign.saveCampaign(new Campaign(context, subChannel), context);
    }

    private static void createSessionWithListener(String uid, final InitListener listener) {
        SessionManager.createSession(uid, new SessionManager.SessionCallback() {
            @Override
            public void onSuccess() {
                listener.onSuccess();
            }

            @Override
            public void onFailure(Exception e) {
                listener.onFailure(e);
            }
        });
    }

    private static void checkLatestVersion() {
        ScopedIdApi.ScopedIdProvider.api().fetchNewestVersion(new ResponseCallback() {
            @Override
            public void onSuccess(RestResponse response) {
                Version version = new Version(response.getBody());
                // Any name other than SDK_VERSION is logged at info level, and a failed fetch is
                // only logged, so initialization neither waits for this check nor fails because of
                // it.
                if (!version.getVersionName().equalsIgnoreCase(getVersion())) {
                    Log.i(TAG, String.format("Newer version %s available since %s. %s",
                            version.getVersionName(), version.getMetadata().getCreationTime(), version.getMessage())
                    );
                }
            }

            @Override
            public void onFailure(ResponseException e) {
                Log.i(TAG, "Failed to check for newest SDK version", e);
            }
        });
    }

    public static void getUpdateUrl(final App360Callback<UpdateUrl> callback) {
        String installationUid = InstallationStore.loadInstallationUid();
        // Without a stored installation uid, the callback fails at once with an
        // IllegalStateException and no request is sent.
        if (TextUtils.isEmpty(installationUid)) {
            callback.onFailure(new IllegalStateException());
            return;
        }

        ScopedIdApi.ScopedIdProvider.api().fetchUpdateUrl(installationUid, new ResponseCallback() {
            @Override
            public void onSuccess(RestResponse response) {
                UpdateUrl updateUrl = new UpdateUrl(response.getBody());
                callback.onSuccess(updateUrl);
            }

            @Override
            public void onFailure(ResponseException e) {
                callback.onFailure(e);
            }
        });
    }

    public static String getVersion() {
        return SDK_VERSION;
    }

    /**
     * Clears both the session and the cached scoped user.
     */
    public static void clearSession() {
        SessionManager.clearSession();
        ScopedUser.clearUser();
    }

    public static Context getContext() {
        return context;
    }

    public static String getAppId() {
        return appId;
    }

    public static String getAppSecret() {
        return appSecret;
    }
}
