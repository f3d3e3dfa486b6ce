/*
 * Receives RestClient results on the main thread, either a 2xx response or a failure.
 */
package vn.belretro.app360.sdk.network.core;

public interface ResponseCallback {
    void onSuccess(RestResponse response);

    void onFailure(ResponseException e);
}
