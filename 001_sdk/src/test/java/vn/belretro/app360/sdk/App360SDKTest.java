/*
 * Drives App360SDK end to end against a local StandInServer that logs each request as a line of
 * method, path and body. The tests check both SDK state and what reached the server. Each test
 * starts a fresh server on the port of the app360.base_url property, so it begins with an empty
 * request log, and afterwards it signs out and stops the server. Callbacks and background work
 * complete through Outcome, which runs the main looper until a result or condition arrives.
 */
package vn.belretro.app360.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URI;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vn.belretro.app360.sdk.network.core.ResponseException;
import vn.belretro.app360.sdk.receiver.CampaignReceiver;
import vn.belretro.app360.sdk.scopedid.InstallationStore;
import vn.belretro.app360.sdk.scopedid.ScopedUser;
import vn.belretro.app360.sdk.scopedid.SessionManager;
import vn.belretro.app360.sdk.scopedid.data.UpdateUrl;
import vn.belretro.app360.stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class App360SDKTest {
    /**
     * The server is started with this id and secret joined by a colon, so initialize calls built
     * from them pass its check and another secret fails.
     */
    private static final String APP_ID = "demo";
    private static final String SECRET = "s3cret";

    private StandInServer server;
    private Context context;

    @Before
    public void startServer() throws Exception {
        // The port comes from the app360.base_url system property, the base address the SDK's
        // requests go to.
        int port = URI.create(System.getProperty("app360.base_url")).getPort();
        // v1.6.0 is the version name the server reports for versions/newest.
        server = new StandInServer(port, APP_ID + ":" + SECRET, "v1.6.0").start();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        // clearSession runs only when the SDK holds a context, so a test that never reached
        // initialize does not call it.
        if (App360SDK.getContext() != null) {
            App360SDK.clearSession();
        }
        server.stop();
    }

    private void initialize(String uid) throws Exception {
        // Blocks until the listener fires and fails the test unless onSuccess came, leaving the
        // session and current user set for the caller.
        Outcome<Void> init = new Outcome<>();
        App360SDK.initialize(APP_ID, SECRET, uid, context, init);
        assertEquals(Boolean.TRUE, init.await());
    }

    /**
     * Puts a server in the stand-in's place that answers every request with 200 and this body, cut
     * short when the declared length is longer.
     */
    private HttpServer replaceServer(String body, int declaredLength) throws Exception {
        // Binds the port the StandInServer used, so the SDK, still pointed there, reaches this
        // server instead; the caller must stop it.
        int port = server.getPort();
        server.stop();
        HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        broken.createContext("/", exchange -> {
            // A declared length above the bytes written leaves the client short:
            // {"update_url":"mar is 18 bytes against 100 declared, so the read fails mid-body,
            // while "not json" is 8 of 8 and arrives whole but unparseable.
            exchange.sendResponseHeaders(200, declaredLength);
            exchange.getResponseBody().write(body.getBytes("UTF-8"));
            exchange.close();
        });
        broken.start();
        return broken;
    }

    private int count(String request) {
        // Counts log lines that begin with the prefix, so "GET sessions/" also matches GET
        // sessions/ followed by any token.
        int count = 0;
        for (String line : server.requests()) {
            count += line.startsWith(request) ? 1 : 0;
        }
        return count;
    }

    private JSONObject lastBody(String request) throws Exception {
        // Keeps the body of the last matching line; lines read "METHOD path body", so the prefix
        // and one space are cut off and the rest is parsed as JSON.
        String body = null;
        for (String line : server.requests()) {
            body = line.startsWith(request + " ") ? line.substring(request.length() + 1) : body;
        }
        return new JSONObject(body);
    }

    @Test
    public void initializeWithUidCreatesSessionLoadsUserAndTracksInstallation() throws Exception {
        initialize("player-1");

        assertEquals("player-1", SessionManager.getCurrentSession().scoped_id);
        assertEquals("player-1", ScopedUser.getCurrentUser().getId());
        Outcome.until(() -> !InstallationStore.loadInstallationUid().isEmpty());
        assertEquals(1, count("GET versions/newest"));
        assertEquals(1, count("POST sessions/"));
        assertEquals(1, count("GET scoped_users/me"));
        assertEquals(context.getPackageName(), lastBody("POST installations/").getString("_app_identifier"));
    }

    @Test
    public void initializeWithoutListenerStillCreatesTheSession() throws Exception {
        App360SDK.initialize(APP_ID, SECRET, context);
        Outcome.until(() -> count("GET versions/newest") == 1);
        assertNull(SessionManager.getCurrentSession());

        App360SDK.initialize(APP_ID, SECRET, "player-2", context);
        Outcome.until(() -> ScopedUser.getCurrentUser() != null);
        assertEquals("player-2", ScopedUser.getCurrentUser().getId());
    }

    @Test
    public void wrongSecretReachesOnFailure() throws Exception {
        Outcome<Void> init = new Outcome<>();
        App360SDK.initialize(APP_ID, "wrong", "player-3", context, init);

        assertTrue(init.await() instanceof ResponseException);
        assertNull(ScopedUser.getCurrentUser());
    }

    @Test
    public void storedSessionIsResumedAndInstallationPatched() throws Exception {
        initialize("player-4");
        String token = SessionManager.getCurrentSession()._id;
        Outcome.until(() -> !InstallationStore.loadInstallationUid().isEmpty());
        String installationUid = InstallationStore.loadInstallationUid();

        Outcome<Void> resumed = new Outcome<>();
        App360SDK.initialize(APP_ID, SECRET, context, resumed);
        assertEquals(Boolean.TRUE, resumed.await());

        assertEquals(1, count("GET sessions/" + token));
        assertEquals(1, count("POST sessions/"));
        Outcome.until(() -> count("PATCH installations/" + installationUid) == 1);
        assertEquals(1, count("POST installations/"));
        assertEquals("player-4", ScopedUser.getCurrentUser().getId());
    }

    @Test
    public void socialLoginAfterInitialize() throws Exception {
        Outcome<Void> init = new Outcome<>();
        App360SDK.initialize(APP_ID, SECRET, context, init);
        assertEquals(Boolean.TRUE, init.await());

        Outcome<Void> login = new Outcome<>();
        SessionManager.createSession("facebook", "fb-token", login);
        assertEquals(Boolean.TRUE, login.await());

        assertEquals("fb-token", ScopedUser.getCurrentUser().getFacebookProfile().getAccessToken());
        assertTrue(SessionManager.getCurrentSession().social_identities.has("facebook"));
        assertEquals(SessionManager.getCurrentSession()._id, ScopedUser.getCurrentUser().getToken());
        assertNull(ScopedUser.getCurrentUser().getGoogleProfile());
    }

    @Test
    public void updateUrlOfTheTrackedInstallation() throws Exception {
        App360SDK.initialize(APP_ID, SECRET, context);
        Outcome<UpdateUrl> early = new Outcome<>();
        App360SDK.getUpdateUrl(early);
        assertTrue(early.await() instanceof IllegalStateException);

        initialize("player-5");
        Outcome.until(() -> !InstallationStore.loadInstallationUid().isEmpty());
        Outcome<UpdateUrl> link = new Outcome<>();
        App360SDK.getUpdateUrl(link);
        assertEquals("market://details?id=" + context.getPackageName(), ((UpdateUrl) link.await()).getUpdateUrl());
    }

    @Test
    public void cutResponseBodyReachesOnFailure() throws Exception {
        initialize("player-11");
        Outcome.until(() -> !InstallationStore.loadInstallationUid().isEmpty());
        HttpServer broken = replaceServer("{\"update_url\":\"mar", 100);
        try {
            Outcome<UpdateUrl> link = new Outcome<>();
            App360SDK.getUpdateUrl(link);
            assertTrue(link.await() instanceof ResponseException);
        } finally {
            broken.stop(0);
        }
    }

    @Test
    public void unreadableScopedUserReachesOnFailure() throws Exception {
        initialize("player-12");
        HttpServer broken = replaceServer("not json", 8);
        try {
            Outcome<Void> resumed = new Outcome<>();
            SessionManager.getSession(resumed);
            assertTrue(resumed.await() instanceof JSONException);
        } finally {
            broken.stop(0);
        }
    }

    @Test
    public void scopedUserDataSavesOnlyChangedKeys() throws Exception {
        initialize("player-6");
        ScopedUser user = ScopedUser.getCurrentUser();
        assertEquals("app360", user.getChannel());
        assertEquals("", user.getSubChannel());

        user.put("level", "7");
        user.put("nickname", "ace");
        Outcome<Void> saved = new Outcome<>();
        user.save(saved);
        assertEquals(Boolean.TRUE, saved.await());
        assertEquals("{\"level\":\"7\",\"nickname\":\"ace\"}", lastBody("PATCH scoped_users/me").toString());

        user.put("level", "8");
        Outcome<Void> again = new Outcome<>();
        user.save(again);
        assertEquals(Boolean.TRUE, again.await());
        assertEquals("{\"level\":\"8\"}", lastBody("PATCH scoped_users/me").toString());
        assertEquals("ace", user.get("nickname"));
        assertEquals("", user.get("missing"));
    }

    @Test
    public void underscoreKeysAreRefused() throws Exception {
        initialize("player-7");
        try {
            ScopedUser.getCurrentUser().put("_metadata", "x");
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            ScopedUser.getCurrentUser().get("_id");
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void linkedProfilesAreReadAfterTheNextInitialize() throws Exception {
        initialize("player-8");
        Outcome<Void> facebook = new Outcome<>();
        ScopedUser.getCurrentUser().linkFacebook("fb-8", facebook);
        assertEquals(Boolean.TRUE, facebook.await());
        Outcome<Void> google = new Outcome<>();
        ScopedUser.getCurrentUser().linkGoogle("gg-8", google);
        assertEquals(Boolean.TRUE, google.await());
        initialize(null);
        assertEquals("gg-8", ScopedUser.getCurrentUser().getGoogleProfile().getAccessToken());
        assertNotNull(ScopedUser.getCurrentUser().getFacebookProfile().getName());

        Outcome<Void> unlinked = new Outcome<>();
        ScopedUser.getCurrentUser().unlinkFacebook(unlinked);
        assertEquals(Boolean.TRUE, unlinked.await());
        Outcome<Void> unlinkedGoogle = new Outcome<>();
        ScopedUser.getCurrentUser().unlinkGoogle(unlinkedGoogle);
        assertEquals(Boolean.TRUE, unlinkedGoogle.await());
        initialize(null);
        assertNull(ScopedUser.getCurrentUser().getFacebookProfile());
        assertNull(ScopedUser.getCurrentUser().getGoogleProfile());
    }

    @Test
    public void referrerCampaignAndSubChannelReachSessionAndInstallation() throws Exception {
        new CampaignReceiver().onReceive(context,
                new Intent().putExtra("referrer", "utm_source%3Dads%26utm_campaign%3Dspring"));
        App360SDK.setSubChannel(context, "promo");
        initialize("player-9");

        JSONObject metadata = lastBody("POST sessions/").getJSONObject("_metadata");
        assertEquals("install_referrer", metadata.getString("utm_origin"));
        assertEquals("ads", metadata.getString("utm_source"));
        assertEquals("promo", metadata.getString("sub_channel"));
        assertEquals("app360", metadata.getString("channel"));
        assertEquals("promo", ScopedUser.getCurrentUser().getSubChannel());
        Outcome.until(() -> count("POST installations/") == 1);
        assertEquals("spring", lastBody("POST installations/").getString("_utm_campaign"));
    }

    @Test
    public void clearSessionSignsOut() throws Exception {
        initialize("player-10");
        App360SDK.clearSession();
        assertNull(SessionManager.getCurrentSession());
        assertNull(ScopedUser.getCurrentUser());

        Outcome<Void> init = new Outcome<>();
        App360SDK.initialize(APP_ID, SECRET, context, init);
        assertEquals(Boolean.TRUE, init.await());
        assertEquals(0, count("GET sessions/"));
        assertNull(SessionManager.getCurrentSession());
    }
}
