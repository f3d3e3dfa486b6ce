package vn.belretro.app360.sdk.scopedid;

public final class ApiConfig {
    /**
     * Base URL for scoped id endpoints. It ends with a slash so relative paths can be appended.
     * The system property app360.base_url points it at another server.
     */
    public static final String BASE_URL = System.getProperty("app360.base_url", "https://api.vendor.example/scoped_id/v1/");

    private ApiConfig() {
    }
}
