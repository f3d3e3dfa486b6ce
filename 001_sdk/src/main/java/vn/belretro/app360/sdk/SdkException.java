/*
 * Throwable subclass that carries only a message and can be built only inside this class.
 */
package vn.belretro.app360.sdk;

public final class SdkException extends Throwable {

    private SdkException(String detailMessage) {
        super(detailMessage);
    }

}
