/*
 * Shows a tabbed leaderboard screen. After the sign-in checks in onCreate, showLoaderBoard
 * inflates the board into the root view, sizes three or four tabs from the screen width, applies
 * theme fonts and colours, and wires the click handlers. Each tab selection goes through
 * loadSelectedTabView, which restyles the tabs, scrolls the tab strip, clears the top-three podium
 * and swaps in a new LeaderboardFragment that carries the game variant and leaderboard type id.
 * topLeadersData later fills the podium and the player's own score and rank from a list of rows.
 * Both methods read the inflated view, so showLoaderBoard has to run before either of them.
 */
package com.selrivio.sdk.client.leaderboard;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.fragment.app.FragmentTransaction;

import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.R;
import com.selrivio.sdk.client.SDKActivity;
import com.selrivio.sdk.entity.LeaderBoardRow;
import com.selrivio.sdk.entity.LeaderboardType;
import com.selrivio.sdk.entity.PlayerInfo;
import com.selrivio.sdk.firebase.SDKAnalyticsCommon;
import com.selrivio.sdk.utils.GameServiceUtils;
import com.selrivio.sdk.utils.SDKLoggingHelper;
import com.selrivio.sdk.utils.SDKUiUtils;

import java.util.List;

public class LeaderboardActivity extends SDKActivity {
	/**
	 * Key for the game variant, read from the launching intent in onCreate and also put into each
	 * fragment's argument bundle.
	 */
	public static final String EXTRA_GAME_VARIANT = "game_variant";
	/**
	 * Key for the leaderboard type id. It is used the same two ways as the game variant key: read
	 * from the intent, then passed to each fragment.
	 */
	public static final String EXTRA_LEADERBOARD_TYPE = "leaderboard_type";

	/**
	 * Stays null until showLoaderBoard inflates it. The tab and podium methods look up every child
	 * view through it.
	 */
	private View leaderBoardView;
	/**
	 * Starts at -1, which no tab index matches, so the first call to loadSelectedTabView is never
	 * skipped by its same-tab check.
	 */
	private int currentTabSelected = -1;
	/**
	 * Created once with the activity and handed out by getCache, so every caller gets the same
	 * instance across tab switches.
	 */
	private final LeadersCache cache = new LeadersCache();
	private int gameVariant;
	private LeaderboardType defaultLeaderboardType;
	/**
	 * Tracks whether a fragment has been placed in the container yet, which decides between add
	 * and replace in loadSelectedTabView.
	 */
	private LeaderboardFragment currentFragment;

