// Stand-in for com.google.firebase.auth.AuthResult (Firebase Auth, not served): what a sign-in task gives;
// the code reads the user from FirebaseAuth.getCurrentUser() afterwards.
package com.google.firebase.auth;

public interface AuthResult {
}
