// Stand-in for ironSource's IntegrationHelper (mediationsdk): there are no network adapters to check.
package com.ironsource.mediationsdk.integration;

import android.content.Context;

public class IntegrationHelper {
    private IntegrationHelper() {
    }

    public static void validateIntegration(Context context) {
    }
}
