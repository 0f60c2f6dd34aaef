/*
 * Scan-result model that extends ISARScanDetail with collection data: a collection count, whether
 * the item is collected, the uploader's user id and avatar URL, and a tag title. Gson fills the
 * first four extra fields from the JSON names in the SerializedName annotations. The second
 * constructor builds one from a plain ISARScanDetail and copies only the base fields. Equality and
 * hash code use only the md5 and topic id.
 */
package com.albeno.ar.util;

import com.google.gson.annotations.SerializedName;
import com.albeno.sdk.model.ISARScanDetail;

public class HSScanDetail extends ISARScanDetail {

	@SerializedName("hs_collection_count")
	public int collectionCount;
	
	/**
	 * Filled from the JSON key "is_collection"; setPraise and isPraise read and write this flag.
	 */
	@SerializedName("is_collection")
	public boolean isPraise;
	
	@SerializedName("user_id")
	public String userId;
	
	@SerializedName("user_head_url")
	public String userHeadUrl;
	
	/**
	 * Has no JSON name annotation, so Gson maps it by its field name.
	 */
	public String resourceTagTitle;
	
	public HSScanDetail(String arMd5, String arHash, int isAr, int width,
			int height, String resZip, int gotoType, String gotoUrl,
			String gotoField, String gotoValue, String thClientId,String thClientName, int collectionCount,
			boolean isPraise, String userId, String userHeadUrl, String resourceTagTitle) {
		super(arMd5, arHash, isAr, width, height, resZip, gotoType, gotoUrl, gotoField,
				gotoValue, thClientId,thClientName);
		this.collectionCount = collectionCount;
		this.isPraise = isPraise;
		this.userId = userId;
		this.userHeadUrl = userHeadUrl;
		this.resourceTagTitle = resourceTagTitle;
	}
	
	/**
	 * Only the base-class values are copied; collectionCount, isPraise, userId, userHeadUrl and
	 * resourceTagTitle keep their defaults (0, false, null) until the setters are called.
	 */
	public HSScanDetail(ISARScanDetail scanDetail) {
		super(scanDetail.getMd5(), scanDetail.getSimilarMd5(), scanDetail.getIsAr(), scanDetail.getWidth(),
				       scanDetail.getHeight(), scanDetail.getTemplateZipSrc(), scanDetail.getGotoType(), scanDetail.getGotoUrl(), scanDetail.getGotoField(),
				       scanDetail.getGotoValue(), scanDetail.getTopicName(),scanDetail.getTopicID());
	
	}

	public int getCollectionCount() {
		return collectionCount;
	}

	public boolean isPraise() {
		return isPraise;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserHeadUrl() {
		return userHeadUrl;
	}

	public String getResourceTagTitle() {
		return resourceTagTitle;
	}
	
	public void setCollectionCount(int count) {
		collectionCount = count;
	}

	public void setPraise(boolean isFavor) {
		isPraise = isFavor;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUserHeadUrl(String userHeadUrl) {
		this.userHeadUrl = userHeadUrl;
	}

	public void setResourceTagTitle(String resourceTagTitle) {
		this.resourceTagTitle = resourceTagTitle;
	}
	

	/** Entries for the same topic image are equal, so the adapters' duplicate checks find them. */
	@Override
	public boolean equals(Object o) {
		return o instanceof HSScanDetail && java.util.Objects.equals(getMd5(), ((HSScanDetail) o).getMd5())
				&& java.util.Objects.equals(getTopicID(), ((HSScanDetail) o).getTopicID());
	}

	@Override
	public int hashCode() {
		// Hashes the same two fields that equals compares, so equal entries land in the same
		// bucket of hash-based collections.
		return java.util.Objects.hash(getMd5(), getTopicID());
	}
}
