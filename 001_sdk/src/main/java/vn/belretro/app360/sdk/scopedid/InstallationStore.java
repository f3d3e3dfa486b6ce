/*
 * Keeps the installation uid in the SDK's private SharedPreferences, named after App360SDK, and
 * reads it back as an empty string when none was saved.
 */
package vn.belretro.app360.sdk.scopedid;

import android.content.Context;
import android.content.SharedPreferences;

import vn.belretro.app360.sdk.App360SDK;
import vn.belretro.app360.sdk.scopedid.data.Installation;

/**
 * Store Installation Id
 */
public final class InstallationStore {
    private static final String KEY_INSTALLATION_UID = "installation_uid";

    public static void saveInstallation(Installation installation) {
        // apply updates the in-memory preferences at once and writes to disk asynchronously.
        prefsEditor().putString(KEY_INSTALLATION_UID, installation.getUid()).apply();
    }

    public static String loadInstallationUid() {
        return prefs().getString(KEY_INSTALLATION_UID, "");
    }

    private static SharedPreferences.Editor prefsEditor() {
        return prefs().edit();
    }

    private static SharedPreferences prefs() {
        return App360SDK.getContext().getSharedPreferences(App360SDK.class.getName(), Context.MODE_PRIVATE);
    }
}
