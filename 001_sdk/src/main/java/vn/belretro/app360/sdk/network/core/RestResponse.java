/*
 * Holds the status code, reason phrase and body of one finished request. Outside code can read the
 * reason phrase only through toString.
 */
package vn.belretro.app360.sdk.network.core;

public final class RestResponse {
    private String body;
    /**
     * 0 when the transport failed, which RestClient reports as a failure.
     */
    private int statusCode;
    private String message;

    private RestResponse(String message) {
        this.message = message;
    }

    public RestResponse(int statusCode, String reasonPhrase, String responseBody) {
        this.statusCode = statusCode;
        this.message = reasonPhrase;
        this.body = responseBody;
    }

    public int getStatusCode() {
        return statusCode;
    }

    private void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    private String getMessage() {
        return message;
    }

    private void setMessage(String message) {
        this.message = message;
    }

    public String getBody() {
        return body;
    }

    private void setBody(String body) {
        this.body = body;
    }

    /**
     * Used by ResponseException.toString, so failure logs show all three fields.
     */
    public String toString() {
        return "statusCode: " + statusCode + ". Message: " + message + ". Body: " + body;
    }
}
