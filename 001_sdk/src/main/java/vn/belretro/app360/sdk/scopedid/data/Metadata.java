package vn.belretro.app360.sdk.scopedid.data;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import vn.belretro.app360.sdk.network.JsonUtils;

/**
 * Creation and modification timestamps kept as the raw strings received.
 */
public class Metadata {
    String ctime;
    String mtime;

    /**
     * Malformed JSON leaves both timestamps null.
     */
    public Metadata(String metadata) {
        try {
            JSONObject jsonObject = new JSONObject(metadata);
            this.ctime = JsonUtils.getString(jsonObject, "ctime");
            this.mtime = JsonUtils.getString(jsonObject, "mtime");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * No zone in the pattern, so the text is read in the device's default time zone. Parsing uses
     * a prefix, so trailing text is ignored. Returns null when the text is missing or does not
     * match.
     */
    public Date getCreationTime() {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
        if (this.ctime == null) {
            return null;
        }
        try {
            return fmt.parse(this.ctime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    public Date getModificationTime() {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
        if (this.mtime == null) {
            return null;
        }
        try {
            return fmt.parse(this.mtime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Null timestamps are left out of the output.
     */
    public String toJsonString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ctime", this.ctime);
            jsonObject.put("mtime", this.mtime);
        } catch (Exception e) {
            e.printStackTrace();
        }


        return jsonObject.toString();
    }
}
