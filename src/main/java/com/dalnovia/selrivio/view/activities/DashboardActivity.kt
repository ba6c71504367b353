/*
 * Builds the home screen that sends taps to the single-player, multiplayer, online and Bluetooth
 * flows, and shows every modal in one shared container, popupView. Each popup method first empties
 * that container with hidePopup, adds its own view, then makes the container visible. Back
 * handling and the home popup both read that visibility to decide what to do. onCreate wires
 * listeners, ads and sync. onResume refreshes the user header, banner and gem count, then runs the
 * consent flow, whose callback shows the home popup. Rewarded-ad and store callbacks are passed
 * between the ad session tracker and the in-app market interfaces this class implements.
 */
package com.dalnovia.selrivio.view.activities

import com.dalnovia.selrivio.databinding.ActivityDashboardBinding
import com.dalnovia.selrivio.databinding.ExitPopupBinding
import com.dalnovia.selrivio.databinding.SettingsPopupBinding
import com.dalnovia.selrivio.view.util.ViewAnimator
import com.dalnovia.selrivio.view.util.BluetoothPermissions
import app.model.GameConfig.GameFactory
import app.model.GameConfig.GameType
import app.model.GameConfig.Toggle
import analytics.Analytics
import ads.rewarded.RewardedAdListener
import app.network.InlineAdListener
import app.ads.manager.Settings
import app.res.DrawableIds
import app.res.LayoutIds
import app.res.StringIds
import app.storage.GameStore
import app.storage.LevelScoreDao
import app.util.AppUtils
import app.util.CrashReporter
import app.util.GameModePrefs
import app.util.ImageCache
import push.FirebasePushMessaging
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.app.TaskStackBuilder
import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.selrivio.inappmarket.data.entity.IAMDataRefreshCallback
import com.selrivio.inappmarket.data.entity.IAMRewardAdRequestCallback
import com.selrivio.inappmarket.data.entity.IAMStoreViewCallback
import com.selrivio.inappmarket.ui.store.custom.IAMBackHandleView
import com.selrivio.sdk.SelriVioSDK
import com.selrivio.sdk.callback.SignInCallback
import com.selrivio.sdk.entity.User
import com.selrivio.sdk.utils.SDKUiUtils
import com.dalnovia.selrivio.SelriVioApplication
import com.dalnovia.selrivio.model.Deeplink
import com.dalnovia.selrivio.model.GameResult
import com.dalnovia.selrivio.model.PausedGame
import com.dalnovia.selrivio.model.SoundType

/**
 * Home-screen activity: entry point for all game modes (single player, multiplayer,
 * Bluetooth) and the central hub for user-level actions such as rating the app,
 * accessing settings, and managing gems.
 */
class DashboardActivity : BaseGameActivity(), View.OnClickListener, IAMDataRefreshCallback, IAMStoreViewCallback {
    /**
     * Inflated in onCreate. Every method that touches views depends on onCreate having run first,
     * because reading a lateinit before it is set throws.
     */
    private lateinit var binding: ActivityDashboardBinding
    /**
     * Stays true until the first consent callback, which passes it to showHomePopup and then
     * clears it. Only the first callback for this instance can therefore reach the tutorial or
     * inline-ad path.
     */
    private var firstResume: Boolean = true
    private var homeVisible: Boolean = true

