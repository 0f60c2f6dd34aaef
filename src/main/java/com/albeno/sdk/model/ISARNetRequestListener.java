/*
 * Request callbacks: success, or error with a status code; both return int.
 */
package com.albeno.sdk.model;

public interface ISARNetRequestListener {
    int requestOk();

    int requestError(int statusCode);
}
