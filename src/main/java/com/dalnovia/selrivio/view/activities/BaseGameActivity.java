/*
 * Shared base for the game's screens. It keeps the window immersive, hiding the system bars again
 * three seconds after they appear; lets a subclass-supplied overlay block clicks and the back key;
 * and passes pause, resume and destroy on to the ad manager. While resumed, every screen except
 * OnlineGamePlayActivity receives online game invitations from the SDK and shows each as a
 * snackbar with accept and decline buttons. Launches from a push notification or deeplink are
 * logged to analytics in onCreate.
 */
package com.dalnovia.selrivio.view.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.client.multiplayer.invitation.inbox.InvitationCallback;
import com.selrivio.sdk.client.multiplayer.invitation.inbox.InvitationReceiver;
import com.selrivio.sdk.entity.PushNotification;
import com.google.android.material.snackbar.Snackbar;
import com.dalnovia.selrivio.SelriVioApplication;
import com.dalnovia.selrivio.model.Deeplink;
import com.dalnovia.selrivio.model.FirebasePushNotificationType;
import com.dalnovia.selrivio.model.SoundType;

import ads.AdManager;
import analytics.Analytics;
import com.dalnovia.selrivio.R;
import app.util.AppUtils;

public abstract class BaseGameActivity extends AppCompatActivity {
  /**
   * True while a delayed hideSystemUI is pending, so repeated bar changes queue only one.
   */
  private boolean uiHideScheduled;
  protected AdManager sessionTracker;
  /**
   * Set in onCreate: accepting an invitation finishes every screen except DashboardActivity, which
   * only dismisses the snackbar.
   */
  private Boolean finishOnAccept = false;
  private boolean firstFocus = true;
  private InvitationReceiver invitationReceiver = null;
  /**
   * Kept as one instance so onResume registers and onPause unregisters the same callback object.
   */
  private final InvitationCallback invitationCallback = this::showInvitationSnackbar;
  private Snackbar invitationSnackbar = null;
  /**
   * False on OnlineGamePlayActivity and SplashActivity; this class only exposes it and does not
   * read it itself.
   */
  private boolean invitationsAllowed = true;

