/*
 * Failure that carries the RestResponse, which is null when the request threw; toString then
 * appends "null".
 */
package vn.belretro.app360.sdk.network.core;

public final class ResponseException extends Exception {
    private RestResponse response;

    private ResponseException(String s) {
        super(s);
    }

    public ResponseException(RestResponse response) {
        this.response = response;
    }

    @Override
    public String toString() {
        return super.toString() + '\n' + String.valueOf(response);
    }
}
