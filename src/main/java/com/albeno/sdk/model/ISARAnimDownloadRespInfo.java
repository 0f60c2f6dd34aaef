/*
 * Adds a random-info field to the HTTP response info; the wrapping constructor passes an existing
 * response to super, leaving random info null until setRandomInfo is called.
 */
package com.albeno.sdk.model;

public class ISARAnimDownloadRespInfo extends ISARHttpResponseInfo {
	private ISARRandomInfo mRandomInfo;
	
	public ISARAnimDownloadRespInfo(){
		super();
	}
	
	public ISARAnimDownloadRespInfo(ISARHttpResponseInfo resp) {
		super(resp);
	}
	
	public ISARRandomInfo getRandomInfo() {
		return mRandomInfo;
	}

	public void setRandomInfo(ISARRandomInfo randomInfo) {
		this.mRandomInfo = randomInfo;
	}
}
