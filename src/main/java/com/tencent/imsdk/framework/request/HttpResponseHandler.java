/*
 * Single-method callback that hands a response of caller-chosen type T to its implementer.
 */
package com.tencent.imsdk.framework.request;

public interface HttpResponseHandler<T> {
    void onResponse(T httpResponse);
}