	/**
	 * Switches the board to the tab at index in tabsOrder. It restyles the four tabs, scrolls the
	 * strip, blanks the podium and the player's score and rank, sets the score heading and commits
	 * a new fragment. scrollAnimate is TRUE only for the first selection made from
	 * showLoaderBoard, and there it defers the scroll until after layout.
	 */
	private void loadSelectedTabView(final int index, final List<LeaderboardType> tabsOrder, Boolean scrollAnimate) {
		// Tapping the tab that is already selected does nothing, so no new fragment is built and
		// no transaction is committed.
		if(currentTabSelected == index) {
			return;
		}

		currentTabSelected = index;

		final TextView tvTab1 = leaderBoardView.findViewById(R.id.tvTab1);
		final ImageView bgTab1 = leaderBoardView.findViewById(R.id.bgTab1);
		final TextView tvTab2 = leaderBoardView.findViewById(R.id.tvTab2);
		final ImageView bgTab2 = leaderBoardView.findViewById(R.id.bgTab2);
		final TextView tvTab3 = leaderBoardView.findViewById(R.id.tvTab3);
		final ImageView bgTab3 = leaderBoardView.findViewById(R.id.bgTab3);
		final TextView tvTab4 = leaderBoardView.findViewById(R.id.tvTab4);
		final ImageView bgTab4 = leaderBoardView.findViewById(R.id.bgTab4);

		// Index 0 scrolls the strip fully left straight away. Unlike the other branches it never
		// posts the scroll.
		if(index == 0) {
			final HorizontalScrollView horizontalScrollView = leaderBoardView.findViewById(R.id.svTabs);
			horizontalScrollView.fullScroll(View.FOCUS_LEFT);

			tvTab1.setTextColor(getResources().getColor(theme.getTabSelectedTextColor()));
			bgTab1.setImageDrawable(getResources().getDrawable(theme.getTabSelectedBG()));

			tvTab2.setTextColor(getResources().getColor(theme.getTabDisabledTextColor()));
			bgTab2.setImageDrawable(getResources().getDrawable(theme.getTabDisabledBG()));

			tvTab3.setTextColor(getResources().getColor(theme.getTabDisabledTextColor()));
			bgTab3.setImageDrawable(getResources().getDrawable(theme.getTabDisabledBG()));

			tvTab4.setTextColor(getResources().getColor(theme.getTabDisabledTextColor()));
			bgTab4.setImageDrawable(getResources().getDrawable(theme.getTabDisabledBG()));

		} else if(index == 1) {

			// With three tabs, all of them fit in the width computed in showLoaderBoard, so the
			// strip is only nudged when a fourth tab exists.
			if (tabsOrder.size() > 3) {
				if(scrollAnimate) {
					// Posting to the scroll view runs the scroll after the messages already
					// queued, including the first layout pass. A view reports width 0 until it has
					// been laid out, so reading bgTab4's width directly here would scroll to 0.
					leaderBoardView.findViewById(R.id.svTabs).post(new Runnable() {
						public void run() {
							HorizontalScrollView horizontalScrollView = leaderBoardView.findViewById(R.id.svTabs);
							// Scrolls to 30% of tab 4's background width. For example, a 300 px
							// wide background gives (int) (300 * 0.3) = 90 px.
							horizontalScrollView.smoothScrollTo((int) (leaderBoardView.findViewById(R.id.bgTab4).getWidth() * 0.3f), 0);
						}
					});
				} else {
					HorizontalScrollView horizontalScrollView = leaderBoardView.findViewById(R.id.svTabs);
					horizontalScrollView.smoothScrollTo((int) (bgTab4.getWidth() * 0.3f), 0);
				}
			}

			tvTab1.setTextColor(getResources().getColor(theme.getTabDisabledTextColor()));
			bgTab1.setImageDrawable(getResources().getDrawable(theme.getTabDisabledBG()));

			tvTab2.setTextColor(getResources().getColor(theme.getTabSelectedTextColor()));
			bgTab2.setImageDrawable(getResources().getDrawable(theme.getTabSelectedBG()));

			tvTab3.setTextColor(getResources().getColor(theme.getTabDisabledTextColor()));
			bgTab3.setImageDrawable(getResources().getDrawable(theme.getTabDisabledBG()));

			tvTab4.setTextColor(getResources().getColor(theme.getTabDisabledTextColor()));
			bgTab4.setImageDrawable(getResources().getDrawable(theme.getTabDisabledBG()));

		} else if(index == 2) {
			// This is the same partial scroll as for index 1, so tabs 2 and 3 land at the same
			// strip position.
			if (tabsOrder.size() > 3) {
				if(scrollAnimate) {
					leaderBoardView.findViewById(R.id.svTabs).post(new Runnable() {
						public void run() {
							HorizontalScrollView horizontalScrollView = leaderBoardView.findViewById(R.id.svTabs);
							horizontalScrollView.smoothScrollTo((int) (leaderBoardView.findViewById(R.id.bgTab4).getWidth() * 0.3f), 0);
						}
					});
				} else {
					HorizontalScrollView horizontalScrollView = leaderBoardView.findViewById(R.id.svTabs);
					horizontalScrollView.smoothScrollTo((int) (bgTab4.getWidth() * 0.3f), 0);
				}
			}

			tvTab1.setTextColor(getResources().getColor(theme.getTabDisabledTextColor()));
			bgTab1.setImageDrawable(getResources().getDrawable(theme.getTabDisabledBG()));

			tvTab2.setTextColor(getResources().getColor(theme.getTabDisabledTextColor()));
			bgTab2.setImageDrawable(getResources().getDrawable(theme.getTabDisabledBG()));

			tvTab3.setTextColor(getResources().getColor(theme.getTabSelectedTextColor()));
			bgTab3.setImageDrawable(getResources().getDrawable(theme.getTabSelectedBG()));

			tvTab4.setTextColor(getResources().getColor(theme.getTabDisabledTextColor()));
			bgTab4.setImageDrawable(getResources().getDrawable(theme.getTabDisabledBG()));
		} else {
			// Every index other than 0, 1 and 2 lands here and gets tab 4's styling. Unlike
			// indices 1 and 2, the full right scroll runs without checking how many tabs there
			// are.
			if(scrollAnimate) {
				leaderBoardView.findViewById(R.id.svTabs).post(new Runnable() {
					public void run() {
						HorizontalScrollView horizontalScrollView = leaderBoardView.findViewById(R.id.svTabs);
						horizontalScrollView.fullScroll(View.FOCUS_RIGHT);
					}
				});
			} else {
				HorizontalScrollView horizontalScrollView = leaderBoardView.findViewById(R.id.svTabs);
				horizontalScrollView.fullScroll(View.FOCUS_RIGHT);
			}

			tvTab1.setTextColor(getResources().getColor(theme.getTabDisabledTextColor()));
			bgTab1.setImageDrawable(getResources().getDrawable(theme.getTabDisabledBG()));

			tvTab2.setTextColor(getResources().getColor(theme.getTabDisabledTextColor()));
			bgTab2.setImageDrawable(getResources().getDrawable(theme.getTabDisabledBG()));

			tvTab3.setTextColor(getResources().getColor(theme.getTabDisabledTextColor()));
			bgTab3.setImageDrawable(getResources().getDrawable(theme.getTabDisabledBG()));

			tvTab4.setTextColor(getResources().getColor(theme.getTabSelectedTextColor()));
			bgTab4.setImageDrawable(getResources().getDrawable(theme.getTabSelectedBG()));
		}

		((ImageView) leaderBoardView.findViewById(R.id.icPlayerOne)).setImageDrawable(null);
		((ImageView) leaderBoardView.findViewById(R.id.icPlayerTwo)).setImageDrawable(null);
		((ImageView) leaderBoardView.findViewById(R.id.icPlayerThree)).setImageDrawable(null);
		((ImageView) leaderBoardView.findViewById(R.id.fgPlayerOne)).setImageDrawable(null);
		((ImageView) leaderBoardView.findViewById(R.id.fgPlayerTwo)).setImageDrawable(null);
		((ImageView) leaderBoardView.findViewById(R.id.fgPlayerThree)).setImageDrawable(null);

		((TextView) leaderBoardView.findViewById(R.id.tvPlayerOneRank)).setText("");
		((TextView) leaderBoardView.findViewById(R.id.tvPlayerTwoRank)).setText("");
		((TextView) leaderBoardView.findViewById(R.id.tvPlayerThreeRank)).setText("");
		((TextView) leaderBoardView.findViewById(R.id.tvPlayerOne)).setText("");
		((TextView) leaderBoardView.findViewById(R.id.tvPlayerTwo)).setText("");
		((TextView) leaderBoardView.findViewById(R.id.tvPlayerThree)).setText("");
		((TextView) leaderBoardView.findViewById(R.id.tvPlayerOneScore)).setText("");
		((TextView) leaderBoardView.findViewById(R.id.tvPlayerTwoScore)).setText("");
		((TextView) leaderBoardView.findViewById(R.id.tvPlayerThreeScore)).setText("");

		((TextView) leaderBoardView.findViewById(R.id.tvScore)).setText("");
		((TextView) leaderBoardView.findViewById(R.id.tvRank)).setText("");

		// A fresh fragment is built on every switch. The podium and header views were just blanked
		// above, so no values from the previous tab stay on screen while the new one loads.
		final LeaderboardFragment fragment = LeaderboardFragment.newInstance();
		final Bundle bundle = new Bundle();
		bundle.putInt(EXTRA_GAME_VARIANT, gameVariant);
		// tabsOrder.get(index) requires index to be within the list. The fragment gets the type's
		// numeric id, not the enum value.
		bundle.putInt(EXTRA_LEADERBOARD_TYPE, tabsOrder.get(index).id());
		fragment.setArguments(bundle);

		// The ELO board labels its score column with the ELO string. Every other type uses the
		// generic score heading.
		if(tabsOrder.get(index) == LeaderboardType.ELO_LEADERBOARD) {
			((TextView) leaderBoardView.findViewById(R.id.tvScoreHeading)).setText(getResources().getString(R.string.leaderboard_elo));
		} else {
			((TextView) leaderBoardView.findViewById(R.id.tvScoreHeading)).setText(getResources().getString(R.string.sdk_score_heading));
		}

		// Skips the transaction once the activity is finishing, so no fragment is attached to a
		// screen that is going away.
		if (!isFinishing()) {
			try {
				// A FragmentTransaction commit throws IllegalStateException if it runs after the
				// activity's state has been saved. The catch below logs that case instead of
				// crashing.
				FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

				// The first selection adds into the container. Later selections replace, which
				// removes the previous fragment.
				if (currentFragment == null) {
					fragmentTransaction.add(R.id.fl_leaders_container, fragment);
				} else {
					fragmentTransaction.replace(R.id.fl_leaders_container, fragment);
				}
				currentFragment = fragment;
				fragmentTransaction.commit();
			} catch (IllegalStateException e) {
				SDKLoggingHelper.logException(LeaderboardActivity.class.getSimpleName(), e);
			}
		}
	}

