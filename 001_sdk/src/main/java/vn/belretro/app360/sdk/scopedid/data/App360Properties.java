/*
 * Works out the app's acquisition channel, sub-channel and campaign. It prefers campaign data
 * stored in the SDK's private shared preferences and otherwise uses BuildHelper's bundled values.
 * getProperties builds a filled-in instance and records which source won. haveCampaignPref only
 * checks whether the stored campaign names a channel. Both read the same preferences file, named
 * after App360SDK's class name.
 */
package vn.belretro.app360.sdk.scopedid.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.IOException;

import vn.belretro.app360.sdk.App360SDK;
import vn.belretro.app360.sdk.scopedid.BuildHelper;

public class App360Properties {

    public static final String CHANNEL_KEY = "channel";
    public static final String SUB_CHANNEL_KEY = "sub_channel";

    private String channel;
    private String subChannel;
    private Campaign campaign;
    private String utmOrigin;

    public static App360Properties getProperties(Context context) throws IOException {
        App360Properties app360Properties = new App360Properties();
        Campaign campaign = null;
        // BuildHelper is initialised before any of its getters are called below, whether from the
        // fallback campaign or from the channel and sub-channel fallbacks.
        BuildHelper.init(context);

        SharedPreferences sharedPreferences = context.getSharedPreferences(App360SDK.class.getName(),
                Context.MODE_PRIVATE);

        // Prefer the install-referrer campaign; fall back to the bundled config file
        Campaign campaignPref = Campaign.getCampaignFromPreference(sharedPreferences);
        // utmOrigin records which campaign was chosen: "install_referrer" when the stored campaign
        // is valid, otherwise "cfg_file" with BuildHelper's campaign.
        if (!campaignPref.isValid()) {
            campaign = BuildHelper.getCampaign();
            app360Properties.setCampaign(campaign);
            app360Properties.setUtmOrigin("cfg_file");
        } else {
            app360Properties.setCampaign(campaignPref);
            app360Properties.setUtmOrigin("install_referrer");
            campaign = campaignPref;
        }

        // Channel and sub-channel are resolved separately, each from the chosen campaign if
        // non-empty, else from BuildHelper. For example, a valid stored campaign with an empty
        // channel still keeps its own campaign and sub-channel but takes BuildHelper's channel.
        if (TextUtils.isEmpty(campaign.getApp360Chanel())) {
            app360Properties.setChannel(BuildHelper.getChannel());
        } else {
            app360Properties.setChannel(campaign.getApp360Chanel());
        }
        if (TextUtils.isEmpty(campaign.getApp360SubChanel())) {
            app360Properties.setSubChannel(BuildHelper.getSubChannel());
        } else {
            app360Properties.setSubChannel(campaign.getApp360SubChanel());
        }
        return app360Properties;
    }

    /**
     * Returns true when the stored campaign has a non-empty channel or sub-channel. It does not
     * consult isValid, so its answer can differ from the source getProperties picks.
     */
    public static boolean haveCampaignPref(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(App360SDK.class.getName(),
                Context.MODE_PRIVATE);

        Campaign campaignPref = Campaign.getCampaignFromPreference(sharedPreferences);
        if (TextUtils.isEmpty(campaignPref.getApp360Chanel())
                && TextUtils.isEmpty(campaignPref.getApp360SubChanel())) {
            return false;
        } else {
            return true;
        }
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getSubChannel() {
        return subChannel;
    }

    public void setSubChannel(String subChannel) {
        this.subChannel = subChannel;
    }

    public Campaign getCampaign() {
        return campaign;
    }

    public void setCampaign(Campaign campaign) {
        this.campaign = campaign;
    }

    public String getUtmOrigin() {
        return utmOrigin;
    }

    public void setUtmOrigin(String utmOrigin) {
        this.utmOrigin = utmOrigin;
    }
}
