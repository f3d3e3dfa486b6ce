/*
 * Read-only holder of one linked social profile: provider key, display name, picture and access
 * token, each kept as passed, null included. There are no setters, so a changed link needs a new
 * Profile.
 */
package vn.belretro.app360.sdk.scopedid;

/**
 * A social profile linked to the scoped user, such as facebook or google.
 */
public class Profile {
    private String provider;
    private String name;
    private String picture;
    private String accessToken;

    public Profile(String provider, String name, String picture, String accessToken) {
        this.provider = provider;
        this.name = name;
        this.picture = picture;
        this.accessToken = accessToken;
    }

    public String getProvider() {
        return provider;
    }

    public String getName() {
        return name;
    }

    public String getPicture() {
        return picture;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
