// Stand-in for com.google.firebase.functions.HttpsCallableResult (Cloud Functions, not served). Calls never
// reach a function here, so no result is ever made.
package com.google.firebase.functions;

public class HttpsCallableResult {
    private final Object data;

    private HttpsCallableResult(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