	/**
	 * Builds the whole board once the player is signed in. It is called from onCreate or from
	 * onSignInSuccess, and it ends by selecting the initial tab.
	 */
	private void showLoaderBoard() {
		ViewGroup root = rootView();
		// The view is inflated with attachToRoot set to false, so the root's layout params are
		// used, and then it is added explicitly on the next line.
		leaderBoardView = getLayoutInflater().inflate(R.layout.leader_board_view, root, false);
		root.addView(leaderBoardView);

		int widthPixels;
		DisplayMetrics displaymetrics = new DisplayMetrics();
		// From API level R, the display comes from the activity and getRealMetrics reports the
		// full display size. Older levels use the window manager's default display.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			getDisplay().getRealMetrics(displaymetrics);
			widthPixels = displaymetrics.widthPixels;
		} else {
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			widthPixels = displaymetrics.widthPixels;
		}

		// In landscape the tabs are sized against 60% of the width. For example, 2400 px becomes
		// (int) (2400 * 0.60f) = 1440 px.
		if(SelriVioSDK.getInstance().getClient().screenOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			widthPixels = (int) (widthPixels * 0.60f);
		}

		// The list must hold at least three entries, because tabs 1 to 3 are labelled from indices
		// 0, 1 and 2 unconditionally below.
		final List<LeaderboardType> tabsOrder = SelriVioSDK.getInstance().getClient().leaderboardTabs();

