package com.selrivio.sdk.callback;

public interface CommonCallback {
    void call();
}
