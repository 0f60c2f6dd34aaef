package com.albeno.sdk.server;

/**
 * <p>
 * 功能描述 : [ID请求过程监听器]
 * </p>
 */
public interface ISARRequestListener<T> {

    /**
     * Both callbacks share T, so progress and completion deliver the same type.
     */
    void onIdARHttpGetDone(T obj);

    void onIdARHttpGetProgress(T obj);
}