		((TextView) leaderBoardView.findViewById(R.id.tvTab1)).setTypeface(theme.getFontTypeface());
		((TextView) leaderBoardView.findViewById(R.id.tvTab2)).setTypeface(theme.getFontTypeface());
		((TextView) leaderBoardView.findViewById(R.id.tvTab3)).setTypeface(theme.getFontTypeface());
		((TextView) leaderBoardView.findViewById(R.id.tvTab4)).setTypeface(theme.getFontTypeface());

		((TextView) leaderBoardView.findViewById(R.id.tvTab1)).setText(tabsOrder.get(0).tabName(this));
		((TextView) leaderBoardView.findViewById(R.id.tvTab2)).setText(tabsOrder.get(1).tabName(this));
		((TextView) leaderBoardView.findViewById(R.id.tvTab3)).setText(tabsOrder.get(2).tabName(this));

		// Exactly four entries shows the fourth tab. Any other size, including more than four,
		// hides tab 4 and its spacer and lays out three tabs.
		if(tabsOrder.size() == 4) {
			// each tab takes 4/13 of the width left after the paddings
			float margins = (2 * getResources().getDimension(R.dimen.padding_8)) + (2 * getResources().getDimension(R.dimen.padding_8));
			// Worked example: widthPixels 1080 with padding_8 resolving to 24 px gives margins 96,
			// so each tab is (1080 - 96) * 4 / 13 = 302.7, cast to 302. Four tabs then need 1208
			// px against 984 available, so the strip scrolls horizontally.
			float tabNewWidth = (widthPixels - margins) * 4 / 13;

			ViewGroup.LayoutParams layoutParams = leaderBoardView.findViewById(R.id.clTab1).getLayoutParams();
			layoutParams.width = (int) tabNewWidth;
			leaderBoardView.findViewById(R.id.clTab1).setLayoutParams(layoutParams);

			layoutParams = leaderBoardView.findViewById(R.id.clTab2).getLayoutParams();
			layoutParams.width = (int) tabNewWidth;
			leaderBoardView.findViewById(R.id.clTab2).setLayoutParams(layoutParams);

			layoutParams = leaderBoardView.findViewById(R.id.clTab3).getLayoutParams();
			layoutParams.width = (int) tabNewWidth;
			leaderBoardView.findViewById(R.id.clTab3).setLayoutParams(layoutParams);

			leaderBoardView.findViewById(R.id.tab4Space).setVisibility(View.VISIBLE);
			leaderBoardView.findViewById(R.id.clTab4).setVisibility(View.VISIBLE);

			layoutParams = leaderBoardView.findViewById(R.id.clTab4).getLayoutParams();
			layoutParams.width = (int) tabNewWidth;
			leaderBoardView.findViewById(R.id.clTab4).setLayoutParams(layoutParams);
			((TextView) leaderBoardView.findViewById(R.id.tvTab4)).setText(tabsOrder.get(3).tabName(this));
		} else {
			// This margin is the same four-padding sum used in the four-tab case.
			float margins = (2 * getResources().getDimension(R.dimen.padding_8)) + (2 * getResources().getDimension(R.dimen.padding_8));
			// Three tabs split the remaining width evenly. With the same numbers, (1080 - 96) / 3
			// = 328 px each, which fits without scrolling.
			float tabNewWidth = (widthPixels - margins) / 3;

			ViewGroup.LayoutParams layoutParams = leaderBoardView.findViewById(R.id.clTab1).getLayoutParams();
			layoutParams.width = (int) tabNewWidth;
			leaderBoardView.findViewById(R.id.clTab1).setLayoutParams(layoutParams);

			layoutParams = leaderBoardView.findViewById(R.id.clTab2).getLayoutParams();
			layoutParams.width = (int) tabNewWidth;
			leaderBoardView.findViewById(R.id.clTab2).setLayoutParams(layoutParams);

			layoutParams = leaderBoardView.findViewById(R.id.clTab3).getLayoutParams();
			layoutParams.width = (int) tabNewWidth;
			leaderBoardView.findViewById(R.id.clTab3).setLayoutParams(layoutParams);

			leaderBoardView.findViewById(R.id.tab4Space).setVisibility(View.GONE);
			leaderBoardView.findViewById(R.id.clTab4).setVisibility(View.GONE);
		}

