// Stand-in for com.google.firebase.functions.FirebaseFunctions (Cloud Functions, not served; the functions
// are server code that can't be had): every call fails as unreachable.
package com.google.firebase.functions;

public class FirebaseFunctions {
    private static final FirebaseFunctions INSTANCE = new FirebaseFunctions();

    public static FirebaseFunctions getInstance() {
        return INSTANCE;
    }

    public HttpsCallableReference getHttpsCallable(String name) {
        return new HttpsCallableReference(name);
    }
}
