/*
 * Callback telling callers whether a save, link or unlink request succeeded or failed.
 */
package vn.belretro.app360.sdk.scopedid;

public interface SaveCallback {
	void onSuccess();
    void onFailure(Exception ex);
}
