/*
 * Generic result callback: success gets the value of type T, error gets an IOException.
 */
package com.albeno.sdk.server;

import java.io.IOException;

public interface ISARNetCallback<T> {

	void success(T t);

	void error(IOException e);
}
