package vn.belretro.app360.sdk.scopedid;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * The mobile network operator this device is on.
 */
public final class NetworkOperatorInfo {
    private NetworkOperatorInfo() {
    }

    /**
     * The operator's name from TelephonyManager, empty when there is no telephony service.
     */
    public static String getNetworkOperator(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager == null) {
            return "";
        }
        return manager.getNetworkOperatorName();
    }
}
