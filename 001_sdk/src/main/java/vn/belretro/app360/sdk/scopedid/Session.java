/*
 * Models a scoped id session as a JSON document with public fields. One constructor parses a
 * server response and swallows parse errors. The others build a new session locally, either for a
 * scoped id, with a random UUID when it is empty, or for a social provider token. Both local
 * constructors fill _metadata from the App360Properties channel and campaign data. toJsonString
 * serialises the fields back for sending.
 */
package vn.belretro.app360.sdk.scopedid;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import vn.belretro.app360.sdk.network.JsonUtils;
import vn.belretro.app360.sdk.scopedid.data.App360Properties;
import vn.belretro.app360.sdk.scopedid.data.Campaign;

public class Session {
	public String _id;
	public String scoped_id;
	public String ctime;
	public String etime;
	public boolean is_valid;
	public JSONObject _metadata;
	public JSONObject social_identities;

	public Session(String responseBody) {
		// An unparsable body leaves every field null or false.
		try {
			JSONObject json = new JSONObject(responseBody);
			this._id = JsonUtils.getString(json, "_id");
			this.scoped_id = JsonUtils.getString(json, "scoped_id");
			this.ctime = JsonUtils.getString(json, "ctime");
			this.etime = JsonUtils.getString(json, "etime");
			// The fallback passed is the field's own current value, still false at this point.
			this.is_valid = JsonUtils.getBoolean(json, "is_valid", this.is_valid);
			this.social_identities = JsonUtils.getJsonObject(json, "social_identities");
			this._metadata = JsonUtils.getJsonObject(json, "_metadata");
		} catch (JSONException e) {
			/* swallow */
		}
	}

	public Session(Context context) throws IOException {
		this(context, null);
	}

	public Session(Context context, String scopedId) throws IOException {
		if (TextUtils.isEmpty(scopedId)) {
			this.scoped_id = UUID.randomUUID().toString();
		} else {
			this.scoped_id = scopedId;
		}
		// _id mirrors scoped_id here; for example, a null scopedId gives both the same new UUID.
		this._id = this.scoped_id;
		buildMetaData(context);
	}

	/**
	 * An IOException from reading the properties propagates to the constructor's caller, while a
	 * JSONException from put is only printed, leaving _metadata partly filled.
	 */
	private void buildMetaData(Context context) throws IOException {
		App360Properties props = App360Properties.getProperties(context);
		Campaign campaign = props.getCampaign();

		_metadata = new JSONObject();
		try {
			_metadata.put("channel", props.getChannel());
			_metadata.put("sub_channel", props.getSubChannel());
			_metadata.put("utm_origin", props.getUtmOrigin());

			_metadata.put("utm_source", campaign.getUtmSource());
			_metadata.put("utm_medium", campaign.getUtmMedium());
			_metadata.put("utm_campaign", campaign.getUtmCampaign());
			_metadata.put("utm_term", campaign.getUtmTerm());
			_metadata.put("utm_content", campaign.getUtmContent());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * This path sets neither _id nor scoped_id, and JSONObject.put drops null values, so
	 * toJsonString omits both keys.
	 */
	public Session(Context context, String provider, String accessToken) throws IOException {
		Map<String, Object> providerJson = new HashMap<String, Object>();
		providerJson.put("access_token", accessToken);

		this.social_identities = new JSONObject();
		try {
			this.social_identities.put(provider, new JSONObject(providerJson));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		buildMetaData(context);
	}

	@Override
	public String toString() {
		return String.format("[id=%s\u2026, scoped_id=%s\u2026, ctime=%s, etime=%s]",
				this._id, this.scoped_id, this.ctime, this.etime);
	}

	public String toJsonString() {
		JSONObject json = new JSONObject();
		try {
			json.put("_id", this._id);
			json.put("scoped_id", this.scoped_id);
			json.put("ctime", this.ctime);
			json.put("etime", this.etime);
			json.put("is_valid", this.is_valid);
			json.put("_metadata", this._metadata);
			json.put("social_identities", this.social_identities);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
