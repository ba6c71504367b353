// Stand-in for com.google.firebase.auth.FirebaseUser (Firebase Auth, not served): the signed-in user.
// A guest (anonymous) or a Google user; linking a guest with a Google credential makes it that Google user.
package com.google.firebase.auth;

import android.net.Uri;
import com.google.android.gms.tasks.Task;
import java.util.Collections;
import java.util.List;
import org.json.JSONObject;

public class FirebaseUser implements UserInfo {
    private final String uid;
    private boolean anonymous = true;
    private String displayName;
    private String email;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    void becomeGoogleUser(JSONObject account) {
        anonymous = false;
        displayName = account.optString("name", null);
        email = account.optString("email", null);
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public Uri getPhotoUrl() {
        return null;
    }

    public List<? extends UserInfo> getProviderData() {
        return Collections.emptyList();
    }

    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        return FirebaseAuth.getInstance().link(this, credential);
    }
}
