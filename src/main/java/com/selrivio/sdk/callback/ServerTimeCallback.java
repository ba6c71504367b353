package com.selrivio.sdk.callback;

public interface ServerTimeCallback {
    void onSuccess(long time);

    void onFailed();
}
