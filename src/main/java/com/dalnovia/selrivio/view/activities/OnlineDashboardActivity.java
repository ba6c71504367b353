/*
 * Shows the online-play menu: a card with the signed-in player's name, picture and rating, plus
 * buttons that each open an SDK screen for the current game variant through startActivityForResult
 * with its own request code. onActivityResult routes the results: a room returned by quick match,
 * friends or the inbox launches OnlineGamePlayActivity, and that game's result can ask the SDK to
 * resolve a play-again or match-again request. Intent extras can preset the board mode and jump
 * straight to the inbox or to joining a room. Each launch is logged to analytics with a suffix
 * naming the stored board mode.
 */
package com.dalnovia.selrivio.view.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.entity.LeaderBoardData;
import com.selrivio.sdk.entity.User;
import com.selrivio.sdk.utils.SDKUiUtils;

import analytics.Analytics;
import app.game.GameUtil;
import com.dalnovia.selrivio.R;
import app.util.AppUtils;
import app.util.GameModePrefs;
import app.util.ImageCache;

public class OnlineDashboardActivity extends BaseGameActivity {
  /**
   * True until the first onResume has run; it is passed to showUserCard as showLoader, so only
   * that first call gets true.
   */
  private boolean isFirstResume = true;

  /**
   * A null user hides the whole card; otherwise the card is filled from the user and from the
   * leaderboard data for the current variant.
   */
  private void showUserCard(boolean showLoader, User user) {
    if (user != null) {
      findViewById(R.id.user_card_view_container).setVisibility(View.VISIBLE);
      LeaderBoardData data =
          SelriVioSDK.getInstance()
              .leaderboardClient(this)
              .leaderBoardData(true, GameUtil.getGameVariant(this));
      ((TextView) findViewById(R.id.textview_profile_name))
          .setText(user.getPlayerName());
      AppUtils.applyBoldFontToTextView(
          (TextView) findViewById(R.id.textview_profile_name), this);
      SDKUiUtils.loadUserImage(
          (ImageView) findViewById(R.id.imageview_user_profile), this, user);

      // The rating line appears only when leaderboard data exists, as the rating label, a space
      // and the score; without data it is removed from the layout.
      if (data != null) {
        findViewById(R.id.textview_rating).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.textview_rating))
            .setText(
                getResources().getString(R.string.rating_text) + " " + data.getScore());
      } else {
        findViewById(R.id.textview_rating).setVisibility(View.GONE);
      }
    } else {
      findViewById(R.id.user_card_view_container).setVisibility(View.GONE);
    }
  }

  /**
   * Mode 1 gives "nine_men" and any other value gives "twelve_men", so with mode 2 the leaderboard
   * event is "LeaderboardClick_twelve_men".
   */
  private String getVariantName() {
    return GameModePrefs.getMorrisMode(this) == 1 ? "nine_men" : "twelve_men";
  }

  /**
   * Opens the SDK leaderboard under request code 9004, which onActivityResult has no case for;
   * unlike the other online buttons there is no network check first.
   */
  private void onLeaderboardClick(View v) {
    startActivityForResult(
        SelriVioSDK.getInstance()
            .leaderboardClient(this)
            .getLeaderBoardIntent(GameUtil.getGameVariant(this)),
        9004);
    Analytics.logEvent(
        "LeaderboardClick_" + getVariantName(), "LeaderboardClick_" + getVariantName(),
        "LeaderboardClick_" + getVariantName());
  }

  private void onQuickMatchClick(View v) {
    // Without a network connection a long toast is shown and nothing is launched or logged; the
    // friends, match results and inbox handlers use the same guard.
    if (!ImageCache.isNetworkConnected(this)) {
      Toast
          .makeText(this, getResources().getString(R.string.no_network_available), Toast
              .LENGTH_LONG)
          .show();
      return;
    }
    // Request code 9002 marks the result as a quick match, so onActivityResult tags the game it
    // starts with 9012 instead of 9007.
    startActivityForResult(
        SelriVioSDK.getInstance()
            .multiplayerClient(this)
            .getQuickMatchRoomIntent(GameUtil.getGameVariant(this)),
        9002);
    Analytics.logEvent(
        "QuickGameClick_" + getVariantName(), "QuickGameClick_" + getVariantName(),
        "QuickGameClick_" + getVariantName());
  }

  private void onFriendsClick(View v) {
    if (!ImageCache.isNetworkConnected(this)) {
      Toast
          .makeText(this, getResources().getString(R.string.no_network_available), Toast
              .LENGTH_LONG)
          .show();
      return;
    }
    // The result comes back under 9001 and is handled the same way as an inbox result.
    startActivityForResult(
        SelriVioSDK.getInstance()
            .multiplayerClient(this)
            .getSelectOpponentsIntent(GameUtil.getGameVariant(this)),
        9001);
    Analytics.logEvent(
        "PlayWithFriendsClick_" + getVariantName(), "PlayWithFriendsClick_" +
            getVariantName(), "PlayWithFriendsClick_" + getVariantName());
  }

  private void onMatchResultsClick(View v) {
    if (!ImageCache.isNetworkConnected(this)) {
      Toast
          .makeText(this, getResources().getString(R.string.no_network_available), Toast
              .LENGTH_LONG)
          .show();
      return;
    }
    // Request code 9008 has no case in onActivityResult, so its result only reaches the base
    // class.
    startActivityForResult(
        SelriVioSDK.getInstance()
            .onlineMatchResultClient(this)
            .getMatchResultsIntent(GameUtil.getGameVariant(this)),
        9008);
    Analytics.logEvent(
        "OnlineMatchResultsClick_" + getVariantName(), "OnlineMatchResultsClick_" +
            getVariantName(), "OnlineMatchResultsClick_" +
            getVariantName());
  }

  private void onInvitationInboxClick(View v) {
    if (!ImageCache.isNetworkConnected(this)) {
      Toast
          .makeText(this, getResources().getString(R.string.no_network_available), Toast
              .LENGTH_LONG)
          .show();
      return;
    }

    // Under 9003 a returned room is started as a game in onActivityResult.
    startActivityForResult(
        SelriVioSDK.getInstance()
            .multiplayerClient(this)
            .getInvitationInboxIntent(GameUtil.getGameVariant(this)),
        9003);
    Analytics.logEvent(
        "CheckInvitationClick_" + getVariantName(), "CheckInvitationClick_" +
            getVariantName(), "CheckInvitationClick_" + getVariantName());
  }

  /**
   * No network check is made here, and result code 9009 has no case in onActivityResult.
   */
  private void onProfileEditClick(View v) {
    startActivityForResult(
        SelriVioSDK.getInstance().userClient(this).getProfileEditIntent(),
        9009);
  }

  /**
   * Gives the base class the view used by showOverlay, hideOverlay and isOverlayVisible.
   */
  @Override
  public View getOverlayView() {
    return findViewById(R.id.menu_overlay);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    // Result code 103 is tested before the request code, so it hides the user card whichever
    // screen returned it.
    if (resultCode == 103) {
      showUserCard(false, null);
    } else if (requestCode == 9003 ||
        requestCode == 9001 ||
        requestCode == 9002) {
      // A game starts only when the result is OK and the returned intent carries a match room id;
      // cancelled or room-less results do nothing here.
      if (resultCode == Activity.RESULT_OK && intent.hasExtra("match_room_id")) {
        // When the match names a variant, the stored board mode is switched to it so the game and
        // later analytics use the match's mode; the current variant is only the getIntExtra
        // default.
        if (intent.hasExtra("match_game_variant")) {
          GameModePrefs.setMorrisMode(this, GameUtil.toMorrisMode(intent.getIntExtra("match_game_variant",
              GameUtil.getGameVariant(this))));
        }
        Intent launchIntent = new Intent(this, OnlineGamePlayActivity.class);
        // All extras from the SDK result are copied into the game intent, or an empty bundle when
        // there are none.
        launchIntent.putExtras(intent.getExtras() != null ? intent.getExtras() : new Bundle());
        // For example a quick match (9002) sends extra_request_code 9012, while friends (9001) or
        // inbox (9003) send 9007; the game itself is always started under 9007.
        if (requestCode == 9002) {
          launchIntent.putExtra("extra_request_code", 9012);
        } else {
          launchIntent.putExtra("extra_request_code", 9007);
        }
        startActivityForResult(launchIntent, 9007);
      }
    } else if (requestCode == 9007) {
      // After a game, result 104 hands the returned intent to the SDK as a play-again request and
      // 106 as a match-again request; any other result is ignored.
      if (resultCode == 104) {
        SelriVioSDK.getInstance()
            .multiplayerClient(this)
            .resolvePlayAgainRequest(intent,
                GameUtil.getGameVariant(this));
      } else if (resultCode == 106) {
        SelriVioSDK.getInstance()
            .multiplayerClient(this)
            .resolveMatchAgainRequest(intent,
                GameUtil.getGameVariant(this));
      }
    }
    // The base class always sees the result, whichever branch ran above.
    super.onActivityResult(requestCode, resultCode, intent);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Orientation is fixed before super.onCreate, and the layout is set before any findViewById
    // below.
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_online_dashboard);
    Analytics.logScreen("OnlineModeScreen_" + getVariantName());
    getWindow().setFlags(
        WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN);
    AppUtils.applyBoldFontToTextView(
        (TextView) findViewById(R.id.button_quick_match_online), this);
    AppUtils.applyBoldFontToTextView((TextView) findViewById(R.id.button_leaderboard),
        this);
    AppUtils.applyBoldFontToTextView((TextView) findViewById(R.id.button_play_with_friends),
        this);
    AppUtils.applyBoldFontToTextView((TextView) findViewById(R.id.button_inbox), this);
    AppUtils.applyBoldFontToTextView((TextView) findViewById(R.id.button_match_results), this);
    AppUtils
        .applyBoldFontToTextView((TextView) findViewById(R.id.button_edit_profile), this);
    // A deeplink game mode is stored only when it is 1 or 2; any other value leaves the stored
    // mode unchanged, and the deeplink analytics below read the mode stored here.
    if (getIntent().hasExtra("deeplink_game_mode")) {
      int deeplinkGameVariant = getIntent().getIntExtra("deeplink_game_mode", 1);
      if (deeplinkGameVariant == 1 || deeplinkGameVariant == 2) {
        GameModePrefs.setMorrisMode(this, deeplinkGameVariant);
      }
    }
    findViewById(R.id.button_leaderboard).setOnClickListener(this::onLeaderboardClick);
    findViewById(R.id.button_quick_match_online)
        .setOnClickListener(this::onQuickMatchClick);
    findViewById(R.id.button_play_with_friends).setOnClickListener(this::onFriendsClick);
    findViewById(R.id.button_match_results).setOnClickListener(this::onMatchResultsClick);
    findViewById(R.id.button_inbox).setOnClickListener(this::onInvitationInboxClick);
    // sessionTracker was assigned in the base class onCreate, which has already run.
    sessionTracker.showBanner(this, (ViewGroup) findViewById(R.id.ad_container));
    // deeplink 1 opens the invitation inbox at once; deeplink 2 with a rid extra joins that room.
    // Both use request code 9003, so a joined room is launched as a game just like an inbox
    // choice.
    if (getIntent().hasExtra("deeplink") &&
        getIntent().getIntExtra("deeplink", 1) == 1) {
      if (!ImageCache.isNetworkConnected(this)) {
        Toast
            .makeText(this, getResources().getString(R.string.no_network_available),
                Toast.LENGTH_LONG)
            .show();
      } else {
        startActivityForResult(
            SelriVioSDK.getInstance()
                .multiplayerClient(this)
                .getInvitationInboxIntent(GameUtil.getGameVariant(this)),
            9003);
        Analytics.logEvent(
            "CheckInvitationDeeplink_" + getVariantName(), "CheckInvitationDeeplink_" +
                getVariantName(), "CheckInvitationDeeplink_" + getVariantName());
      }
    } else if (getIntent().hasExtra("deeplink") &&
        getIntent().getIntExtra("deeplink", 1) == 2 &&
        getIntent().hasExtra("rid")) {
      if (!ImageCache.isNetworkConnected(this)) {
        Toast
            .makeText(this, getResources().getString(R.string.no_network_available),
                Toast.LENGTH_LONG)
            .show();
      } else {
        // The join-room intent gets the fixed code 9013 and the room id from the rid extra.
        startActivityForResult(
            SelriVioSDK.getInstance()
                .multiplayerClient(this)
                .getJoinRoomIntent(9013, getIntent()
                    .getStringExtra("rid")),
            9003);
        Analytics.logEvent(
            "JoinRoomDeeplink_" + getVariantName(), "JoinRoomDeeplink_" +
                getVariantName(), "JoinRoomDeeplink_" + getVariantName());
      }
    }
    findViewById(R.id.button_edit_profile)
        .setOnClickListener(this::onProfileEditClick);
    // Mode 2 shows the twelve-piece menu icon; any other mode shows the nine-piece icon.
    if (GameModePrefs.getMorrisMode(this) == 2) {
      ((ImageView) findViewById(R.id.imageview_game_icon)).setImageDrawable(getResources().getDrawable(
          R.drawable.img_menu_12));
    } else {
      ((ImageView) findViewById(R.id.imageview_game_icon)).setImageDrawable(getResources().getDrawable(
          R.drawable.img_menu_9));
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // The card is rebuilt on every resume from the SDK's current user, and isFirstResume is
    // cleared after the first call.
    showUserCard(isFirstResume, SelriVioSDK.getInstance().getUser());
    isFirstResume = false;
  }
}
