package vn.belretro.app360.sdk.payment.commons;

public abstract class Signer {

    /**
     * Define a method for sign key.
     *
     * @param key,
     *            same key will return same result
     * @param signData,
     *            input data and return hashed data
     * @return String
     */
    public abstract String sign(String key, String signData);

    /**
     * Re-signs data with the key and compares exactly; a null signature throws
     * NullPointerException.
     */
    public boolean verify(String key, String data, String signature) {
        String checkSig = sign(key, data);
        return signature.equals(checkSig);
    }
}
