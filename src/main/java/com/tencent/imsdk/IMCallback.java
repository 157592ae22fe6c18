/*
 * Receives the outcome of an SDK call: a result, a cancellation or an IMException.
 */
package com.tencent.imsdk;

public interface IMCallback<T> {
    void onSuccess(T result);

    void onCancel();

    void onError(IMException exception);
}
