/*
 * Converts Retrofit failures into an SDK exception tagged with one of a few request error
 * categories. The static factory checks the failure kind first, then the HTTP status, and reads
 * the server's JSON body for a message. Status 400 goes to a helper that flattens a map of field
 * names to error lists into one string. When a body cannot be parsed as JSON, the result has an
 * empty message and a category chosen by the branch that failed. The payment callbacks call the
 * factory from their failure handlers.
 */
package vn.belretro.app360.sdk;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.mime.TypedByteArray;

/**
 * Define list of errors when make request to server
 */
public class App360RequestException extends App360Exception {
    private static final String TAG = App360RequestException.class.getName();

    /**
     * Categories a caller can switch on; the factory below decides which one each failure gets.
     */
    public static enum RequestError {
        NETWORK_UNAVAILABLE,
        UNKNOWN,
        INVALID_REQUEST,
        INTERNAL_SERVER, UNAUTHORIZED;
    }

    private RequestError requestError;

    public App360RequestException(String detailMessage, RequestError requestError) {
        super(detailMessage);
        this.requestError = requestError;
    }

    public RequestError getRequestError() {
        return requestError;
    }

    /**
     * Maps a Retrofit error to a category. NETWORK kind gives NETWORK_UNAVAILABLE. For HTTP, 401
     * gives UNAUTHORIZED, 500 gives INTERNAL_SERVER, and other statuses give UNKNOWN, each with
     * the body's message field. A null error or any other kind gives UNKNOWN with an empty
     * message.
     */
    public static App360RequestException getErrorInstanceFromRetrofitError(RetrofitError error) {
        if (error != null) {
            RetrofitError.Kind kind = error.getKind();

            if (kind == RetrofitError.Kind.NETWORK) {
                return new App360RequestException("Unable execute request", App360RequestException.RequestError.NETWORK_UNAVAILABLE);
            } else if (kind == RetrofitError.Kind.HTTP) {
                int statusCode = error.getResponse().getStatus();
                if (statusCode == 400) {
                    return processInvalidRequest(error);
                }

                if (error.getResponse() == null) {
                    return new App360RequestException("Internal server error ", App360RequestException.RequestError.INTERNAL_SERVER);
                }
                // The body is taken as a TypedByteArray and its bytes are decoded with the
                // platform default charset.
                String jsonResponseString = new String(((TypedByteArray) error.getResponse().getBody()).getBytes());
                JSONObject jsonResponse = null;
                try {
                    jsonResponse = new JSONObject(jsonResponseString);
                    // A missing "message" key also throws JSONException, so such a reply lands in
                    // the catch below.
                    String messageString = jsonResponse.getString("message");
                    if (statusCode == 401){
                        return new App360RequestException(messageString, RequestError.UNAUTHORIZED);
                    }
                    if (statusCode == 500) {
                        return new App360RequestException(messageString, RequestError.INTERNAL_SERVER);
                    }
                    return new App360RequestException(messageString, RequestError.UNKNOWN);
                } catch (JSONException e) {
                    Log.w(TAG, "unable parse error object");
                    return new App360RequestException("", App360RequestException.RequestError.INTERNAL_SERVER);
                }
            }
        }
        return new App360RequestException("", App360RequestException.RequestError.UNKNOWN);
    }

    /**
     * Builds the message for a 400 reply whose "message" is an object mapping field names to lists
     * of strings. For example, {"amount":["required"],"state":["too long"]} yields "amount
     * required , state too long , ", with keys in the order Gson's map returns them.
     */
    private static App360RequestException processInvalidRequest(RetrofitError error) {
        if (error.getResponse() != null) {
            String jsonResponse = new String(((TypedByteArray) error.getResponse().getBody()).getBytes());
            try {
                JSONObject jsonObject = new JSONObject(jsonResponse);
                // The value is discarded; the call only requires a "code" key, otherwise the
                // JSONException fallback is taken.
                jsonObject.getString("code");
                String messageString = jsonObject.getJSONObject("message").toString();
                Gson gson = new Gson();
                // The anonymous TypeToken subclass keeps the generic type, so Gson builds a Map of
                // String lists rather than raw objects.
                Type type = new TypeToken<Map<String, List<String>>>() {
                }.getType();
                Map<String, List<String>> messages = gson.fromJson(messageString, type);
                StringBuilder stringBuilder = new StringBuilder();
                Set<String> keys = messages.keySet();
                for (String key : keys) {
                    List<String> errorDescriptions = messages.get(key);
                    stringBuilder.append(key + " ");
                    for (String errorDescription : errorDescriptions) {
                        stringBuilder.append(errorDescription + " ");
                    }
                    stringBuilder.append(", ");
                }
                messageString = stringBuilder.toString();
                return new App360RequestException(messageString, App360RequestException.RequestError.INVALID_REQUEST);
            } catch (JSONException e) {
                Log.w(TAG, "unable parse error object");
                return new App360RequestException("", App360RequestException.RequestError.INVALID_REQUEST);
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return " requestError " + requestError + " message=" + getMessage() + "";
    }
}
