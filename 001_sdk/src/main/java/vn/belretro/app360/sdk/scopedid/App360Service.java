/*
 * Declares the Retrofit calls that fetch the newest version and that create or update an
 * installation record, and builds a client for them. Factory.newInstance reads the current
 * session. If that session has a non-empty id, the id goes into every request as a bearer token;
 * otherwise requests carry only the User-Agent header. The token is fixed when the client is
 * built, so a client made before a session exists never gains the Authorization header, and a new
 * client is needed to pick up a later session.
 */
package vn.belretro.app360.sdk.scopedid;

import android.text.TextUtils;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.PATCH;
import retrofit.http.POST;
import retrofit.http.Path;

import vn.belretro.app360.sdk.App360SDK;
import vn.belretro.app360.sdk.scopedid.data.DateDeserializer;
import vn.belretro.app360.sdk.scopedid.data.Installation;
import vn.belretro.app360.sdk.scopedid.data.Version;

public interface App360Service {

    @GET("/versions/newest")
    void getNewestVersion(Callback<Version> callback);

    @POST("/installations/")
    void trackInstallation(@Body Installation installation, Callback<Installation> callback);

    @PATCH("/installations/{uid}")
    void updateInstallation(@Path("uid") String uid, @Body Installation installation, Callback<Installation> callback);

    class Factory {

        public static App360Service newInstance() {
            SessionService.Session session = SessionManager.getCurrentSession();
            // A missing session and a session with an empty id both fall back to the empty token,
            // which the builder below treats as no authentication.
            if (session == null || TextUtils.isEmpty(session._id)) {
                return newInstance("");
            }
            return newInstance(session._id);
        }

        private static App360Service newInstance(final String token) {
            RestAdapter.Builder restAdapterBuilder = new RestAdapter.Builder()
                    .setEndpoint("https://api.sdk-host.example/scoped_id/v1/");
            // This header is sent on every request, with or without a token, in the form
            // app360/<sdk version> android/<Android version>.
            final String userAgent = String.format("app360/%s android/%s", App360SDK.getVersion(), DeviceHelper.getAndroidVersion());
            RequestInterceptor requestInterceptor;
            if (!TextUtils.isEmpty(token)) {
                // The current session id is sent as the bearer token
                requestInterceptor = new RequestInterceptor() {

                    @Override
                    public void intercept(RequestFacade request) {
                        request.addHeader("Authorization", "Bearer " + token);
                        request.addHeader("User-Agent", userAgent);
                    }
                };
            } else {
                requestInterceptor = new RequestInterceptor() {

                    @Override
                    public void intercept(RequestFacade request) {
                        request.addHeader("User-Agent", userAgent);
                    }
                };
            }
            restAdapterBuilder.setRequestInterceptor(requestInterceptor);

            // Maps camelCase Java fields to snake_case JSON keys, so fooBar travels as foo_bar,
            // and reads dates with DateDeserializer.
            Gson gson = new GsonBuilder()
                    .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                    .registerTypeAdapter(Date.class, new DateDeserializer())
                    .create();
            restAdapterBuilder.setConverter(new GsonConverter(gson));

            RestAdapter restAdapter = restAdapterBuilder.build();

            return restAdapter.create(App360Service.class);
        }
    }
}
