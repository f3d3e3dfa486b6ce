/*
 * Checks where App360Properties gets its campaign: a referrer broadcast overrides it, and without
 * a referrer the config-file values stay and no campaign preference is stored.
 */
package vn.belretro.app360.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import vn.belretro.app360.sdk.receiver.CampaignReceiver;
import vn.belretro.app360.sdk.scopedid.data.App360Properties;

@RunWith(RobolectricTestRunner.class)
public class CampaignTest {

    @Test
    public void installReferrerReachesTheReceiverAndTheProperties() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The referrer is encoded once more than a normal query; %2B becomes "+" after the first
        // decode and a space after the second, giving "spring sale".
        Intent intent = new Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(context.getPackageName())
                .putExtra("referrer", "utm_source%3Dads%26utm_campaign%3Dspring%2Bsale%26channel%3Dstore");
        context.sendBroadcast(intent);
        // The broadcast is delivered on the main looper, so the looper must be idled before the
        // properties are read.
        shadowOf(Looper.getMainLooper()).idle();

        App360Properties properties = App360Properties.getProperties(context);
        assertEquals("install_referrer", properties.getUtmOrigin());
        assertEquals("ads", properties.getCampaign().getUtmSource());
        assertEquals("spring sale", properties.getCampaign().getUtmCampaign());
        assertEquals("store", properties.getChannel());
    }

    @Test
    public void noReferrerKeepsTheConfigFileCampaign() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // onReceive is called directly with no referrer extra: the origin stays cfg_file, the
        // config-file values remain and haveCampaignPref stays false.
        new CampaignReceiver().onReceive(context, new Intent("com.android.vending.INSTALL_REFERRER"));

        App360Properties properties = App360Properties.getProperties(context);
        assertEquals("cfg_file", properties.getUtmOrigin());
        assertEquals("app360", properties.getCampaign().getUtmSource());
        assertEquals("app360", properties.getChannel());
        assertFalse(App360Properties.haveCampaignPref(context));
    }
}
