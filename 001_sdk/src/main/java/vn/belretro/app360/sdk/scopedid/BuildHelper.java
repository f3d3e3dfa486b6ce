/*
 * Loads build settings from the app360.properties asset once and serves the channel, sub-channel
 * and UTM campaign values from it. It also reads the app name, package and version from the
 * PackageManager. init must succeed before getChannel, getSubChannel or getCampaign, which throw
 * IllegalStateException while no instance exists; the package-based helpers need only a Context.
 */
package vn.belretro.app360.sdk.scopedid;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import vn.belretro.app360.sdk.scopedid.data.Campaign;

public class BuildHelper {
    private static final String PROPERTIES_FILE = "app360.properties";
    private static final String DEFAULT_CHANNEL = "";
    private static final String DEFAULT_SUB_CHANNEL = "";

    private static BuildHelper instance;

    private Properties properties;


    private BuildHelper() {
    }

    /**
     * Only the first successful call loads anything, and later calls return at once even with
     * another Context. If the asset is missing or unreadable the IOException propagates and
     * instance stays null, so a later call tries again.
     */
    public static void init(Context context) throws IOException {
        if (instance != null) {
            return;
        }

        Properties properties = new Properties();
        InputStream inputStream = context.getAssets().open(PROPERTIES_FILE);
        try {
            properties.load(inputStream);
        } finally {
            inputStream.close();
        }

        instance = new BuildHelper();
        instance.properties = properties;
    }

    public static String getChannel() throws IllegalStateException {
        if (instance == null) {
            throw new IllegalStateException("Uninitialized. Must call init() first");
        }

        // A missing channel key yields the empty default rather than null.
        return instance.properties.getProperty("channel", DEFAULT_CHANNEL);
    }

    public static String getSubChannel() throws IllegalStateException {
        if (instance == null) {
            throw new IllegalStateException("Uninitialized. Must call init() first");
        }

        return instance.properties.getProperty("sub_channel", DEFAULT_SUB_CHANNEL);
    }

    public static String getAppName(Context context) {
        final PackageManager pm = context.getPackageManager();
        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo(context.getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException e) {
            ai = null;
        }
        // Falls back to an empty string when the package lookup fails; String.valueOf turns the
        // CharSequence label into a String.
        return String.valueOf(ai != null ? pm.getApplicationLabel(ai) : "");
    }

    public static String getAppPackage(Context context) {
        return context.getPackageName();
    }

    public static String getAppVersion(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            pi = null;
        }
        return pi != null ? pi.versionName : "";
    }

    public static Campaign getCampaign() {
        if (instance == null) {
            throw new IllegalStateException("Uninitialized. Must call init() first");
        }

        // Each missing utm key is passed on as null, so the Campaign may carry null fields.
        String utmCampaign = instance.properties.getProperty("utm_campaign", null);
        String utmSource = instance.properties.getProperty("utm_source", null);
        String utmMedium = instance.properties.getProperty("utm_medium", null);
        String utmTerm = instance.properties.getProperty("utm_term", null);
        String utmContent = instance.properties.getProperty("utm_content", null);

        return new Campaign(utmCampaign, utmSource, utmMedium, utmTerm, utmContent);
    }
}