  private void onSystemUiChanged(View decorView, int visibility) {
    // The bars became visible (the fullscreen flag is clear) and no hide is pending, so one hide
    // is scheduled 3000 ms later.
    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0 && !uiHideScheduled) {
      uiHideScheduled = true;
      decorView.postDelayed(this::hideSystemUI, 3000L);
    }
  }

  private static void ignoreClick(View ignored) {
    // consumes clicks so they do not reach the views below the overlay
  }

  private void acceptInvitation(PushNotification notification, View v) {
    // The notification path is turned into an intent by Deeplink and started before this screen
    // finishes or the snackbar is dismissed.
    startActivity(Deeplink.parseDeeplink(BaseGameActivity.this, notification.getPath()));
    if (finishOnAccept) {
      finish();
    } else {
      invitationSnackbar.dismiss();
    }
    Analytics.logEvent("OnlineGameInvitationAccepted", "OnlineGameInvitationAccepted",
        "OnlineGameInvitationAccepted");
  }

  private void declineInvitation(PushNotification notification, int gameVariant, View v) {
    // The rejection goes to the SDK only when the extras hold an opponent uid; the snackbar is
    // dismissed either way.
    if (notification.getExtras() != null &&
        notification.getExtras().containsKey("opponent_uid")) {
      SelriVioSDK.getInstance().multiplayerClient(this).rejectInvitation(gameVariant,
          (String) notification.getExtras().get("opponent_uid"));
    }
    invitationSnackbar.dismiss();
    Analytics.logEvent("OnlineGameInvitationRejected", "OnlineGameInvitationRejected",
        "OnlineGameInvitationRejected");
  }

  private void showInvitationSnackbar(PushNotification notification) {
    // The variant is read from the notification path up front and used only if the invitation is
    // declined.
    int gameVariant = Deeplink.defaultGameMode(notification.getPath());
    // An indefinite snackbar stays until a button dismisses it; its own text is hidden and the
    // inflated invitation view is inserted at index 0 with the padding removed.
    invitationSnackbar =
        Snackbar.make(findViewById(android.R.id.content), "", Snackbar.LENGTH_INDEFINITE);
    Snackbar.SnackbarLayout layout =
        (Snackbar.SnackbarLayout) invitationSnackbar.getView();
    ((TextView) layout.findViewById(com.google.android.material.R.id.snackbar_text)).setVisibility(View.INVISIBLE);
    View inviteView =
        getLayoutInflater().inflate(R.layout.snackbar_invitation_view, null);
    TextView messageView = inviteView.findViewById(R.id.invitation_text);
    TextView yesButton = inviteView.findViewById(R.id.invitation_yes_button);
    TextView noButton = inviteView.findViewById(R.id.invitation_no_button);
    AppUtils.applyBoldFontToTextView(messageView, this);
    AppUtils.applyBoldFontToTextView(yesButton, this);
    AppUtils.applyBoldFontToTextView(noButton, this);
    yesButton.setOnClickListener(v -> acceptInvitation(notification, v));
    noButton.setOnClickListener(v -> declineInvitation(notification, gameVariant, v));
    messageView.setText(notification.getBody());
    layout.setPadding(0, 0, 0, 0);
    layout.addView(inviteView, 0);
    invitationSnackbar.show();
    AppUtils.playSound(SoundType.MILL_FORMED);
  }

  private void hideSystemUI() {
    // Reapplies sticky immersive mode with hidden navigation, then clears the pending flag so the
    // next bar change can schedule another hide.
    getWindow().getDecorView().setSystemUiVisibility(
        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
            View.SYSTEM_UI_FLAG_FULLSCREEN);
    uiHideScheduled = false;
  }

  /**
   * Subclasses return the view that the overlay methods show, hide and test; those methods call it
   * directly.
   */
  public abstract View getOverlayView();

  /** Opens the system's network settings (the "no network" popup's enable button). */
  public static void enableNetwork(Context context) {
    context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS)
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
  }

  public boolean isInvitationsAllowed() {
    return invitationsAllowed;
  }

  public void hideOverlay() {
    getOverlayView().setVisibility(View.GONE);
  }

  public boolean isOverlayVisible() {
    return getOverlayView().getVisibility() == View.VISIBLE;
  }

  public void showOverlay() {
    View overlayView = getOverlayView();
    // The no-op click listener makes the overlay consume taps, so views beneath it get none.
    overlayView.setOnClickListener(BaseGameActivity::ignoreClick);
    overlayView.setVisibility(View.VISIBLE);
  }

  @Override
  public void onBackPressed() {
    // While the overlay is visible the back key is swallowed.
    if (!isOverlayVisible()) {
      super.onBackPressed();
    }
  }

  @Override
  public void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    // The ad manager comes from its companion createManager and is paused, resumed and destroyed
    // along with this screen.
    sessionTracker = AdManager.Companion.createManager();
    SelriVioSDK.getInstance().clearNotifications();
    View decorView = getWindow().getDecorView();
    decorView.setOnSystemUiVisibilityChangeListener(vis -> onSystemUiChanged(decorView,
        vis));
    invitationsAllowed =
        !(this instanceof OnlineGamePlayActivity) && !(this instanceof SplashActivity);
    // OnlineGamePlayActivity gets no receiver, so its pause and resume skip the invitation
    // callback; every other screen resets the receiver's listener here before registering in
    // onResume.
    if (!(this instanceof OnlineGamePlayActivity)) {
      invitationReceiver = SelriVioSDK.getInstance().invitationReceiver();
      invitationReceiver.resetListener();
    }
    if (getIntent().hasExtra("notification_id")) {
      // -1 is both the default and the marker of a plain deeplink; any other id is looked up as a
      // push notification type, and an id with no known type is logged under the raw number, e.g.
      // NotificationClicked_42.
      int notificationId = getIntent().getIntExtra("notification_id"
          , -1);
      if (notificationId != -1) {
        FirebasePushNotificationType type =
            FirebasePushNotificationType.Companion.valueOf(notificationId);
        if (type != null) {
          Analytics.logEvent("PushNotificationClicked", "PushNotificationClicked",
              "PushNotificationClicked_" + type.getDescription(),
              "PushNotificationClicked_" + type.getDescription());
        } else {
          Analytics.logEvent("NotificationClicked_" + notificationId,
              "NotificationClicked_" + notificationId,
              "NotificationClicked_" + notificationId);
          Analytics.logEvent("NotificationClicked", "NotificationClicked",
              "NotificationClicked_" + notificationId,
              "NotificationClicked_" + notificationId);
        }
      } else {
        Analytics.logEvent("deeplinkClicked", "deeplinkClicked",
            "deeplinkClicked");
        Analytics.logEvent("deeplinkClicked", "deeplinkClicked",
            "deeplinkClicked", "deeplinkClicked");
      }
    }
    finishOnAccept = !(this instanceof DashboardActivity);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (sessionTracker != null) {
      sessionTracker.destroy(false);
    }
  }

  @Override
  protected void onPause() {
    // The ad manager is paused before super.onPause, and the invitation callback is removed after
    // it.
    if (sessionTracker != null) {
      sessionTracker.pause();
    }
    super.onPause();
    if (invitationReceiver != null) {
      invitationReceiver.unregisterInvitationCallback(invitationCallback);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Each resume hands this activity to the application's appContext.
    SelriVioApplication.appContext.setActivity(this);
    if (sessionTracker != null) {
      sessionTracker.resume();
    }
    if (invitationReceiver != null) {
      invitationReceiver.registerInvitationCallback(invitationCallback);
    }
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    // On gaining focus the bars are hidden the first time, and afterwards only if no delayed hide
    // is pending.
    if (hasFocus && (firstFocus || !uiHideScheduled)) {
      firstFocus = false;
      hideSystemUI();
    }
  }
}
