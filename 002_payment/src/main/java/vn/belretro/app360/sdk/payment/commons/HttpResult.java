/*
 * Holds the status code and body text that ApiConnector returns; ResponseException reads the body
 * as JSON.
 */
package vn.belretro.app360.sdk.payment.commons;

import java.io.Serializable;

/**
 * HTTP status code and response body of a request.
 */
public class HttpResult implements Serializable {
    private int statusCode;
    private String body;

    /**
     * Status can also be local: ApiConnector uses 502 for connection errors and 405 for unknown
     * methods.
     */
    public HttpResult(int statusCode, String body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
