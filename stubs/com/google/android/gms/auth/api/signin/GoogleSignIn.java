// Stand-in for Google Sign-In's GoogleSignIn (play-services-auth): a device with accounts. The sign-in intent
// opens SignInAccountActivity, which answers at once with the device's first Google account or "cancelled";
// the chosen account is then the last signed-in one, which silent sign-in gives again. Failures are Tasks
// holding an ApiException (ApiException, Status and the Task API are the served play-services-basement/-tasks).
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    /** GoogleSignInStatusCodes.SIGN_IN_CANCELLED: the user chose no account. */
    static final int SIGN_IN_CANCELLED = 12501;
    /** The result extra and stored key that hold the chosen account's name (its email). */
    static final String ACCOUNT = "google_sign_in_account";

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        String name = store(context).getString(ACCOUNT, null);
        return name == null ? null : new GoogleSignInAccount(name);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String name = data == null ? null : data.getStringExtra(ACCOUNT);
        return name == null ? failure(SIGN_IN_CANCELLED) : Tasks.forResult(new GoogleSignInAccount(name));
    }

    static SharedPreferences store(Context context) {
        return context.getSharedPreferences("google_sign_in_stand_in", Context.MODE_PRIVATE);
    }

    static Task<GoogleSignInAccount> failure(int statusCode) {
        return Tasks.forException(new ApiException(new Status(statusCode)));
    }
}
