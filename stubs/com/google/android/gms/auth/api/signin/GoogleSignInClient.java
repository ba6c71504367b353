// Stand-in for Google Sign-In's GoogleSignInClient (play-services-auth): the sign-in intent opens the stand-in's
// account screen (SignInAccountActivity); silent sign-in gives the account chosen there before, or fails with
// SIGN_IN_REQUIRED when none was.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    private final Context context;

    GoogleSignInClient(Context context) {
        this.context = context;
    }

    public Intent getSignInIntent() {
        return new Intent(context, SignInAccountActivity.class);
    }

    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        return account == null ? GoogleSignIn.failure(CommonStatusCodes.SIGN_IN_REQUIRED) : Tasks.forResult(account);
    }
}
