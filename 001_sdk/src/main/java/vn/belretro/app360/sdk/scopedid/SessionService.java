/*
 * Declares the Retrofit calls that create or fetch a session, and builds a client for them that
 * authenticates with HTTP Basic using the app id and secret. Gson with default field naming turns
 * responses into Session objects, so the snake_case fields of Session match the JSON keys exactly.
 * A local deserializer reads the dates. Session also serves as a request body, built either around
 * a client-chosen id or around a social login token.
 */
package vn.belretro.app360.sdk.scopedid;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import retrofit.Callback;
import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

public interface SessionService {

    @POST("/sessions/")
    void createSession(
            @Body Map<String, Object> data,
            Callback<Session> callback);

    @GET("/sessions/{session_id}")
    void getSession(
            @Path("session_id") String session_id,
            Callback<Session> callback);

    /**
     * Posts to the same endpoint as the map overload. Gson writes the Session fields directly and
     * by default leaves out null ones such as scoped_id.
     */
    @POST("/sessions/")
    void createSession(
            @Body Session session,
            Callback<Session> callback);

    class Factory {
        public static SessionService newInstance(final String appId, final String appSecret) {
            // HTTP Basic authentication with the app id and secret
            RequestInterceptor requestInterceptor = new RequestInterceptor() {

                @Override
                public void intercept(RequestFacade request) {
                    String userAndPassword = String.format("%s:%s", appId, appSecret);
                    // NO_WRAP keeps the encoded value on one line, as a header value requires. For
                    // example, id abc and secret xyz encode "abc:xyz" as YWJjOnh5eg==.
                    String authorizationValue = Base64.encodeToString(userAndPassword.getBytes(), Base64.NO_WRAP);
                    request.addHeader("Authorization", "Basic " + authorizationValue);
                }
            };

            JsonDeserializer<Date> jsonDeserializer = new JsonDeserializer<Date>() {

                @Override
                public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                    // Each call gets a new format, so no SimpleDateFormat, which is not
                    // thread-safe, is shared between responses. The pattern has no zone field, so
                    // a time of 12:00:00 is read as noon GMT, not noon local time.
                    DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                    df.setTimeZone(TimeZone.getTimeZone("GMT"));
                    Date date;
                    try {
                        date = df.parse(json.getAsString());
                    } catch (ParseException exception) {
                        // Text that does not match the pattern fails deserialization of the whole
                        // response instead of yielding a null date.
                        throw new JsonParseException(exception);
                    }
                    return date;
                }
            };
            final Gson gson = new GsonBuilder()
                    .registerTypeAdapter(Date.class, jsonDeserializer)
                    .create();
            RestAdapter restAdapter = new RestAdapter.Builder()
                    .setEndpoint("https://api.sdk-host.example/scoped_id/v1/")
                    .setRequestInterceptor(requestInterceptor)
                    .setConverter(new GsonConverter(gson))
                    .build();
            return restAdapter.create(SessionService.class);
        }

    }

    /**
     * scoped_id, ctime, etime and is_valid are set only from a server response.
     */
    class Session {
        String _id;
        String scoped_id;
        Date ctime;
        Date etime;
        boolean is_valid;
        Map<String, String> _metadata;
        Map<String, Map<String, String>> social_identities;

        public Session(Context ctx) throws IOException {
            this(ctx, null);
        }

        public Session(Context ctx, String _id) throws IOException {
            // Null and empty ids both get a random UUID.
            if (TextUtils.isEmpty(_id)) {
                this._id = UUID.randomUUID().toString();
            } else {
                this._id = _id;
            }

            // This runs before the channel and sub_channel lookups below.
            BuildHelper.init(ctx);

            _metadata = new HashMap<String, String>();
            _metadata.put("channel", BuildHelper.getChannel());
            _metadata.put("sub_channel", BuildHelper.getSubChannel());
        }

        /**
         * Leaves _id null and nests the token under the service name: service s gives {"s":
         * {"access_token": token}}.
         */
        public Session(Context ctx, String service, String token) throws IOException {
            Map<String, String> socialId = new HashMap<String, String>();
            socialId.put("access_token", token);
            this.social_identities = new HashMap<String, Map<String, String>>();
            this.social_identities.put(service, socialId);

            BuildHelper.init(ctx);

            _metadata = new HashMap<String, String>();
            _metadata.put("channel", BuildHelper.getChannel());
            _metadata.put("sub_channel", BuildHelper.getSubChannel());
        }

        @Override
        public String toString() {
            // Needs _id and scoped_id to be at least four characters. A session not yet filled by
            // the server has a null scoped_id, so this throws for it.
            return String.format("[id=%s…, scoped_id=%s…, ctime=%s, etime=%s]",
                    _id.substring(0, 4), scoped_id.substring(0, 4), ctime, etime);
        }
    }
}
