package com.dalnovia.selrivio.view.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * The launcher: hands the launch intent (its data and extras) on to the home screen and finishes.
 * Invitations and the app-open ad are off on this screen (BaseGameActivity).
 */
public class SplashActivity extends BaseGameActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(getIntent());
        intent.setClass(this, DashboardActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public View getOverlayView() {
        return findViewById(android.R.id.content);
    }
}
