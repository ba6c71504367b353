// Stand-in for com.google.firebase.functions.HttpsCallableReference (Cloud Functions, not served): a call
// is answered by ServerFunctions, or fails as when the functions can't be reached (an unknown callable, or
// FirebaseFunctions.failCalls set).
package com.google.firebase.functions;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseNetworkException;

public class HttpsCallableReference {
    private final String name;

    HttpsCallableReference(String name) {
        this.name = name;
    }

    public Task<HttpsCallableResult> call(Object data) {
        String answer = FirebaseFunctions.failCalls ? null : ServerFunctions.answer(name, String.valueOf(data));
        if (answer == null) {
            return Tasks.forException(new FirebaseNetworkException("Cloud function " + name + " can't be reached"));
        }
        return Tasks.forResult(new HttpsCallableResult(answer));
    }
}
