/*
 * Turns each received broadcast intent into a Campaign and stores it through Campaign.saveCampaign
 * with the receiving context.
 */
package vn.belretro.app360.sdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import vn.belretro.app360.sdk.scopedid.data.Campaign;

public class CampaignReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Campaign campaign = Campaign.getCampaignFromIntent(intent);
        Campaign.saveCampaign(campaign, context);
    }
}
