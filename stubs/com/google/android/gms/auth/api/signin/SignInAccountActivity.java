// Stand-in for the account screen that Google Sign-In (play-services-auth) shows: the sign-in stand-in's
// screen. It answers at once with the device's first Google account (AccountManager, type com.google), which
// becomes the last signed-in account, or with RESULT_CANCELED when the device has none.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SignInAccountActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Account[] accounts = AccountManager.get(getApplicationContext()).getAccountsByType("com.google");
        if (accounts.length == 0) {
            setResult(RESULT_CANCELED);
        } else {
            GoogleSignIn.store(this).edit().putString(GoogleSignIn.ACCOUNT, accounts[0].name).apply();
            setResult(RESULT_OK, new Intent().putExtra(GoogleSignIn.ACCOUNT, accounts[0].name));
        }
        finish();
    }
}
