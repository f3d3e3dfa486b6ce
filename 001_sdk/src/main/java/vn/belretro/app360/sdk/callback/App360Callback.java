/*
 * Generic result callback, used by App360SDK.getUpdateUrl to deliver UpdateUrl objects.
 */
package vn.belretro.app360.sdk.callback;

public interface App360Callback<T> {
    void onSuccess(T t);
    void onFailure(Throwable throwable);
}
