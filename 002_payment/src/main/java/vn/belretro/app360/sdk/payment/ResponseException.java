/*
 * Builds an exception from an HttpResult whose body must be a JSON object with a "code" string and
 * a "message"; a body that is not such an object surfaces as a JSONException from the constructor.
 */
package vn.belretro.app360.sdk.payment;

import org.json.JSONException;
import org.json.JSONObject;

import vn.belretro.app360.sdk.payment.commons.HttpResult;

/**
 * Application exception extract from server response.
 */
public class ResponseException extends Exception {

    private String code;

    private String detail;

    public ResponseException(HttpResult result) throws JSONException {
        super();
        JSONObject json = new JSONObject(result.getBody());
        code = json.getString("code");
        detail = extractMessage(json);
    }

    /**
     * Reads message as a string, and if that throws, uses the JSON text of a nested object
     * instead.
     */
    private static String extractMessage(JSONObject json) throws JSONException {
        try {
            return json.getString("message");
        } catch (JSONException e) {
            return json.getJSONObject("message").toString();
        }
    }

    public String getCode() {
        return this.code;
    }

    public String getDetail() {
        return this.detail;
    }
}
