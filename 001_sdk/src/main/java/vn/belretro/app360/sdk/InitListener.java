/*
 * Success-or-failure listener that App360SDK.initialize reports completion through.
 */
package vn.belretro.app360.sdk;

public interface InitListener {
    void onSuccess();

    void onFailure(Exception e);
}
