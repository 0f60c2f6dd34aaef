/*
 * Callback interface with two methods, each receiving an ISARHttpResponseInfo, one named for GET
 * completion and one for POST.
 */
package com.albeno.sdk.server;

import com.albeno.sdk.model.ISARHttpResponseInfo;

/**
 * <p>
 * 功能描述 : [网络请求返回监听器]
 */
public interface ISARHttpRequestListener {

	void onIdGetDone(ISARHttpResponseInfo responseInfo);

	void onIdPostDone(ISARHttpResponseInfo responseInfo);
}
