package vn.belretro.app360.sdk.scopedid;

public final class ApiConfig {
    /**
     * Base URL for scoped id endpoints. It ends with a slash so relative paths can be appended.
     */
    public static final String BASE_URL = "https://api.vendor.example/scoped_id/v1/";

    private ApiConfig() {
    }
}
