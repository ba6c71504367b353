// Stand-in for com.google.firebase.functions.FirebaseFunctions (Cloud Functions, not served; the functions
// are server code that can't be had): the callables the code makes are answered by ServerFunctions from the
// in-memory Firestore; any other callable fails as unreachable.
package com.google.firebase.functions;

public class FirebaseFunctions {
    private static final FirebaseFunctions INSTANCE = new FirebaseFunctions();

    /** When true, every call fails as unreachable, so the callers' failure and retry paths run. */
    public static boolean failCalls = false;

    public static FirebaseFunctions getInstance() {
        return INSTANCE;
    }

    public HttpsCallableReference getHttpsCallable(String name) {
        return new HttpsCallableReference(name);
    }
}