		// The theme getters return resource ids, which are resolved through getResources here and
		// in the styling lines that follow.
		leaderBoardView.findViewById(R.id.bgLeaderboard).setBackground(getResources().getDrawable(theme.getScreenBG()));
		leaderBoardView.findViewById(R.id.bgToolbar).setBackground(getResources().getDrawable(theme.getToolbarBG()));
		((ImageView) leaderBoardView.findViewById(R.id.ivClose)).setImageDrawable(getResources().getDrawable(theme.getBtnClose()));
		((TextView) leaderBoardView.findViewById(R.id.tvToolbar)).setTypeface(theme.getFontTypeface());
		((TextView) leaderBoardView.findViewById(R.id.tvToolbar)).setTextColor(getResources().getColor(theme.getToolbarTitlePrimaryColor()));
		((TextView) leaderBoardView.findViewById(R.id.tvPlayerName)).setTypeface(theme.getFontTypeface());
		((TextView) leaderBoardView.findViewById(R.id.tvPlayerName)).setTextColor(getResources().getColor(theme.getToolbarTitlePrimaryColor()));
		((TextView) leaderBoardView.findViewById(R.id.tvScoreHeading)).setTypeface(theme.getFontTypeface());
		((TextView) leaderBoardView.findViewById(R.id.tvScoreHeading)).setTextColor(getResources().getColor(theme.getToolbarTitleSecondaryColor()));
		((TextView) leaderBoardView.findViewById(R.id.tvScore)).setTypeface(theme.getFontTypeface());
		((TextView) leaderBoardView.findViewById(R.id.tvScore)).setTextColor(getResources().getColor(theme.getToolbarTitlePrimaryColor()));
		((TextView) leaderBoardView.findViewById(R.id.tvRankHeading)).setTypeface(theme.getFontTypeface());
		((TextView) leaderBoardView.findViewById(R.id.tvRankHeading)).setTextColor(getResources().getColor(theme.getToolbarTitleSecondaryColor()));
		((TextView) leaderBoardView.findViewById(R.id.tvRank)).setTypeface(theme.getFontTypeface());
		((TextView) leaderBoardView.findViewById(R.id.tvRank)).setTextColor(getResources().getColor(theme.getToolbarTitlePrimaryColor()));

