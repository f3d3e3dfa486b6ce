/*
 * Parses a JSON version record into a name, a message and optional Metadata.
 */
package vn.belretro.app360.sdk.scopedid.data;

import org.json.JSONException;
import org.json.JSONObject;

import vn.belretro.app360.sdk.network.JsonUtils;

public class Version {
    String version_name;
    String message;
    Metadata _metadata;

    public Version(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            this.version_name = JsonUtils.getString(obj, "version_name");
            this.message = JsonUtils.getString(obj, "message");
            // Here "_metadata" is a nested object, re-serialised to text for Metadata's string
            // constructor. When the key is absent, getMetadata returns null.
            JSONObject metaDataJson = JsonUtils.getJsonObject(obj, "_metadata");
            if (metaDataJson != null) {
                this._metadata = new Metadata(metaDataJson.toString());
            }
        } catch (JSONException e) {
            // Malformed JSON is only printed; fields not yet assigned stay null.
            e.printStackTrace();
        }
    }

    public String getVersionName() {
        return version_name;
    }

    public String getMessage() {
        return message;
    }

    public Metadata getMetadata() {
        return _metadata;
    }
}
