/*
 * Carries the code and message from a failed API response. The body is parsed as JSON in the
 * constructor, so a body that is not JSON or that lacks code makes construction throw
 * JSONException.
 */
package vn.belretro.app360.sdk.payment;

import org.json.JSONException;
import org.json.JSONObject;

import vn.belretro.app360.sdk.payment.commons.ApiResponse;

public class ResponseException extends Exception {
    private String code, detail;

    public ResponseException(ApiResponse apiResponse) throws JSONException {
        JSONObject json = new JSONObject(apiResponse.getText());
        this.code = json.getString("code");
        this.detail = parseDetail(json);
    }

    private static String parseDetail(JSONObject json) throws JSONException {
        try {
            // message may be a string or a nested object. If reading it as a string fails, the
            // object's JSON text is used instead, and if both reads fail the JSONException
            // propagates.
            return json.getString("message");
        } catch (JSONException e) {
            return json.getJSONObject("message").toString();
        }
    }

    public String getCode() {
        return code;
    }

    public String getDetail() {
        return detail;
    }
}
