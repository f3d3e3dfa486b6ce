/*
 * Restores or creates the SDK session through SessionApi. It keeps the current Session in a static
 * field and stores its _id as session_token in the SDK's SharedPreferences. getSession builds the
 * apiClient that both createSession variants use, so it must run first. Those variants first wait
 * for a campaign preference, then build a Session and post it. Any successful session response is
 * saved, then ScopedUser.initialize runs with the session id and installation tracking starts. On
 * that path the caller's callback is answered only after the user lookup finishes.
 */
package vn.belretro.app360.sdk.scopedid;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import vn.belretro.app360.sdk.App360SDK;
import vn.belretro.app360.sdk.network.SessionApi;
import vn.belretro.app360.sdk.network.core.RestResponse;
import vn.belretro.app360.sdk.network.core.ResponseCallback;
import vn.belretro.app360.sdk.network.core.ResponseException;
import vn.belretro.app360.sdk.scopedid.data.App360Properties;

public class SessionManager {
    private static final int MAX_CAMPAIGN_CHECKS = 10;

    private static Session currentSession = null;
    /**
     * Set only by getSession; createSession uses whichever client getSession last built.
     */
    private static SessionApi apiClient;

    public static Session getCurrentSession() {
        return currentSession;
    }

    public static void getSession(final SessionCallback callback) {
        String sessionId = loadSessionToken();

        apiClient = new SessionApi(App360SDK.getAppId(), App360SDK.getAppSecret());

        // With no stored token nothing is fetched and success is reported at once, leaving
        // currentSession null.
        if (!TextUtils.isEmpty(sessionId)) {
            apiClient.getSession(sessionId, new SessionResponseCallback(callback));
        } else if (callback != null) {
            callback.onSuccess();
        }
    }

    public static void createSession(final String scopedId, final SessionCallback callback) {
        waitingCampaignPref(new OnWaitingCampaignPrefListener() {
            @Override
            public void onFinish(boolean success) {
                try {
                    Session newSession = new Session(App360SDK.getContext(), scopedId);
                    apiClient.createSession(newSession, new SessionResponseCallback(callback));
                } catch (IOException e) {
                    callback.onFailure(e);
                }
            }
        });
    }

	public static void createSession(final String provider, final String accessToken, final SessionCallback callback) {
        waitingCampaignPref(new OnWaitingCampaignPrefListener() {
            @Override
            public void onFinish(boolean success) {
                try {
                    Session newSession = new Session(App360SDK.getContext(), provider, accessToken);
                    apiClient.createSession(newSession, new SessionResponseCallback(callback));
                } catch (IOException e) {
                    callback.onFailure(e);
                }
            }
        });
	}

    private static String loadSessionToken() {
        return App360SDK.getContext().getSharedPreferences(App360SDK.class.getName(), Context.MODE_PRIVATE).getString("session_token", null);
    }

    private static void saveSessionToken(String sessionToken) {
        SharedPreferences prefs = App360SDK.getContext().getSharedPreferences(App360SDK.class.getName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("session_token", sessionToken);
        editor.apply();
    }

    public static void clearSession() {
        currentSession = null;

        SharedPreferences prefs = App360SDK.getContext().getSharedPreferences(App360SDK.class.getName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("session_token");
        editor.apply();
    }

    private static final class SessionResponseCallback implements ResponseCallback {
        private final SessionCallback callback;

        public SessionResponseCallback(SessionCallback callback) {
            this.callback = callback;
        }

        @Override
        public final void onSuccess(RestResponse response) {
            // The reply becomes the current session, and its _id is stored as the token for the
            // next getSession; the same id is handed to ScopedUser as its access token.
            currentSession = new Session(response.getBody());
            saveSessionToken(currentSession._id);

            ScopedUser.initialize(currentSession._id, new SessionInitCallback(this.callback));

            try {
                // Tracking starts regardless of the user lookup's outcome, and an IOException is
                // only logged.
                InstallationTracker.trackInstallation();
            } catch (IOException e) {
                Log.w("SessionServiceCallback", "fail to read properties");
            }
        }

        @Override
        public final void onFailure(ResponseException error) {
            // A null SessionCallback is tolerated by both wrapper callbacks.
            if (callback != null) {
                callback.onFailure(error);
            }
        }
    }

    /**
     * Forwards the ScopedUser outcome, so a session whose user lookup fails is still saved but
     * reported as a failure.
     */
    private static final class SessionInitCallback implements ScopedUser.InitCallback{
        private final SessionCallback callback;

        public SessionInitCallback(SessionCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess() {
            if (callback != null) {
                callback.onSuccess();
            }
        }

        @Override
        public void onFailure(Exception error) {
            if (callback != null) {
                callback.onFailure(error);
            }
        }

    }

    public interface SessionCallback {
        void onSuccess();
        void onFailure(Exception ex);
    }

    /**
     * Checks every 500 ms for the campaign preference and gives up after
     * MAX_CAMPAIGN_CHECKS attempts; the listener is told whether it was found.
     */
    public static void waitingCampaignPref(final OnWaitingCampaignPrefListener listener) {
        // Each call starts its own Timer. Ten checks run at 0 to 4500 ms; if none finds the
        // preference, the run at 5000 ms reports false.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            int attempts = 0;
            public void run() {
                if (attempts >= MAX_CAMPAIGN_CHECKS) {
                    listener.onFinish(false);
                    // Cancelling right after onFinish stops further runs, so the listener fires
                    // once.
                    timer.cancel();
                    timer.purge();
                    return;
                }

                if (App360Properties.haveCampaignPref(App360SDK.getContext())) {
                    listener.onFinish(true);
                    timer.cancel();
                    timer.purge();
                    return;
                }

                attempts++;
            }
        }, 0, 500);
    }

    public static interface OnWaitingCampaignPrefListener {
        void onFinish(boolean success);
    }
}
