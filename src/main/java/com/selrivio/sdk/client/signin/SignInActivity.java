/*
 * Hosts the SDK sign-in popup and returns RESULT_OK once sign-in succeeds. When the boolean extra
 * is_home_screen_blocking is true, it logs Play Services availability, shows the popup straight
 * away and needs two back presses to cancel. Otherwise it shows the popup only if validate()
 * passes.
 */
package com.selrivio.sdk.client.signin;

import android.os.Bundle;
import android.widget.Toast;

import com.selrivio.sdk.R;
import com.selrivio.sdk.client.SDKActivity;
import com.selrivio.sdk.utils.GameServiceUtils;

public class SignInActivity extends SDKActivity {
    /**
     * Key of a boolean intent extra. When it is absent the activity runs in non-blocking mode.
     */
    public static String EXTRA_SHOW_HOME_SCREEN_BLOCKING = "is_home_screen_blocking";

    private boolean isHomeScreenBlocking = false;
    private boolean isBackPressed = false;

    @Override
    public void onBackPressed() {
        // In blocking mode the first back press only shows a toast, and the second one finishes
        // with RESULT_CANCELED. The flag is never cleared, so every later press exits.
        if(isHomeScreenBlocking) {
            if (isBackPressed) {
                setResult(RESULT_CANCELED);
                finish();
            } else {
                isBackPressed = true;
                Toast.makeText(this, getResources().getString(R.string.press_back_again_to_exit), Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sdk);

        // Blocking mode needs the extra to be present and true.
        isHomeScreenBlocking = getIntent().hasExtra(EXTRA_SHOW_HOME_SCREEN_BLOCKING) &&
                getIntent().getBooleanExtra(EXTRA_SHOW_HOME_SCREEN_BLOCKING, false);

        if(isHomeScreenBlocking) {
            GameServiceUtils.logGooglePlayServicesAvailable(this);
            showSignInOptionPopup(true, true);
        } else {
            if(validate()) {
                showSignInOptionPopup(false);
            }
        }
    }

    @Override
    public void onSignInSuccess() {
        setResult(RESULT_OK);
        finish();
    }
}
