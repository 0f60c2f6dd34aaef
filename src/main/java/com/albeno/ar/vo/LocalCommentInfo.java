/*
 * Holds one comment on a resource together with where and when it was posted: longitude, latitude,
 * country, province, city and a date. All of these are plain strings with simple getters and
 * setters. Nothing here validates or parses them, so coordinates and the date stay in whatever
 * text form the caller set, and any field never set stays null.
 */
package com.albeno.ar.vo;

public class LocalCommentInfo {
	private String resourceId;
	private String content;
	private String longitude;
	private String latitude;
	private String country;
	private String province;
	private String city;
	private String commentDate;

	public String getResourceId() {
		return resourceId;
	}

	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCommentDate() {
		return commentDate;
	}

	public void setCommentDate(String commentDate) {
		this.commentDate = commentDate;
	}
}
