// Stand-in for Google UMP's ConsentForm (user-messaging-platform): only its dismissal listener, as no form shows.
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }
}
