// Stand-in for com.google.firebase.auth.FirebaseAuthUserCollisionException (Firebase Auth, not served):
// linking an account that another user holds.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

public class FirebaseAuthUserCollisionException extends FirebaseException {
    FirebaseAuthUserCollisionException(String message) {
        super(message);
    }
}
