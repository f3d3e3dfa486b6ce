/*
 * Registers or refreshes this device's installation record on the server. Each call builds a new
 * App360Service, so the request carries the token of the session that is current at that moment.
 * With no stored installation uid it POSTs a new record; with a stored uid it PATCHes that record.
 */
package vn.belretro.app360.sdk.scopedid;

import android.text.TextUtils;
import android.util.Log;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import vn.belretro.app360.sdk.scopedid.data.Installation;

public class InstallationManager {

    private static final String TAG = "InstallationManager";

    /**
     * Both requests share this callback. Only a successful response stores the returned uid, so
     * after a failure with nothing stored, the next call POSTs again.
     */
    private static Callback<Installation> callback = new Callback<Installation>() {
        @Override
        public void success(Installation installation, Response response) {
            Log.d(TAG, "Installation ID " + installation.getUid());
            SharedPrefManager.saveInstallationUid(installation);
        }

        @Override
        public void failure(RetrofitError error) {
            Log.i(TAG, "Fail to track installation", error);
        }
    };

    public static void notifySessionCreated() {
        saveOrPatchInstallation();
    }

    private static void saveOrPatchInstallation() {
        App360Service app360Service = App360Service.Factory.newInstance();
        String installUid = SharedPrefManager.loadInstallationUid();
        if (TextUtils.isEmpty(installUid)) {
            app360Service.trackInstallation(Installation.getCurrentInstallation(), callback);
        } else {
            app360Service.updateInstallation(installUid, Installation.getCurrentInstallation(), callback);
        }
    }

}
