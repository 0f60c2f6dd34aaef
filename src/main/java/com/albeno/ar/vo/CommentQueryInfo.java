/*
 * Holds the query's filters as strings, each null until set. No value is checked, parsed or
 * converted here, so whatever a caller stores is exactly what a request sees. The getters and
 * setters only read and write the private fields.
 */
package com.albeno.ar.vo;

/**
 * Filters of the comment query; ServerRequest sends each one that is not empty.
 */
public class CommentQueryInfo {
	private String resourceId;
	private String location;
	private String city;
	private String sinceId;
	private String maxId;
	private String needCount;
	private String skip;

	public String getResourceId() {
		return resourceId;
	}

	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getSinceId() {
		return sinceId;
	}

	public void setSinceId(String sinceId) {
		this.sinceId = sinceId;
	}

	public String getMaxId() {
		return maxId;
	}

	public void setMaxId(String maxId) {
		this.maxId = maxId;
	}

	public String getNeedCount() {
		return needCount;
	}

	public String getSkip() {
		return skip;
	}
}
