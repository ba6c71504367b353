// Stand-in for com.google.firebase.functions.HttpsCallableResult (Cloud Functions, not served): the data a
// function answered, here the JSON text that ServerFunctions made.
package com.google.firebase.functions;

public class HttpsCallableResult {
    private final Object data;

    HttpsCallableResult(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
