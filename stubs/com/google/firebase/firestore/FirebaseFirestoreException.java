// Stand-in for com.google.firebase.firestore.FirebaseFirestoreException (Cloud Firestore, not served).
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {
    FirebaseFirestoreException(String message) {
        super(message);
    }
}