		((TextView) leaderBoardView.findViewById(R.id.tvPlayerTwoRank)).setTypeface(theme.getFontTypeface());
		((TextView) leaderBoardView.findViewById(R.id.tvPlayerTwo)).setTypeface(theme.getFontTypeface());
		((TextView) leaderBoardView.findViewById(R.id.tvPlayerTwoRank)).setTextColor(getResources().getColor(theme.getLeaderBoardSecondRankPrimaryTextColor()));
		((TextView) leaderBoardView.findViewById(R.id.tvPlayerTwo)).setTextColor(getResources().getColor(theme.getLeaderBoardSecondRankPrimaryTextColor()));
		((TextView) leaderBoardView.findViewById(R.id.tvPlayerTwoScore)).setTypeface(theme.getFontTypeface());
		((TextView) leaderBoardView.findViewById(R.id.tvPlayerTwoScore)).setTextColor(getResources().getColor(theme.getLeaderBoardSecondRankSecondaryTextColor()));
		((TextView) leaderBoardView.findViewById(R.id.tvPlayerOneRank)).setTypeface(theme.getFontTypeface());
		((TextView) leaderBoardView.findViewById(R.id.tvPlayerOne)).setTypeface(theme.getFontTypeface());
		((TextView) leaderBoardView.findViewById(R.id.tvPlayerOneRank)).setTextColor(getResources().getColor(theme.getLeaderBoardFirstRankPrimaryTextColor()));
		((TextView) leaderBoardView.findViewById(R.id.tvPlayerOne)).setTextColor(getResources().getColor(theme.getLeaderBoardFirstRankPrimaryTextColor()));
		((TextView) leaderBoardView.findViewById(R.id.tvPlayerOneScore)).setTypeface(theme.getFontTypeface());
		((TextView) leaderBoardView.findViewById(R.id.tvPlayerOneScore)).setTextColor(getResources().getColor(theme.getLeaderBoardFirstRankSecondaryTextColor()));
		((TextView) leaderBoardView.findViewById(R.id.tvPlayerThreeRank)).setTypeface(theme.getFontTypeface());
		((TextView) leaderBoardView.findViewById(R.id.tvPlayerThree)).setTypeface(theme.getFontTypeface());
		((TextView) leaderBoardView.findViewById(R.id.tvPlayerThreeRank)).setTextColor(getResources().getColor(theme.getLeaderBoardThirdRankPrimaryTextColor()));
		((TextView) leaderBoardView.findViewById(R.id.tvPlayerThree)).setTextColor(getResources().getColor(theme.getLeaderBoardThirdRankPrimaryTextColor()));
		((TextView) leaderBoardView.findViewById(R.id.tvPlayerThreeScore)).setTypeface(theme.getFontTypeface());
		((TextView) leaderBoardView.findViewById(R.id.tvPlayerThreeScore)).setTextColor(getResources().getColor(theme.getLeaderBoardThirdRankSecondaryTextColor()));

		leaderBoardView.findViewById(R.id.leadersContainerBG).setBackground(getResources().getDrawable(theme.getListContainerBG()));
		// The player info is looked up for the variant chosen in onCreate. Its name and image fill
		// the toolbar's player area.
		PlayerInfo playerInfo = SelriVioSDK.getInstance().userClient(this).getPlayerInfo(gameVariant);
		((TextView) leaderBoardView.findViewById(R.id.tvPlayerName)).setText(playerInfo.getPlayerName());
		SDKUiUtils.loadPlayerImage((ImageView) leaderBoardView.findViewById(R.id.ivPlayer), this, playerInfo, theme.getIconBGColor());

		// The banner ad is loaded into the board's adView container.
		adManager.loadBannerAd((LinearLayout) leaderBoardView.findViewById(R.id.adView));

