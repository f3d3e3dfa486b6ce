/*
 * Holds a snapshot of device, app and acquisition-campaign attributes, with the same
 * underscore-prefixed keys used for reading and writing JSON. An instance is built either from the
 * live device through getCurrentInstallation or from a JSON string, and toJsonString writes it
 * back out. The live path reads most values through App360SDK.getContext. It takes channel,
 * sub-channel, UTM fields and origin from App360Properties.getProperties. _id and _metadata are
 * filled only by the JSON constructor and stay null on a live snapshot.
 */
package vn.belretro.app360.sdk.scopedid.data;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.IOException;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.belretro.app360.sdk.App360SDK;
import vn.belretro.app360.sdk.network.JsonUtils;
import vn.belretro.app360.sdk.scopedid.BuildHelper;
import vn.belretro.app360.sdk.scopedid.NetworkOperatorInfo;

public class Installation {
    String _time_zone;
    String _language;
    String _app_name;
    String _app_version;
    String _app_identifier;
    String _device_id;
    String _device_brand;
    String _device_model;
    /**
     * Two entries, width then height in pixels.
     */
    int[] _screen_size;
    String _network_operator;
    String _id;
    String _channel;
    String _sub_channel;
    String _utm_campaign;
    String _utm_source;
    String _utm_medium;
    String _utm_term;
    String _utm_content;
    String _utm_origin;
    Metadata _metadata;


    /**
     * Fields are assigned in order, so a JSONException at one step leaves every later field at its
     * default. _screen_size is read last, so a bad size array only loses that field.
     */
    public Installation(String installation) {
        try {
            JSONObject jsonObject = new JSONObject(installation);
            this._time_zone = JsonUtils.getString(jsonObject, "_time_zone");
            this._language = JsonUtils.getString(jsonObject, "_language");
            this._app_name = JsonUtils.getString(jsonObject, "_app_name");
            this._app_version = JsonUtils.getString(jsonObject, "_app_version");
            this._app_identifier = JsonUtils.getString(jsonObject, "_app_identifier");
            this._device_id = JsonUtils.getString(jsonObject, "_device_id");
            this._device_brand = JsonUtils.getString(jsonObject, "_device_brand");
            this._device_model = JsonUtils.getString(jsonObject, "_device_model");
            this._network_operator = JsonUtils.getString(jsonObject, "_network_operator");
            this._id = JsonUtils.getString(jsonObject, "_id");
            this._channel = JsonUtils.getString(jsonObject, "_channel");
            this._sub_channel = JsonUtils.getString(jsonObject, "_sub_channel");
            this._utm_campaign = JsonUtils.getString(jsonObject, "_utm_campaign");
            this._utm_source = JsonUtils.getString(jsonObject, "_utm_source");
            this._utm_medium = JsonUtils.getString(jsonObject, "_utm_medium");
            this._utm_term = JsonUtils.getString(jsonObject, "_utm_term");
            this._utm_content = JsonUtils.getString(jsonObject, "_utm_content");
            this._utm_origin = JsonUtils.getString(jsonObject, "_utm_origin");
            // Read as a string because toJsonString stores metadata as serialised JSON text, not
            // as a nested object.
            String metaData = JsonUtils.getString(jsonObject, "_metadata");
            this._metadata = new Metadata(metaData);
            JSONArray jsonArray = JsonUtils.getJsonArray(jsonObject, "_screen_size");
            // Only the first two array entries are used; any further entries are ignored.
            this._screen_size = new int[]{jsonArray.getInt(0), jsonArray.getInt(1)};
        } catch (JSONException e) {
            // malformed input leaves the remaining fields unset
        }
    }

    /**
     * Passes App360SDK.getContext to the private constructor.
     */
    public static Installation getCurrentInstallation() throws IOException {
        return new Installation(App360SDK.getContext());
    }

    /**
     * The context argument is used only for App360Properties.getProperties. The other
     * context-dependent reads call App360SDK.getContext directly.
     */
    private Installation(Context context) throws IOException {
        this._time_zone = TimeZone.getDefault().getID();
        this._language = Locale.getDefault().getLanguage();
        this._app_name = BuildHelper.getAppName(App360SDK.getContext());
        this._app_version = BuildHelper.getAppVersion(App360SDK.getContext());
        this._app_identifier = BuildHelper.getAppPackage(App360SDK.getContext());
        this._device_id = Settings.Secure.getString(App360SDK.getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        this._device_brand = Build.BRAND;
        this._device_model = Build.MODEL;
        this._screen_size = getScreenWidthAndHeight(App360SDK.getContext());
        this._network_operator = NetworkOperatorInfo.getNetworkOperator(App360SDK.getContext());

        // An IOException here propagates out of the constructor, so no instance is returned even
        // though the device fields above were already set.
        App360Properties app360Properties = App360Properties.getProperties(context);
        Campaign campaign = app360Properties.getCampaign();

        this._channel = app360Properties.getChannel();
        this._sub_channel = app360Properties.getSubChannel();
        this._utm_origin = app360Properties.getUtmOrigin();

        // UTM values come from the same campaign App360Properties chose, so they agree with
        // _utm_origin.
        this._utm_campaign = campaign.getUtmCampaign();
        this._utm_source = campaign.getUtmSource();
        this._utm_medium = campaign.getUtmMedium();
        this._utm_term = campaign.getUtmTerm();
        this._utm_content = campaign.getUtmContent();
    }

    public String getUid() {
        return this._id;
    }


    public String toJsonString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("_time_zone", this._time_zone);
            jsonObject.put("_language", this._language);
            jsonObject.put("_app_name", this._app_name);
            jsonObject.put("_app_version", this._app_version);
            jsonObject.put("_app_identifier", this._app_identifier);

            jsonObject.put("_device_id", this._device_id);
            jsonObject.put("_device_brand", this._device_brand);
            jsonObject.put("_device_model", this._device_model);
            // The key is written only for exactly two entries; a null or differently sized array
            // omits "_screen_size" entirely.
            if (this._screen_size != null && this._screen_size.length == 2) {
                JSONArray size = new JSONArray();
                size.put(this._screen_size[0]);
                size.put(this._screen_size[1]);
                jsonObject.put("_screen_size", size);
            }
            jsonObject.put("_network_operator", this._network_operator);

            jsonObject.put("_id", this._id);
            jsonObject.put("_channel", this._channel);
            jsonObject.put("_sub_channel", this._sub_channel);
            jsonObject.put("_utm_campaign", this._utm_campaign);
            jsonObject.put("_utm_source", this._utm_source);
            jsonObject.put("_utm_medium", this._utm_medium);
            jsonObject.put("_utm_term", this._utm_term);
            jsonObject.put("_utm_content", this._utm_content);
            jsonObject.put("_utm_origin", this._utm_origin);


            // Metadata is null on live snapshots, so "_metadata" is written only for instances
            // parsed from JSON that carried it.
            if (this._metadata != null) {
                jsonObject.put("_metadata", this._metadata.toJsonString());
            }
        } catch (JSONException e) {
            // The error is only printed; whatever keys were put before the failure are still
            // returned as the string.
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Reads the default display's metrics, so a 1080 by 1920 screen gives [1080, 1920].
     */
    private int[] getScreenWidthAndHeight(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        return new int[]{dm.widthPixels, dm.heightPixels};
    }
}