    /**
     * The ad settings helper fills popupView with the watch-ad offer. This activity is passed as
     * the store callback, so iamClose and iamShowRewardAd receive its events. The container is
     * then made visible whatever the helper added.
     */
    private fun showGemsPopup(placement: String) {
        Settings.showWatchAdPopup(this, binding.popupView, this, placement)
        binding.popupView.visibility = View.VISIBLE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Passing 0 for both animations removes the enter transition, so the dashboard appears
        // without animation.
        overridePendingTransition(0, 0)
        super.onCreate(savedInstanceState)
        binding = ActivityDashboardBinding.inflate(layoutInflater)
        setContentView(binding.root)
        SelriVioSDK.getInstance().rescheduleAlarms()
        binding.popupView.setOnClickListener(this)
        showBannerAd()
        Analytics.logScreen("MainScreen")
        FirebasePushMessaging.launchTopicSync()
        Settings.syncTransactions(true)
        // Registers this activity under its class simple name, so onDataRefreshed runs with the
        // updated gem and remove-ads state.
        Settings.registerDataRefreshCallback(DashboardActivity::class.java.simpleName, this)
        // Started on every creation and stopped only in onDataRefreshed, and only once remove-ads
        // has been purchased.
        binding.loadingAnimation.startRippleAnimation()
        SelriVioSDK.getInstance().leaderboardClient(this).checkForLeaderboardUpSyncDownSync()
        AppUtils.applyBoldFontToTextView(binding.singlePlayer, this)
        AppUtils.applyBoldFontToTextView(binding.multiPlayer, this)
        AppUtils.applyBoldFontToTextView(binding.playOnline, this)
        AppUtils.applyBoldFontToTextView(binding.playBluetooth, this)
        AppUtils.applyBoldFontToTextView(binding.tvRate, this)
        AppUtils.applyBoldFontToTextView(binding.moreGames, this)
        AppUtils.applyBoldFontToTextView(binding.tvUser, this)
        // All these buttons share this activity's onClick, which tells them apart by reference
        // identity.
        binding.singlePlayerButton.setOnClickListener(this)
        binding.newOnlineButton.setOnClickListener(this)
        binding.multiPlayerButton.setOnClickListener(this)
        binding.bluetoothButton.setOnClickListener(this)
        binding.rateDialogButton.setOnClickListener(this)
        binding.moreGamesButton.setOnClickListener(this)
        binding.iamViewButton.setOnClickListener(this)
        binding.rateButton.setOnClickListener(this)
        binding.howToPlayButton.setOnClickListener(this)
        binding.shareButton.setOnClickListener(this)
        binding.settingsButton.setOnClickListener(this)
        binding.removeAdsButton.setOnClickListener(this)
        binding.loginButton.setOnClickListener(this)
        binding.savedGamesButton.setOnClickListener(this)
        // The badge is visible only when the mobile country code equals one of these two strings.
        // Any other value leaves it INVISIBLE, so it still takes up layout space.
        if (AppUtils.getMobileCountryCode() == "404" || AppUtils.getMobileCountryCode() == "405") {
            binding.countryBadge.visibility = View.VISIBLE
        } else {
            binding.countryBadge.visibility = View.INVISIBLE
        }

        // Connectivity is only logged for analytics here; nothing else in onCreate depends on the
        // result.
        if (ImageCache.isNetworkConnected(this)) {
            Analytics.logEvent("Network", "NetworkConnected", "NetworkConnected")
        } else {
            Analytics.logEvent("Network", "NetworkDisconnected", "NetworkDisconnected")
        }
        // A data URI on the launch intent is handled as a deeplink. Later intents delivered to
        // this same instance go through onNewIntent instead.
        intent?.data?.let { uri -> handleDeeplink(uri) }
        // Runs on every creation and prompts only while notifications cannot yet be posted.
        requestNotificationPermissionIfNeeded()
    }

