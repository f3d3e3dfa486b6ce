/*
 * Carries install-attribution values between three places. getCampaignFromIntent parses them from
 * a referrer extra, saveCampaign writes them to the SDK's private preferences, and
 * getCampaignFromPreference or the (Context, String) constructor reads them back. The same key
 * strings name both the query parameters and the preference entries, so each value round-trips
 * under one name. Every field may be null, and isValid reports whether any carries text.
 */
package vn.belretro.app360.sdk.scopedid.data;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import vn.belretro.app360.sdk.App360SDK;

/**
 * Install campaign: the five utm values and the App360 channel and sub-channel. It comes from the
 * INSTALL_REFERRER broadcast, from app360.properties or from the stored preferences.
 */
public class Campaign {
    private static final String UTM_CAMPAIGN = "utm_campaign";
    private static final String UTM_SOURCE = "utm_source";
    private static final String UTM_MEDIUM = "utm_medium";
    private static final String UTM_TERM = "utm_term";
    private static final String UTM_CONTENT = "utm_content";

    private String utmCampaign;
    private String utmSource;
    private String utmMedium;
    private String utmTerm;
    private String utmContent;
    /**
     * The five-value constructor leaves both channel fields null; only the parsers and the copying
     * constructor set them.
     */
    private String app360Chanel;
    private String app360SubChanel;

    public Campaign(String utmCampaign, String utmSource, String utmMedium, String utmTerm, String utmContent) {
        this.utmCampaign = utmCampaign;
        this.utmSource = utmSource;
        this.utmMedium = utmMedium;
        this.utmTerm = utmTerm;
        this.utmContent = utmContent;
    }

    /**
     * The campaign stored for this context, with its sub-channel replaced.
     */
    public Campaign(Context context, String subChannel) {
        // Reads the saved values first, so a later saveCampaign of this object keeps them and
        // changes only the sub-channel, which is taken as given even when null.
        Campaign stored = getCampaignFromPreference(preferences(context));
        this.utmCampaign = stored.utmCampaign;
        this.utmSource = stored.utmSource;
        this.utmMedium = stored.utmMedium;
        this.utmTerm = stored.utmTerm;
        this.utmContent = stored.utmContent;
        this.app360Chanel = stored.app360Chanel;
        this.app360SubChanel = subChannel;
    }

    /**
     * The "referrer" extra is a URL-encoded query, such as utm_source%3Dads%26channel%3Dstore. No
     * referrer gives an empty campaign.
     */
    public static Campaign getCampaignFromIntent(Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if (TextUtils.isEmpty(referrer)) {
            return new Campaign(null, null, null, null, null);
        }
        try {
            // The extra arrives encoded once more than a normal query:
            // utm_campaign%3Dspring%2Bsale becomes utm_campaign=spring+sale here.
            referrer = URLDecoder.decode(referrer, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The leading "?" makes Uri read the whole string as a query; getQueryParameter decodes
        // again, turning the "+" in spring+sale into a space, and gives null for absent keys.
        Uri query = Uri.parse("?" + referrer);
        Campaign campaign = new Campaign(query.getQueryParameter(UTM_CAMPAIGN), query.getQueryParameter(UTM_SOURCE),
                query.getQueryParameter(UTM_MEDIUM), query.getQueryParameter(UTM_TERM),
                query.getQueryParameter(UTM_CONTENT));
        campaign.app360Chanel = query.getQueryParameter(App360Properties.CHANNEL_KEY);
        campaign.app360SubChanel = query.getQueryParameter(App360Properties.SUB_CHANNEL_KEY);
        return campaign;
    }

    public static Campaign getCampaignFromPreference(SharedPreferences preferences) {
        // Missing entries read as null, so an empty preferences file yields a campaign whose
        // isValid is false.
        Campaign campaign = new Campaign(preferences.getString(UTM_CAMPAIGN, null),
                preferences.getString(UTM_SOURCE, null), preferences.getString(UTM_MEDIUM, null),
                preferences.getString(UTM_TERM, null), preferences.getString(UTM_CONTENT, null));
        campaign.app360Chanel = preferences.getString(App360Properties.CHANNEL_KEY, null);
        campaign.app360SubChanel = preferences.getString(App360Properties.SUB_CHANNEL_KEY, null);
        return campaign;
    }

    public static void saveCampaign(Campaign campaign, Context context) {
        // putString with a null value removes that key, and apply updates the in-memory
        // preferences at once and writes the file in the background.
        preferences(context).edit()
                .putString(UTM_CAMPAIGN, campaign.utmCampaign)
                .putString(UTM_SOURCE, campaign.utmSource)
                .putString(UTM_MEDIUM, campaign.utmMedium)
                .putString(UTM_TERM, campaign.utmTerm)
                .putString(UTM_CONTENT, campaign.utmContent)
                .putString(App360Properties.CHANNEL_KEY, campaign.app360Chanel)
                .putString(App360Properties.SUB_CHANNEL_KEY, campaign.app360SubChanel)
                .apply();
    }

    private static SharedPreferences preferences(Context context) {
        // One preferences file, named after the App360SDK class and private to the app, serves
        // every read and write here.
        return context.getSharedPreferences(App360SDK.class.getName(), Context.MODE_PRIVATE);
    }

    /**
     * True when any of its values is non-empty.
     */
    public boolean isValid() {
        // A campaign from an intent with no referrer has all seven values null and is not valid; a
        // stored sub-channel alone makes it valid.
        return !TextUtils.isEmpty(utmCampaign) || !TextUtils.isEmpty(utmSource) || !TextUtils.isEmpty(utmMedium)
                || !TextUtils.isEmpty(utmTerm) || !TextUtils.isEmpty(utmContent)
                || !TextUtils.isEmpty(app360Chanel) || !TextUtils.isEmpty(app360SubChanel);
    }

    public String getUtmCampaign() {
        return utmCampaign;
    }

    public String getUtmSource() {
        return utmSource;
    }

    public String getUtmMedium() {
        return utmMedium;
    }

    public String getUtmTerm() {
        return utmTerm;
    }

    public String getUtmContent() {
        return utmContent;
    }

    public String getApp360Chanel() {
        return app360Chanel;
    }

    public String getApp360SubChanel() {
        return app360SubChanel;
    }
}
