/*
 * Receives either a result of type T or a failure reason.
 */
package com.obraren.sceneadsdk.net;

public interface DataCallback<T> {
    void onSuccess(T data);

    void onFail(String reason);
}