    private fun showSettings() {
        hidePopup()
        // These flags are local to one settings popup. Switching a toggle ON plays the click sound
        // only if that toggle was already tapped in this popup, and switching OFF never plays it.
        // For example, a first tap from OFF to ON is silent, but OFF to ON, then OFF, then ON
        // plays the sound on the last tap.
        var isFirstTimeFlying = true
        var isFirstTimeSound = true
        val settingsBinding: SettingsPopupBinding = SettingsPopupBinding.inflate(layoutInflater)
        var flyingSettingStatus: Toggle
        var soundSettingStatus: Toggle
        // Closing only empties and hides the shared container; the choices were already saved on
        // each tap.
        settingsBinding.closeButton.setOnClickListener { hidePopup() }

        // Both states are read from storage once, when the popup is built. Each tap then flips the
        // captured local copy, so later taps compare against what was just saved without reading
        // storage again.
        soundSettingStatus = GameFactory.load(this, GameType.SOUND)
        flyingSettingStatus = GameFactory.load(this, GameType.FLYING)
        if (flyingSettingStatus == Toggle.ON) {
            settingsBinding.flyingIcon.setImageDrawable(resources.getDrawable(DrawableIds.flyingOn))
        } else {
            settingsBinding.flyingIcon.setImageDrawable(resources.getDrawable(DrawableIds.flyingOff))
        }
        // Each tap saves the new state before swapping the icon, so the stored setting changes
        // even if the popup is closed right away.
        settingsBinding.flyingIcon.setOnClickListener {
            if (flyingSettingStatus == Toggle.OFF) {
                flyingSettingStatus = Toggle.ON
                Analytics.logEvent("FlayingOn", "FlayingOn", "FlayingOn")
                GameFactory.save(this, GameType.FLYING, flyingSettingStatus)
                settingsBinding.flyingIcon.setImageDrawable(resources.getDrawable(DrawableIds.flyingOn))
                if (!isFirstTimeFlying) {
                    AppUtils.playSound(SoundType.BUTTON_CLICK)
                }
                isFirstTimeFlying = false
            } else {
                Analytics.logEvent("FlayingOff", "FlayingOff", "FlayingOff")
                flyingSettingStatus = Toggle.OFF
                GameFactory.save(this, GameType.FLYING, Toggle.OFF)
                settingsBinding.flyingIcon.setImageDrawable(resources.getDrawable(DrawableIds.flyingOff))
                isFirstTimeFlying = false
            }
        }
        if (soundSettingStatus == Toggle.ON) {
            settingsBinding.soundIcon.setImageDrawable(resources.getDrawable(DrawableIds.soundOn))
        } else {
            settingsBinding.soundIcon.setImageDrawable(resources.getDrawable(DrawableIds.soundOff))
        }
        // Works the same way as the flying toggle, but switching sound ON or OFF logs no analytics
        // event.
        settingsBinding.soundIcon.setOnClickListener {
            if (soundSettingStatus == Toggle.OFF) {
                soundSettingStatus = Toggle.ON
                GameFactory.save(this, GameType.SOUND, soundSettingStatus)
                settingsBinding.soundIcon.setImageDrawable(resources.getDrawable(DrawableIds.soundOn))
                if (!isFirstTimeSound) {
                    AppUtils.playSound(SoundType.BUTTON_CLICK)
                }
                isFirstTimeSound = false
            } else {
                soundSettingStatus = Toggle.OFF
                GameFactory.save(this, GameType.SOUND, Toggle.OFF)
                settingsBinding.soundIcon.setImageDrawable(resources.getDrawable(DrawableIds.soundOff))
                isFirstTimeSound = false
            }
        }
        AppUtils.applyBoldFontToTextView(settingsBinding.tvHeading, this)
        AppUtils.applyBoldFontToTextView(settingsBinding.tvMusic, this)
        AppUtils.applyBoldFontToTextView(settingsBinding.tvFlying, this)
        AppUtils.applyBoldFontToTextView(settingsBinding.tvPrivacy, this)
        AppUtils.applyBoldFontToTextView(settingsBinding.tvAdmobConsent, this)
        // Opens the policy page through a generic ACTION_VIEW intent, so whichever app handles web
        // links shows it, and then logs the click.
        settingsBinding.tvPrivacy.setOnClickListener {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://www.gamestudio.example/policy.html")
                )
            )
            Analytics.logEvent("PrivacyPolicyClick", "PrivacyPolicyClick", "PrivacyPolicyClick")
        }
        // The consent row is shown only when the consent manager reports that consent is required.
        // Its click hides the settings popup before asking for a privacy revisit, so the consent
        // form is not stacked over settings. The completion lambda does nothing.
        if (sessionTracker.getUmpManager().isConsentRequired()) {
            settingsBinding.tvAdmobConsent.visibility = View.VISIBLE
            settingsBinding.tvAdmobConsent.setOnClickListener {
                hidePopup()
                Analytics.logEvent(
                    "AdmobConsentRevokeCTAClick",
                    "AdmobConsentRevokeCTAClick",
                    "AdmobConsentRevokeCTAClick",
                    "AdmobConsentRevokeCTAClick"
                )
                sessionTracker.getUmpManager().requestPrivacyRevisit(this, "SettingsCTA") { }
            }
        } else {
            settingsBinding.tvAdmobConsent.visibility = View.GONE
        }
        // The popup root is added only after every listener and icon is set, and the container is
        // then made visible.
        binding.popupView.addView(settingsBinding.root)
        binding.popupView.visibility = View.VISIBLE
    }

    private fun startSignIn() {
        // Request code 9006 is matched in onActivityResult, where a successful sign-in refreshes
        // the user header.
        startActivityForResult(SelriVioSDK.getInstance().userClient(this).getSignInIntent(), 9006)
    }

    /**
     * Created as a field initializer so it is registered before the activity starts, as the
     * Activity Result API requires. The user's answer is only logged.
     */
    private val notificationPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            if (granted) {
                Analytics.logEvent(
                    "NotificationPermission",
                    "NotificationPermission_Granted",
                    "NotificationPermission_Granted",
                    "NotificationPermission_Granted",
                )
            } else {
                Analytics.logEvent(
                    "NotificationPermission",
                    "NotificationPermission_Denied",
                    "NotificationPermission_Denied",
                    "NotificationPermission_Denied",
                )
            }
        }

    /**
     * Returns false without logging when notifications can already be posted. Otherwise it logs
     * the request, launches the system prompt for POST_NOTIFICATIONS and returns true.
     */
    private fun requestNotificationPermissionIfNeeded(): Boolean {
        if (FirebasePushMessaging.canPostNotifications()) return false
        Analytics.logEvent(
            "NotificationPermission",
            "NotificationPermission_Requesting",
            "NotificationPermission_Requesting",
            "NotificationPermission_Requesting",
        )
        notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        return true
    }

    private fun askPermissions(permissions: Array<String>, code: Int) {
        // The answer arrives in onRequestPermissionsResult with the same code, which only code
        // 1098 acts on there.
        ActivityCompat.requestPermissions(this, permissions, code)
    }

    // Shows the tutorial on first launch, otherwise an inline ad, the rating popup or the remove-ads offer.
    private fun showHomePopup(showAd: Boolean) {
        // Leaves the screen alone while any popup is up, so a consent form or a popup the user
        // opened is never replaced.
        if (binding.popupView.visibility == View.VISIBLE) return
        // Removes any children left in the hidden container before a new view is added.
        hidePopup()
        // The FirstLaunch flag defaults to true, so a fresh install opens the tutorial. The check
        // needs showAd, so only the first consent callback can trigger it. The flag is cleared
        // after the tutorial starts, with apply writing it in the background, and the method
        // returns without any other popup.
        if (showAd && getSharedPreferences("FirstTime", MODE_PRIVATE)
                .getBoolean("FirstLaunch", true)
        ) {
            startActivity(Intent(this, HowToPlayActivity::class.java))
            val editor = getSharedPreferences("FirstTime", MODE_PRIVATE).edit()
            editor.putBoolean("FirstLaunch", false)
            editor.apply()
            return
        }
        // When the session tracker reports it placed an inline ad in popupView, the container is
        // shown and nothing else is tried. Dismissing the ad empties the container.
        if (showAd && sessionTracker.showInlineAd(
                this, binding.popupView,
                object : InlineAdListener {
                    override fun onDismiss() = hidePopup()
                },
                "Home"
            )
        ) {
            binding.popupView.visibility = View.VISIBLE
            return
        }
        // The rating popup is tried first. Because && short-circuits, the remove-ads offer is
        // tried only when the rating popup was not shown. Trace: showPopup returns true, so !true
        // is false, the whole condition is false, the return is skipped and the container is
        // shown. When both decline, the method returns and leaves the container hidden.
        if (!ViewAnimator.showPopup(this, binding.popupView) { options ->
                var result = 0
                // A missing or empty options array counts as 0 and closes the popup; any nonzero
                // first option keeps it open.
                if (options != null && options.isNotEmpty()) {
                    result = options[0] as Int
                }
                if (result == 0) hidePopup()
            } && !Settings.maybeShowRemoveAdsPopup(this, binding.popupView, this, "HomePopup")
        ) return
        binding.popupView.visibility = View.VISIBLE
    }

    private fun requestConsentFlow() {
        // Consent is requested on every resume, using popupView to host any form.
        sessionTracker.getUmpManager().requestConsent(
            this,
            binding.popupView
        ) { canRequestAds ->
            showHomePopup(firstResume)
            firstResume = false
            // The banner is requested again only when the consent result allows ads.
            if (canRequestAds) showBannerAd()
        }
    }

    private fun hidePopup() {
        // Every popup method runs this reset first. It also hides the app-open loader, the view
        // returned by getOverlayView.
        binding.popupView.removeAllViews()
        binding.popupView.visibility = View.INVISIBLE
        binding.appopenLoader.appopenAdLoaderView.visibility = View.INVISIBLE
        binding.exitOverlay.visibility = View.INVISIBLE
    }

    /**
     * Called from onCreate, onResume and the consent callback, so the banner is requested several
     * times per session.
     */
    private fun showBannerAd() {
        val bannerAdContainer = binding.bannerAdContainer
        sessionTracker.showBanner(this, bannerAdContainer)
        // A rewarded ad is preloaded only when gems are low, so a watch-ad offer has one ready.
        if (Settings.isLowOnGemsCheck()) {
            sessionTracker.loadRewarded(this)
        }
    }

    /**
     * With silentLogin true the sign-in screen is never opened: the user client signs in silently
     * and the header shows the user. Only the login button passes false, which starts sign-in when
     * no user is present. With a user already signed in, the call
     * only logs an event.
     */
    private fun loginIfNeeded(silentLogin: Boolean) {
        if (SelriVioSDK.getInstance().user == null) {
            if (!silentLogin) {
                startSignIn()
            } else {
                SelriVioSDK.getInstance().userClient(this).silentSignIn(this, object : SignInCallback {
                    override fun onSignInSuccess() {
                        SelriVioSDK.getInstance().user?.let { updateUserUi(it) }
                    }

                    override fun onSignInFailure() {}
                })
            }
        } else {
            Analytics.logEvent(
                "DashboardAfterLoginClick",
                "DashboardAfterLoginClick",
                "DashboardAfterLoginClick"
            )
        }
    }

    private fun handleDeeplink(uri: Uri) {
        // Query options are parsed once and shared by every path segment tried below.
        val paths: List<String>? = uri.pathSegments
        val options: Bundle = Deeplink.parseOptions(uri)
        var action: TaskStackBuilder? = null
        try {
            if (paths != null && paths.size > 0) {
                // The first path segment that resolves to a deeplink wins.
                for (path in paths) {
                    // Each segment is tried in order with the same options and -1. For example,
                    // with segments a and b, b is tried only if a gives null.
                    action = Deeplink.parseDeeplink(this, path, options, -1)
                    if (action == null) {
                        continue
                    }
                    break
                }
            }
        } catch (e: Exception) {
            // An exception stops the loop. action is then still null, because the loop breaks as
            // soon as it gets a non-null result, so nothing runs below.
            CrashReporter.recordException(SplashActivity::class.java.simpleName, e)
        }
        // Runs only when some segment resolved to a non-null result.
        action?.startActivities()
    }


    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result for code 9006 refreshes the header; a cancelled sign-in leaves it
        // unchanged.
        if (requestCode == 9006 && resultCode == RESULT_OK) updateUserUi(SelriVioSDK.getInstance().user)
    }

    /**
     * Shows the signed-in user's name and avatar. Without a user it restores the default image and
     * name, and calls the silent path of loginIfNeeded only when the user client reports that
     * silent sign-in is possible.
     */
    private fun updateUserUi(user: User?) {
        if (user != null) {
            binding.tvUser.text = user.userName
            SDKUiUtils.loadUserImage(binding.userAvatar, this, user)
        } else {
            binding.userAvatar.setImageDrawable(resources.getDrawable(DrawableIds.defaultUserImage))
            binding.tvUser.text = resources.getString(StringIds.defaultUserName)
            if (SelriVioSDK.getInstance().userClient(this).canSilentSignIn()) {
                loginIfNeeded(true)
            }
        }
    }

    override fun onBackPressed() {
        // An overlay from the base class takes the back press first.
        if (isOverlayVisible()) return
        // A store view at index 0 of a visible container handles back itself, for example to move
        // between its own screens, instead of the whole popup closing.
        if (binding.popupView.visibility == View.VISIBLE && binding.popupView.childCount > 0) {
            val firstChild = binding.popupView.getChildAt(0)
            if (firstChild is IAMBackHandleView) {
                firstChild.onBackPressed()
                return
            }
        }

        // Otherwise back closes any visible popup, and with nothing open it asks whether to exit.
        // Example: with settings open, the first back hides settings and the second shows the exit
        // prompt.
        if (binding.popupView.visibility == View.VISIBLE) {
            hidePopup()
        } else {
            showExitPopup()
        }
    }

    /**
     * Shows the exit prompt in the shared container and also makes exitOverlay visible. Yes
     * finishes the activity; No empties the container.
     */
    private fun showExitPopup() {
        hidePopup()
        Analytics.logEvent(
            "HomeBackPressPopup",
            "HomeBackPressPopup_Shown",
            "HomeBackPressPopup_Shown",
            "HomeBackPressPopup_Shown"
        )
        val exitPopup = ExitPopupBinding.inflate(layoutInflater)
        AppUtils.applyBoldFontToTextView(exitPopup.tvExitMsg, this)
        AppUtils.applyBoldFontToTextView(exitPopup.tvYesCTA, this)
        AppUtils.applyBoldFontToTextView(exitPopup.tvNoCTA, this)
        exitPopup.tvYesCTA.setOnClickListener  {
            Analytics.logEvent(
                "HomeBackPressPopup",
                "HomeBackPressPopup_Leave",
                "HomeBackPressPopup_Leave",
                "HomeBackPressPopup_Leave"
            )
            // Clears the application's stored activity reference and hides the overlay before
            // finish.
            SelriVioApplication.appContext.setActivity(null)
            binding.exitOverlay.visibility = View.INVISIBLE
            finish()
        }

        exitPopup.tvNoCTA.setOnClickListener {
            hidePopup()
            Analytics.logEvent(
                "HomeBackPressPopup",
                "HomeBackPressPopup_Dismiss",
                "HomeBackPressPopup_Dismiss",
                "HomeBackPressPopup_Dismiss"
            )
        }
        binding.popupView.addView(exitPopup.root)
        binding.popupView.visibility = View.VISIBLE
        binding.exitOverlay.visibility = View.VISIBLE
    }

    /**
     * gameType 0 means single player and 2 means multiplayer, the same ids onClick uses with
     * PausedGame. Resume restores the saved variant, and for type 0 also the difficulty, before
     * starting gameplay with resume_game set. If the save cannot be loaded, the gameplay screen
     * still starts with that extra.
     */
    private fun showResumeOptions(gameType: Int) {
        hidePopup()
        val resumePopupView: View = layoutInflater.inflate(
            LayoutIds.resumeGamePopup,
            binding.popupView,
            false
        )
        val resumeLabel = resumePopupView.findViewById<TextView>(DrawableIds.resumeButton)
        AppUtils.applyBoldFontToTextView(resumeLabel, this)
        val newLabel = resumePopupView.findViewById<TextView>(DrawableIds.newGameButton)
        AppUtils.applyBoldFontToTextView(newLabel, this)
        resumeLabel.setOnClickListener {
            hidePopup()
            when (gameType) {
                0 -> {
                    val resume = GameStore.loadPausedGame(PausedGame.gameId(0))
                    if (resume != null) {
                        GameModePrefs.setMorrisMode(this, resume.gameVariant)
                        // gameType is always 0 in this branch, so the difficulty is stored under
                        // mode 0.
                        GameModePrefs.setHardnessMode(
                            this,
                            gameType,
                            resume.difficultyLevel
                        )
                    }
                    val intentSP = Intent(this, SinglePlayerGamePlayActivity::class.java)
                    intentSP.putExtra("resume_game", true)
                    startActivity(intentSP)
                    Analytics.logEvent(
                        "SinglePlayerResumeClick",
                        "SinglePlayerResumeClick",
                        "SinglePlayerResumeClick",
                        "SinglePlayerResumeClick"
                    )
                }

                2 -> {
                    val resume = GameStore.loadPausedGame(PausedGame.gameId(2))
                    if (resume != null) GameModePrefs.setMorrisMode(
                        this,
                        resume.gameVariant
                    )
                    val intentMP = Intent(this, MultiPlayerGamePlayActivity::class.java)
                    intentMP.putExtra("resume_game", true)
                    startActivity(intentMP)
                    Analytics.logEvent(
                        "MultiPlayerResumeClick",
                        "MultiPlayerResumeClick",
                        "MultiPlayerResumeClick",
                        "MultiPlayerResumeClick"
                    )
                }
            }
        }
        // In single player, New counts the abandoned save as a loss. It unlocks that difficulty,
        // adds one to its lose count (3 becomes 4), records PLAYER_ONE_LEFT achievements and
        // deletes the save. The multiplayer branch only deletes the save, with no stats.
        newLabel.setOnClickListener {
            hidePopup()
            // Any type other than 2 takes the single-player branch.
            if (gameType != 2) {
                val resume = GameStore.loadPausedGame(PausedGame.gameId(0))
                if (resume != null) {
                    val scoreboard = LevelScoreDao.getLevelScore(
                        resume.gameVariant, resume.levelId
                    )
                    scoreboard.setUnlocked(resume.difficultyLevel, true)
                    scoreboard.setLoseCount(
                        resume.difficultyLevel,
                        scoreboard.getLoseCount(resume.difficultyLevel) + 1
                    )
                    LevelScoreDao.saveLevelScore(null, scoreboard)
                    GameModePrefs.updateSinglePlayerAchievements(
                        this, GameResult.PLAYER_ONE_LEFT, resume.gameVariant,
                        resume.difficultyLevel, resume.levelId
                    )
                    GameStore.deletePausedGame(PausedGame.gameId(0))
                }
                val newSP = Intent(this, GameModeSelectionActivity::class.java)
                newSP.putExtra("game_method", 0)
                startActivity(newSP)
                Analytics.logEvent(
                    "SinglePlayerNewClick",
                    "SinglePlayerNewClick",
                    "SinglePlayerNewClick",
                    "SinglePlayerNewClick"
                )
            } else {
                GameStore.deletePausedGame(PausedGame.gameId(2))
                val newMP = Intent(this, GameModeSelectionActivity::class.java)
                newMP.putExtra("game_method", 2)
                startActivity(newMP)
                Analytics.logEvent(
                    "MultiPlayerNewClick",
                    "MultiPlayerNewClick",
                    "MultiPlayerNewClick",
                    "MultiPlayerNewClick"
                )
            }
        }
        // Close only empties and hides the container; the paused game stays saved.
        resumePopupView.findViewById<View>(DrawableIds.closeButton).setOnClickListener { hidePopup() }
        // Here visibility is set before the view is added, the reverse of the other popups.
        // hidePopup already emptied the container, so the resume popup ends as its only child
        // either way.
        binding.popupView.visibility = View.VISIBLE
        binding.popupView.addView(resumePopupView)
    }

    /**
     * Runs each time the dashboard comes to the foreground. It syncs levels if due, refreshes the
     * header and banner, and starts the consent flow, whose callback may show a popup later. The
     * gem count is refreshed directly, without waiting for a store callback.
     */
    override fun onResume() {
        super.onResume()
        GameModePrefs.syncLevelsIfDue()
        updateUserUi(SelriVioSDK.getInstance().user)
        showBannerAd()
        requestConsentFlow()
        onDataRefreshed()
    }

    /**
     * Views are matched by reference against binding fields. Any other view, including popupView,
     * whose listener is also this activity, does nothing. Single and multiplayer offer to resume
     * only when a paused game with that id exists; otherwise they open mode selection with
     * game_method 0 or 2.
     */
    override fun onClick(view: View) {
        if (view === binding.singlePlayerButton) {
            homeVisible = false
            if (GameStore.exists(PausedGame.gameId(0))) {
                showResumeOptions(0)
            } else {
                val intentSP = Intent(this, GameModeSelectionActivity::class.java)
                intentSP.putExtra("game_method", 0)
                startActivity(intentSP)
            }
            Analytics.logEvent("SinglePlayerClick", "SinglePlayerClick", "SinglePlayerClick")
        } else if (view === binding.newOnlineButton) {
            homeVisible = false
            val intentNO = Intent(this, GameModeSelectionActivity::class.java)
            intentNO.putExtra("game_method", 1)
            startActivity(intentNO)
            Analytics.logEvent("NewOnlineModeClick", "NewOnlineModeClick", "NewOnlineModeClick")
        } else if (view === binding.multiPlayerButton) {
            homeVisible = false
            if (GameStore.exists(PausedGame.gameId(2))) {
                showResumeOptions(2)
            } else {
                val intentMP = Intent(this, GameModeSelectionActivity::class.java)
                intentMP.putExtra("game_method", 2)
                startActivity(intentMP)
            }
            Analytics.logEvent("MultiPlayerClick", "MultiPlayerClick", "MultiPlayerClick")
        } else if (view === binding.bluetoothButton) {
            homeVisible = false
            // With permissions already granted, mode 2 is stored and the Bluetooth screen opens at
            // once. Otherwise the missing permissions are requested with code 1098, and
            // onRequestPermissionsResult continues the launch.
            if (BluetoothPermissions.isGranted()) {
                val intentBT = Intent(this, BluetoothActivity::class.java)
                GameModePrefs.setMorrisMode(this, 2)
                startActivity(intentBT)
                Analytics.logEvent(
                    "BluetoothModeClick",
                    "BluetoothModeClick",
                    "BluetoothModeClick"
                )
            } else {
                Analytics.logEvent(
                    "BluetoothModeClickAskPermission",
                    "BluetoothModeClickAskPermission",
                    "BluetoothModeClickAskPermission"
                )
                try {
                    val permissionList = BluetoothPermissions.requiredPermissions()
                    // A null or empty list requests nothing, so the tap has no visible effect
                    // apart from the analytics event.
                    if (permissionList != null && permissionList.size > 0)
                        askPermissions(permissionList.toTypedArray(), 1098)
                } catch (e: Exception) {
                    CrashReporter.recordException(BluetoothActivity::class.java.simpleName, e)
                }
            }
        } else if (view === binding.rateButton || view === binding.rateDialogButton) {
            homeVisible = false

            // The container is cleared and shown before the rating popup fills it, and the popup's
            // callback closes it.
            hidePopup()
            binding.popupView.visibility = View.VISIBLE
            ViewAnimator.showRatePopup(
                this,
                binding.popupView,
                "btnRate"
            ) { hidePopup() }
            Analytics.logEvent("AppRateClick", "AppRateClick", "AppRateClick")
        } else if (view === binding.moreGamesButton) {
            homeVisible = false

            // A failure to launch the store link is recorded instead of crashing. The analytics
            // event is logged only when the launch succeeds.
            try {
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID&referrer=utm_source%3Dgamestudio2%26utm_medium%3Dmgc%26utm_campaign%3Dhp")
                    )
                )
                Analytics.logEvent("MoreGameClick", "MoreGameClick", "MoreGameClick")
            } catch (e: Exception) {
                CrashReporter.recordException(DashboardActivity::class.java.simpleName, e)
            }
        } else if (view === binding.iamViewButton) {
            homeVisible = false
            Analytics.logEvent("IAMViewClick", "IAMViewClick", "IAMViewClick")
            showGemsPopup("HomeGemsView")
        } else if (view === binding.howToPlayButton) {
            homeVisible = false
            startActivity(Intent(this, HowToPlayActivity::class.java))
            Analytics.logEvent("HowtoplayClick", "HowtoplayClick", "HowtoplayClick")
        } else if (view === binding.shareButton) {
            homeVisible = false
            // Sends the share text as plain text through ACTION_SEND, so the system picks the
            // receiving app.
            val shareIntent = Intent()
            shareIntent.action = Intent.ACTION_SEND
            shareIntent.putExtra(Intent.EXTRA_TEXT, resources.getString(StringIds.shareText))
            shareIntent.type = "text/plain"
            startActivity(shareIntent)
            Analytics.logEvent("AppShareClick", "AppShareClick", "AppShareClick")
        } else if (view === binding.settingsButton) {
            homeVisible = false

            showSettings()
            Analytics.logEvent("SettingsClick", "SettingsClick", "SettingsClick")
        } else if (view === binding.removeAdsButton) {
            homeVisible = false

            Analytics.logEvent("RemoveAdsClick", "RemoveAdsClick", "RemoveAdsClick")
            // The container is shown only when the helper reports that it added the offer, and 1
            // is passed as the fourth argument.
            if (Settings.showRemoveAdsPopupView(
                    this,
                    binding.popupView,
                    this,
                    1,
                    "HomeRemoveAdsCTA"
                )
            ) binding.popupView.visibility = View.VISIBLE
        } else if (view === binding.loginButton) {
            homeVisible = false
            loginIfNeeded(false)
        } else if (view === binding.savedGamesButton) {
            homeVisible = false
            startActivity(Intent(this, SavedGamesActivity::class.java))
            Analytics.logEvent("SavedGamesClick", "SavedGamesClick", "SavedGamesClick")
        }
    }

    /**
     * Called through the store callback when the user is not permanent. It reuses code 9006, so a
     * successful sign-in refreshes the header.
     */
    override fun notPermanentUser() {
        startSignIn()
    }

    /**
     * The gem count is refreshed every time. Once remove-ads is purchased, the banner and button
     * are hidden and the loading animation stops. Nothing here shows them again.
     */
    override fun onDataRefreshed() {
        binding.gemsCountText.text = Settings.getAvailableGemsFormatted()
        if (Settings.isRemoveAdsPurchased()) {
            binding.bannerAdContainer.visibility = View.GONE
            binding.removeAdsButton.visibility = View.GONE
            binding.loadingAnimation.stopRippleAnimation()
            binding.loadingAnimation.visibility = View.GONE
        }
    }

    override fun onDestroy() {
        // The ad session is torn down before the base class destroys the activity.
        sessionTracker.destroy(true)
        super.onDestroy()
    }

    override fun getOverlayView(): View {
        // The base class treats this loader as the overlay that swallows back presses, and
        // hidePopup hides it too.
        return binding.appopenLoader.appopenAdLoaderView
    }

    override fun iamClose() {
        // The store's close request empties and hides the shared container.
        hidePopup()
    }

    /**
     * Chooses one of three paths from the tracker's state. If an ad is loaded, it attaches the
     * listener, tells the store it is loaded and shows it. If it is only ready, it attaches the
     * listener and reports loading. Otherwise it reports a load request, starts loading and then
     * attaches the listener. When a later load finishes, the ad is shown only if the store
     * confirms.
     */
    override fun iamShowRewardAd(callback: IAMRewardAdRequestCallback) {
        val rewardedListener = object : RewardedAdListener {
            override fun onAdClosed() {
                // The next rewarded ad is loaded before the store hears about the close, so
                // another watch is ready sooner.
                sessionTracker.loadRewarded(this@DashboardActivity)
                callback.onRewardAdClosed()
            }

            override fun onAdFailedToLoad(errorMessage: String) {
                callback.onRewardedAdFailedToLoad()
            }

            override fun onAdFailedToShow(errorMessage: String) {
                callback.onRewardedAdFailedToShow()
            }

            override fun onAdLoaded() {
                val loadConfirmation = callback.onRewardedAdLoaded(false)
                if (loadConfirmation) sessionTracker.showRewardedIfReady(this@DashboardActivity)
            }

            override fun onUserEarnedReward() {
                callback.onUserEarnedReward()
            }
        }
        if (sessionTracker.isRewardedLoaded()) {
            // The listener is set before showing, so the reward and close events reach this
            // request's callback.
            sessionTracker.setRewardedListener(rewardedListener)
            callback.onRewardedAdLoaded(true)
            sessionTracker.showRewardedIfReady(this)
        } else if (sessionTracker.isRewardedReady()) {
            sessionTracker.setRewardedListener(rewardedListener)
            callback.rewardVideoLoading()
        } else {
            callback.rewardVideoLoadRequested()
            sessionTracker.loadRewarded(this)
            sessionTracker.setRewardedListener(rewardedListener)
        }
    }

    override fun iamLoadRewardAd() {
        // Only preloads; showing happens through iamShowRewardAd.
        sessionTracker.loadRewarded(this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        val uri = intent.data
        // Handles deeplinks delivered to this existing instance; an intent without data is
        // ignored.
        uri?.let { handleDeeplink(it) }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Opens the Bluetooth screen only for code 1098 with every required permission now
        // granted. Denied requests and any other code go to the base class, and nothing is
        // launched.
        if (requestCode == 1098 && BluetoothPermissions.isGranted()) {
            val intentBT = Intent(this, BluetoothActivity::class.java)
            GameModePrefs.setMorrisMode(this, 2)
            startActivity(intentBT)
            Analytics.logEvent("BluetoothModeClick", "BluetoothModeClick", "BluetoothModeClick")
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    companion object {

    }
}
