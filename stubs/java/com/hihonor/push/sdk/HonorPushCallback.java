/** Stand-in for the Honor push SDK's result callback: one of the two calls answers each request. */
package com.hihonor.push.sdk;

public interface HonorPushCallback<T> {
    void onSuccess(T result);

    void onFailure(int errorCode, String errorString);
}
