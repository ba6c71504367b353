// Stand-in for com.google.firebase.firestore.Source (Cloud Firestore, not served): where a read comes from;
// the in-memory Firestore has one place only.
package com.google.firebase.firestore;

public enum Source {
    SERVER
}
