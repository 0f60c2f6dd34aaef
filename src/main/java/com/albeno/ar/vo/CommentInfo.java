/*
 * Serializable comment record, filled either field by field or from one JSON object of the comment
 * list. The JSON constructor uses opt lookups, so a missing key gives an empty string and a
 * missing sex gives -1 instead of throwing.
 */
package com.albeno.ar.vo;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One comment of the comment list, with its writer (the same keys as UserInfo) and where it was
 * written: {"app_comment_id", "app_user_id", "name", "sex", "logo_url", "content", "comment_date",
 * "city", "location": {"lat", "lon"}}.
 */
public class CommentInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String appCommentId;
	public String userId;
	public String name;
	/**
	 * -1 stands for unknown, the same default the JSON constructor uses.
	 */
	public int sex = -1;
	public String logo;
	public String content;
	/** Seconds since the epoch, as text. */
	public String commentDate;
	public String city;
	public Locations location;

	public class Locations implements Serializable {
		public String lat;
		public String lon;
	}

	public CommentInfo() {
	}

	public CommentInfo(JSONObject json) {
		appCommentId = json.optString("app_comment_id");
		userId = json.optString("app_user_id");
		name = json.optString("name");
		sex = json.optInt("sex", -1);
		logo = json.optString("logo_url");
		content = json.optString("content");
		commentDate = json.optString("comment_date");
		city = json.optString("city");
		JSONObject loc = json.optJSONObject("location");
		// Without a location object, location stays null, so callers must check for it.
		if (loc != null) {
			location = new Locations();
			location.lat = loc.optString("lat");
			location.lon = loc.optString("lon");
		}
	}
}
