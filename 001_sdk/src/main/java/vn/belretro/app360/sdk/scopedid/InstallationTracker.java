/*
 * Registers this device's installation with the scoped id API. When no uid is stored it asks the
 * server to create one; otherwise it updates the stored one. The shared callback reads the
 * response body into an Installation and saves its uid, so after the first successful create,
 * later calls take the update path. Failures are only logged.
 */
package vn.belretro.app360.sdk.scopedid;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;

import vn.belretro.app360.sdk.network.ScopedIdApi;
import vn.belretro.app360.sdk.network.core.RestResponse;
import vn.belretro.app360.sdk.network.core.ResponseCallback;
import vn.belretro.app360.sdk.network.core.ResponseException;
import vn.belretro.app360.sdk.scopedid.data.Installation;

public final class InstallationTracker {
    private static final String LOG_TAG = "InstallationManager";

    /**
     * Shared by every create and update request; a failed request leaves the stored uid unchanged.
     */
    private static ResponseCallback installationCallback = new ResponseCallback() {
        @Override
        public final void onSuccess(RestResponse response) {
            Installation installation = new Installation(response.getBody());
            Log.d(LOG_TAG, "Installation ID " + installation.getUid());
            InstallationStore.saveInstallation(installation);
        }

        @Override
        public final void onFailure(ResponseException ex) {
            Log.i(LOG_TAG, "Fail to track installation " + ex);
        }
    };

    /**
     * Creates the installation on the server, or updates it when an
     * installation uid is already stored.
     */
    public static void trackInstallation() throws IOException {
        // Both branches send Installation.getCurrentInstallation(); only the endpoint and the uid
        // differ.
        ScopedIdApi apiClient = ScopedIdApi.ScopedIdProvider.api();
        String currentUid = InstallationStore.loadInstallationUid();
        // An empty stored value, the store's default, means no installation has been saved yet, so
        // create is used.
        if (TextUtils.isEmpty(currentUid)) {
            apiClient.createInstallation(Installation.getCurrentInstallation(), installationCallback);
        } else {
            apiClient.updateInstallation(currentUid, Installation.getCurrentInstallation(), installationCallback);
        }
    }

    /**
     * Creates the installation on the server, or updates it when an
     * installation uid is already stored.
     */
    private static void reportInstallation() throws IOException {
        ScopedIdApi apiClient = ScopedIdApi.ScopedIdProvider.api();
        String currentUid = InstallationStore.loadInstallationUid();
        if (TextUtils.isEmpty(currentUid)) {
            apiClient.createInstallation(Installation.getCurrentInstallation(), installationCallback);
        } else {
            apiClient.updateInstallation(currentUid, Installation.getCurrentInstallation(), installationCallback);
        }
    }
}
