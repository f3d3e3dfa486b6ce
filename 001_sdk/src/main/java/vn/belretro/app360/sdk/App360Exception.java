/*
 * Base checked error type for the SDK, carrying only a detail message.
 */
package vn.belretro.app360.sdk;

public class App360Exception extends Throwable {
    public App360Exception(String detailMessage) {
        super(detailMessage);
    }
}