		// Closing reports OK to the caller before finishing.
		leaderBoardView.findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Sends an analytics event for the close tap. All four labels are fixed strings.
				SDKAnalyticsCommon.sendCustomEvent(LeaderboardActivity.this, "LeaderboardClosed", "LeaderboardClosed", "Closed", "Closed");
				setResult(Activity.RESULT_OK);
				finish();
			}
		});

		// Each tab handler logs its own analytics event and then selects its fixed index. They
		// pass FALSE because layout is already done by the time a tap arrives, so the scroll can
		// run right away.
		leaderBoardView.findViewById(R.id.clTab1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SDKAnalyticsCommon.sendCustomEvent(LeaderboardActivity.this, "SV_LeadersTab0", "SV_LeadersTab0", "SV_LeadersTab0", "SV_LeadersTab0");
				loadSelectedTabView(0, tabsOrder, Boolean.FALSE);
			}
		});

		leaderBoardView.findViewById(R.id.clTab2).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SDKAnalyticsCommon.sendCustomEvent(LeaderboardActivity.this, "SV_LeadersTab1", "SV_LeadersTab1", "SV_LeadersTab1", "SV_LeadersTab1");
				loadSelectedTabView(1, tabsOrder, Boolean.FALSE);
			}
		});

		leaderBoardView.findViewById(R.id.clTab3).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SDKAnalyticsCommon.sendCustomEvent(LeaderboardActivity.this, "SV_LeadersTab2", "SV_LeadersTab2", "SV_LeadersTab2", "SV_LeadersTab2");
				loadSelectedTabView(2, tabsOrder, Boolean.FALSE);
			}
		});

		leaderBoardView.findViewById(R.id.clTab4).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				SDKAnalyticsCommon.sendCustomEvent(LeaderboardActivity.this, "SV_LeadersTab3", "SV_LeadersTab3", "SV_LeadersTab3", "SV_LeadersTab3");
				loadSelectedTabView(3, tabsOrder, Boolean.FALSE);
			}
		});

		// A requested type that appears in the configured tabs opens on that tab. Otherwise the
		// board opens on index 1, the second tab.
		if(defaultLeaderboardType != null && tabsOrder.contains(defaultLeaderboardType)) {
			loadSelectedTabView(tabsOrder.indexOf(defaultLeaderboardType), tabsOrder, Boolean.TRUE);
		} else {
			loadSelectedTabView(1, tabsOrder, Boolean.TRUE);
		}

		// This event is sent once per board build, and its last label carries the first tab's type
		// id.
		SDKAnalyticsCommon.sendCustomEvent(this, "SV_LeadersTab0", "SV_LeadersTab0", "SV_LeadersTab0",
				"SV_LeadersTab0_" + tabsOrder.get(0).id());
	}

	/**
	 * Returns the cache instance owned by this activity.
	 */
	public LeadersCache getCache() {
		return cache;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sdk);

		gameVariant = getIntent().getIntExtra(EXTRA_GAME_VARIANT, SelriVioSDK.getInstance().getClient().defaultGameVariant());
		defaultLeaderboardType = LeaderboardType.valueOf(getIntent().getIntExtra(EXTRA_LEADERBOARD_TYPE, LeaderboardType.MONTHLY_LEADERBOARD.id()));

		if (validate()) {
			if (GameServiceUtils.isLoggedIn(this)) {
				if (GameServiceUtils.isDeprecatedGuestLoggedIn()) {
					showSignInOptionPopup(Boolean.FALSE);
				} else {
					showLoaderBoard();
				}
			} else {
				showSignInOptionPopup(Boolean.TRUE);
			}
		}

		// This screen-view event is sent even when validate() fails or the sign-in popup is shown.
		SDKAnalyticsCommon.sendCustomEvent(this, "SV_Leaderboard", "SV_Leaderboard", "SV_Leaderboard", "SV_Leaderboard");
	}

	@Override
	public void onSignInSuccess() {
		showLoaderBoard();
	}

	/**
	 * Fills the header and podium from a list of rows. Score and rank start at "0" and "NA" and
	 * the motion layout is reset to progress 0. A row whose uid matches the current user
	 * overwrites the score and rank. Rows ranked 1, 2 or 3 fill the matching podium slot, and any
	 * other rank only affects the header. If two rows share a rank, the later one wins. An empty
	 * list leaves only the reset values.
	 */
	public void topLeadersData(List<LeaderBoardRow> list) {
		((TextView) leaderBoardView.findViewById(R.id.tvScore)).setText("0");
		((TextView) leaderBoardView.findViewById(R.id.tvRank)).setText("NA");
		((MotionLayout) leaderBoardView.findViewById(R.id.mlLeaderBoardRoot)).setProgress(0.0f);

		// The current user's uid is read once and compared with each row's uid, so it must be
		// non-null only to the extent the row getters require. Rows are compared with
		// item.getuId().equals(uid), which calls equals on the row's value.
		String uid = SelriVioSDK.getInstance().getUser().getUid();
		for (LeaderBoardRow item : list) {
			// The header shows the matching row's raw score and rank through string concatenation,
			// while the podium slots format the score with formatAmount.
			if (item.getuId().equals(uid)) {
				((TextView) leaderBoardView.findViewById(R.id.tvScore)).setText("" + item.getScore());
				((TextView) leaderBoardView.findViewById(R.id.tvRank)).setText("" + item.getRank());
			}

			if (this.leaderBoardView == null) {
				continue;
			}

			// Each podium slot appends the "you" string to the name when the row belongs to the
			// current user, and sets the rank label, themed background, formatted score and
			// avatar.
			if (item.getRank() == 1) {
				if (item.getuId().equals(uid)) {
					((TextView) leaderBoardView.findViewById(R.id.tvPlayerOne)).setText(item.getpName() + getResources().getString(R.string.sdk_you_text));
				} else {
					((TextView) leaderBoardView.findViewById(R.id.tvPlayerOne)).setText(item.getpName());
				}

				((TextView) leaderBoardView.findViewById(R.id.tvPlayerOneRank)).setText("#1");
				((ImageView) leaderBoardView.findViewById(R.id.fgPlayerOne)).setImageDrawable(getResources().getDrawable(theme.getLeaderBoardFirstRankBG()));
				((TextView) leaderBoardView.findViewById(R.id.tvPlayerOneScore)).setText(SDKUiUtils.formatAmount(item.getScore()));
				SDKUiUtils.loadPlayerImage((ImageView) leaderBoardView.findViewById(R.id.icPlayerOne), this, item);
			} else if (item.getRank() == 2) {
				if (item.getuId().equals(uid)) {
					((TextView) leaderBoardView.findViewById(R.id.tvPlayerTwo)).setText(item.getpName() + getResources().getString(R.string.sdk_you_text));
				} else {
					((TextView) leaderBoardView.findViewById(R.id.tvPlayerTwo)).setText(item.getpName());
				}

				((TextView) leaderBoardView.findViewById(R.id.tvPlayerTwoRank)).setText("#2");
				((ImageView) leaderBoardView.findViewById(R.id.fgPlayerTwo)).setImageDrawable(getResources().getDrawable(theme.getLeaderBoardSecondRankBG()));
				((TextView) leaderBoardView.findViewById(R.id.tvPlayerTwoScore)).setText(SDKUiUtils.formatAmount(item.getScore()));
				SDKUiUtils.loadPlayerImage((ImageView) leaderBoardView.findViewById(R.id.icPlayerTwo), this, item);
			} else if (item.getRank() == 3) {
				if (item.getuId().equals(uid)) {
					((TextView) leaderBoardView.findViewById(R.id.tvPlayerThree)).setText(item.getpName() + getResources().getString(R.string.sdk_you_text));
				} else {
					((TextView) leaderBoardView.findViewById(R.id.tvPlayerThree)).setText(item.getpName());
				}

				((TextView) leaderBoardView.findViewById(R.id.tvPlayerThreeRank)).setText("#3");
				((ImageView) leaderBoardView.findViewById(R.id.fgPlayerThree)).setImageDrawable(getResources().getDrawable(theme.getLeaderBoardThirdRankBG()));
				((TextView) leaderBoardView.findViewById(R.id.tvPlayerThreeScore)).setText(SDKUiUtils.formatAmount(item.getScore()));
				SDKUiUtils.loadPlayerImage((ImageView) leaderBoardView.findViewById(R.id.icPlayerThree), this, item);
			}
		}
	}
}
