// Stand-in for the Aliyun push SDK (no registry serves it; the push service cannot be had here): a registration result.
package com.alibaba.sdk.android.push;

public interface CommonCallback {
    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}
