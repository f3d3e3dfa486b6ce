/*
 * Parses a JSON response and keeps its "update_url" value. Malformed JSON is printed and leaves
 * the value null; setUpdateUrl can replace the value afterwards.
 */
package vn.belretro.app360.sdk.scopedid.data;

import org.json.JSONException;
import org.json.JSONObject;

import vn.belretro.app360.sdk.network.JsonUtils;

public class UpdateUrl {
    private String update_url;

    public UpdateUrl(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            this.update_url = JsonUtils.getString(obj, "update_url");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getUpdateUrl() {
        return update_url;
    }

    public void setUpdateUrl(String update_url) {
        this.update_url = update_url;
    }
}
