package vn.belretro.app360.sdk.payment.commons;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacSigner extends Signer {

    // Constructor

    public HmacSigner() {
        super();
    }

    // Public Methods

    /**
     * Sign a String with key.
     *
     * @param key,
     *            same key will return same result
     * @param signData,
     *            input data and return hashed data
     * @return String
     */
    @Override
    public String sign(String key, String signData) {
        // Failures return the literal "error" instead of throwing.
        String result = "error";
        Mac mac = null;
        // Key and data are encoded with the platform default charset, so signatures for non-ASCII
        // input depend on it.
        SecretKeySpec secret = new SecretKeySpec(key.getBytes(), "HmacSHA256");
        try {
            mac = Mac.getInstance("HmacSHA256");
            mac.init(secret);
        } catch (NoSuchAlgorithmException e) {
            return result;
        } catch (InvalidKeyException e) {
            return result;
        }
        // Finish process and return result
        try {
            // NO_WRAP keeps the Base64 output on one line so it can be appended to a query string.
            result = Base64.encodeToString(mac.doFinal(signData.getBytes()), Base64.NO_WRAP);
        } catch (IllegalStateException e) {
            return result;
        }

        return result;
    }

}
