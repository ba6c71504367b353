// Stand-in for com.google.firebase.auth.UserInfo (Firebase Auth, not served).
package com.google.firebase.auth;

import android.net.Uri;

public interface UserInfo {
    String getDisplayName();

    String getEmail();

    Uri getPhotoUrl();
}
