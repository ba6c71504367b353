/*
 * Starts the process-wide services when the app launches and connects them to whichever game
 * screen is current. onCreate sets the companion appContext and forces light mode. It then loads
 * remote config and initializes SelriVioSDK with a ClientCallback that answers the SDK's questions
 * about ads, avatars, deep links, sign-in and theming. Only afterwards does it initialize
 * SelriVioIAMSDK, using the user and device id that the first SDK now holds. The activity field,
 * set by screens through setActivity, is the shared state that the app-open ad listener and the
 * foreground observer read to decide whether to raise an overlay and show an ad.
 */
package com.dalnovia.selrivio

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.app.TaskStackBuilder
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDex
import com.selrivio.inappmarket.SelriVioIAMSDK
import com.selrivio.inappmarket.data.entity.IAMClient
import com.selrivio.inappmarket.data.entity.IAMProductImageDrawable
import com.selrivio.inappmarket.data.entity.IAMProductType
import com.selrivio.inappmarket.data.entity.IAMStoreViewCallback
import com.selrivio.inappmarket.ui.store.IAMView
import com.selrivio.sdk.SelriVioSDK
import com.selrivio.sdk.callback.ClientCallback
import com.selrivio.sdk.callback.CommonCallback
import com.selrivio.sdk.callback.LeaderboardCallback
import com.selrivio.sdk.client.LeaderboardClient
import com.selrivio.sdk.entity.AvatarData
import com.selrivio.sdk.entity.Client
import com.selrivio.sdk.entity.LeaderBoardData
import com.selrivio.sdk.entity.LoginRewardData
import com.selrivio.sdk.entity.PushNotification
import com.selrivio.sdk.entity.SDKTheme
import com.selrivio.sdk.utils.SDKUiUtils
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.dalnovia.selrivio.common.firebase.RemoteConfigHelper
import com.dalnovia.selrivio.model.Deeplink
import com.dalnovia.selrivio.view.activities.BaseGameActivity
import app.storage.UserDataPrefs
import app.util.AppMigration
import app.util.CrashReporter
import app.util.SharedPrefsHelper
import app.util.AppUtils
import ads.AdManager
import ads.appopen.AppOpenAdListener
import push.FirebasePushMessaging
import app.ads.manager.Settings
import analytics.Analytics
import app.game.GameUtil

/**
 * Registered as a LifecycleObserver on the process lifecycle, so onMoveToForeground fires when the
 * app as a whole comes to the foreground, not each time a single activity starts.
 */
class SelriVioApplication : Application(), LifecycleObserver {

    /**
     * The screen that overlays and app-open ads are shown on; while it is null, every ad path
     * below does nothing. It changes only through setActivity, so it keeps whatever value was last
     * passed, including null.
     */
    private var activity: BaseGameActivity? = null

    companion object {
        /**
         * Assigned as the first step of onCreate, before super.onCreate, so the SDK callbacks and
         * helpers that read it during startup find it set; reading it before onCreate runs throws
         * UninitializedPropertyAccessException.
         */
        lateinit var appContext: SelriVioApplication
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Runs while the base context is attached, which happens before onCreate.
        MultiDex.install(this)
    }

    /**
     * Screens call this to make themselves, or null, the target of overlay and ad calls; the most
     * recent call wins.
     */
    fun setActivity(activity: BaseGameActivity?) {
        this.activity = activity
    }

    override fun onCreate() {
        appContext = this
        super.onCreate()

        // disable darkmode
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)

        MultiDex.install(this);
        // Remote config is set up before SelriVioSDK because the SDK callback reads it through
        // showAdaptiveBannerAd.
        RemoteConfigHelper.initialize()

        // The SDK receives a client id string, the app-close ad unit, the callback object, the
        // application as its context, and Client.ALIGN_IT_2 to identify the game.
        SelriVioSDK.initSDK(
            "YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com",
            resources.getString(R.string.app_close_ad_unit_id),
            object : ClientCallback {
                override fun handleFirebasePushNotification(
                    title: String?,
                    body: String?
                ) {
                    // The push title and body are passed through unchanged, and either one may be
                    // null.
                    FirebasePushMessaging.handlePushMessage(
                        title, body
                    )
                }

                /**
                 * Return false for disabling ads integration of the game
                 */
                override fun canShowAds(): Boolean {
                    // Ads stay enabled until Settings records the remove-ads purchase; after that
                    // the SDK is told not to show them.
                    return !Settings.isRemoveAdsPurchased()
                }

                // Every variant index gets an empty title; gameVariantImage below gives the
                // variant's menu icon, as the online dashboard shows it.
                override fun gameVariantTitle(variantIndex: Int): String {
                    return ""
                }

                override fun gameVariantImage(variantIndex: Int): Int {
                    return if (variantIndex == 2) R.drawable.img_menu_12 else R.drawable.img_menu_9
                }

                override fun getAvatarById(avatarId: String): AvatarData? {
                    // Returns null when Settings has no avatar with this id.
                    return Settings.getAvatarData(avatarId)
                }

                override fun getAvatarList(
                    forLeaderBoard: Boolean
                ): MutableList<AvatarData> {
                    // Takes the avatar products that are active or already purchased and converts
                    // each one to the SDK's AvatarData.
                    val avatarList = Settings.getActiveOrPurchasedProducts(IAMProductType.AVATARS).map {
                        Settings.toAvatarData(it)
                    }.toMutableList()
                    // For the leaderboard, only purchased avatars with a non-empty oldIconImg are
                    // kept. For example, three avatars where one is not purchased and one has an
                    // empty oldIconImg leave a list of one. For any other use, the full list is
                    // returned.
                    return if (forLeaderBoard) {
                        val result = mutableListOf<AvatarData>();
                        avatarList.forEach { avatarData ->
                            if (avatarData.isPurchased &&
                                avatarData.oldIconImg.isNullOrEmpty().not()
                            ) {
                                result.add(avatarData)
                            }
                        }
                        result
                    } else {
                        avatarList
                    }
                }

                override fun handleBackPressInPurchaseFlow(v: View): Boolean {
                    // Only an IAMView consumes the back press, and it returns true so the SDK
                    // stops there; for any other view it returns false and leaves the press to the
                    // caller.
                    if (v is IAMView) {
                        v.onBackPressed()
                        return true
                    }
                    return false
                }

                override fun appShareText(): String {
                    return resources.getString(R.string.share_app)
                }

                override fun appVersion(): Int {
                    // A fixed integer reported to the SDK as the app version; it does not come
                    // from the build configuration.
                    return 84
                }

                override fun showAdaptiveBannerAd(): Boolean {
                    return RemoteConfigHelper.canShowAdaptiveBannerAd()
                }

                override fun debugMode(): Boolean {
                    return false
                }

                override fun parseDeeplink(
                    pushNotification: PushNotification,
                    bundle: Bundle
                ): TaskStackBuilder {
                    // The notification's path and id, together with the bundle, go to Deeplink
                    // with the application as context, and the resulting TaskStackBuilder is
                    // handed back to the SDK to launch.
                    return Deeplink.parseDeeplink(
                        appContext, pushNotification.path,
                        bundle, pushNotification.notificationId
                    )
                }

                override fun notificationIconId(path: String): Int {
                    // The large icon, and the small icon below, are chosen per notification path
                    // by Deeplink.
                    return Deeplink.notificationIconId(path)
                }

                override fun notificationSmallIconId(path: String): Int {
                    return Deeplink.notificationSmallIconId(path)
                }

                override fun logException(
                    tag: String,
                    e: Exception
                ) {
                    // Exceptions the SDK reports are recorded through CrashReporter under the
                    // given tag and are not rethrown.
                    CrashReporter.recordException(tag, e)
                }

                override fun onAvatarPurchaseClick(
                    avatarId: String,
                    activity: Activity,
                    rootView: ViewGroup,
                    callback: CommonCallback
                ) {
                    // Opens the inventory popup for the chosen avatar, tagged with the source
                    // "AvatarSelection". Only closing the popup calls back to the SDK; reward-ad
                    // and non-permanent-user events do nothing.
                    Settings.checkAndShowInventoryProductPopupView(
                        avatarId,
                        activity,
                        rootView,
                        object : IAMStoreViewCallback {
                            override fun iamClose() {
                                callback.call()
                            }

                            override fun iamLoadRewardAd() {

                            }

                            override fun notPermanentUser() {
                            }

                        }, "AvatarSelection"
                    )
                }

                override fun loginRewardData(): LoginRewardData? {
                    // getInstance can return null, and in that case, as when there is no login
                    // reward product, the SDK gets null.
                    val p = SelriVioIAMSDK.getInstance()?.userLoginRewardProduct()
                    return if (p != null)
                        // The reward amount is the base quantity plus the extra quantity; for
                        // example, quantity 50 and extraQuantity 10 give 60.
                        LoginRewardData(
                            IAMProductImageDrawable.drawableId(
                                p.imageDrawable
                            ),
                            (p.quantity + p.extraQuantity).toInt()
                        )
                    else
                        null
                }

                // Every sign-in ends with a leaderboard up-sync and down-sync, whatever the player
                // type.
                override fun onSignInSuccess(isNewUser: Boolean, loginSource: Int) {
                    // player types 1 and 2 are not linked to the in-app market
                    if (SelriVioSDK.getInstance().user.playerType != 2 &&
                        SelriVioSDK.getInstance().user.playerType != 1
                    ) {
                        // The email is sent to Analytics only when it is not empty.
                        if (SDKUiUtils.isNotEmpty(SelriVioSDK.getInstance().user.emailId)) {
                            Analytics.setUserEmail(SelriVioSDK.getInstance().user.emailId)
                        }
                        // The IAM SDK is told about the login with the SDK user's uid and the
                        // login source; the ?. call skips this when no IAM instance exists.
                        SelriVioIAMSDK.getInstance()?.onUserLoggedIn(
                            isNewUser,
                            SelriVioSDK.getInstance().user.uid, loginSource
                        )
                    }
                    // The fetch of the user's leaderboard data marks PREF_LEADERBOARD_FETCH_DONE,
                    // which the achievement sync (AppMigration.syncAchievements) waits for.
                    LeaderboardClient(appContext, object : LeaderboardCallback {
                        override fun onComplete(leaderBoardData: LeaderBoardData?) {
                            UserDataPrefs.putBoolean(appContext, "PREF_LEADERBOARD_FETCH_DONE", true)
                        }

                        override fun onFailure() {}
                    }).checkForLeaderboardUpSyncDownSync()
                }

                override fun onSignOut() {
                    // Sign-out work is handed to GameUtil.logout with the application context.
                    GameUtil.logout(appContext)
                }

                override fun sdkTheme(): SDKTheme? {
                    // Maps each SDK screen element to the game's drawables and colours. A new
                    // theme object is built on every call, and the typeface is loaded through
                    // AppUtils from appContext.
                    return SDKTheme.Builder()
                        // screen
                        .screenBG(R.drawable.bg_screen_primary)
                        .iconBGColor(R.color.colorContent)
                        // tabs
                        .tabSelectedBG(R.drawable.bg_switch_button_selected)
                        .tabDisabledBG(R.drawable.bg_switch_button_disabled)
                        .tabSelectedTextColor(R.color.colorContent)
                        .tabDisabledTextColor(com.selrivio.sdk.R.color.light_black)
                        // avatar
                        .avatarBG(R.drawable.bg_rect_corner_large)
                        .avatarNameTextColor(R.color.colorPrimary)
                        .avatarPriceImg(R.drawable.ic_gem)
                        .avatarPriceBG(R.drawable.bg_button_primary)
                        .avatarPriceTextColor(R.color.colorButtonText)
                        .avatarSelected(R.drawable.ic_purchased)
                        .avatarPurchasedBG(R.drawable.rounded_bg_purchased)
                        .avatarPurchasedTextColor(R.color.colorButtonText)
                        .avatarPurchasedText(resources.getString(R.string.purchased))
                        // toolbar
                        .toolbarTitlePrimaryColor(R.color.colorPrimary)
                        .toolbarTitleSecondaryColor(R.color.colorPrimary)
                        .toolbarBG(R.drawable.bg_toolbar_xlarge)
                        .toolbarBGSmall(R.drawable.bg_toolbar_xlarge)
                        // list item
                        .listContainerBG(R.drawable.bg_container_corner_xlarge)
                        .listContainerNoteTextColor(R.color.colorPrimary)
                        .containerListItemBG(R.drawable.bg_rect_corner_large)
                        .containerListItemPrimaryTextColor(R.color.colorPrimary)
                        .containerListItemSecondaryTextColor(R.color.colorPrimary)
                        .containerListItemPrimaryBtnBG(R.drawable.bg_button_primary)
                        .containerListItemPrimaryBtnTextColor(R.color.colorButtonText)
                        .containerListItemSecondaryBtnBG(R.drawable.bg_button_secondary)
                        .containerListItemSecondaryBtnTextColor(R.color.colorButtonText)
                        // grid item
                        .gridItemBG(R.drawable.bg_popup_primary)
                        .gridItemFG(R.drawable.bg_popup_secondary)
                        .gridItemClose(R.drawable.ic_close_primary)
                        .gridItemTextColor(R.color.colorPrimary)
                        .gridItemBtnBG(R.drawable.bg_button_primary)
                        .gridItemBtnTextColor(R.color.colorButtonText)
                        // waitingroom
                        .waitingRoomPrimaryCardBG(
                            R.drawable.bg_container_corner_large
                        )
                        .waitingRoomPrimaryCardTextColor(R.color.colorPrimary)
                        .waitingRoomPrimaryCardSecondaryTextColor(R.color.colorPrimary)
                        .waitingRoomShareCardBG(
                            R.drawable.bg_transparent_corner_large
                        )
                        .waitingRoomShareCardTextColor(R.color.colorPrimary)
                        .waitingRoomWhatsAppShare(com.selrivio.sdk.R.drawable.whatsapp)
                        .waitingRoomOtherShare(R.drawable.ic_more_primary)
                        .waitingRoomCircleVSBG(R.drawable.circle_fill_primary)
                        .waitingRoomCircleVSTextColor(R.color.colorPrimary)
                        // leaderboard
                        .leaderBoardFirstRankBG(
                            R.drawable.bg_button_green_gradiant
                        )
                        .leaderBoardFirstRankPrimaryTextColor(R.color.colorSecondary)
                        .leaderBoardFirstRankSecondaryTextColor(R.color.colorSecondary)
                        .leaderBoardSecondRankBG(
                            R.drawable.bg_button_blue_gradiant
                        )
                        .leaderBoardSecondRankPrimaryTextColor(R.color.colorPrimaryLight)
                        .leaderBoardSecondRankSecondaryTextColor(R.color.colorPrimaryLight)
                        .leaderBoardThirdRankBG(
                            R.drawable.bg_button_red_gradiant
                        )
                        .leaderBoardThirdRankPrimaryTextColor(R.color.colorAccent)
                        .leaderBoardThirdRankSecondaryTextColor(R.color.colorAccent)
                        // popup
                        .popupBG(R.drawable.bg_popup_primary)
                        .popupFG(R.drawable.bg_popup_secondary)
                        .popupPrimaryTextColor(R.color.colorPrimary)
                        .popupHighlightTextColor(R.color.colorPrimary)
                        .popupInputBG(R.drawable.bg_container_corner_large)
                        .popupInputTextColor(R.color.colorPrimary)
                        .popupInputHintColor(R.color.colorTextHint)
                        .popupInputCursorDrawable(R.drawable.cursor_primary)
                        .popupBtnBG(R.drawable.bg_button_primary)
                        .popupBtnTextColor(R.color.colorButtonText)
                        .btnClose(R.drawable.ic_close)
                        // global
                        .fontTypeface(AppUtils.createBoldTypeface(appContext))
                        .primaryTextColor(R.color.colorPrimary)
                        .primaryButtonBG(R.drawable.bg_button_primary)
                        .disabledButtonBG(R.drawable.bg_button_secondary)
                        .disabledButtonTextColor(R.color.colorButtonText)
                        .primaryButtonTextColor(R.color.colorButtonText)
                        .primaryLoaderColor(R.color.colorPrimary)
                        // bottom sheet
                        .bottomSheetBG(R.drawable.bg_container_top_corner_large)
                        .bottomSheetPrimaryColor(R.color.colorPrimary)
                        .bottomSheetPrimaryButtonBG(R.drawable.bg_button_primary)
                        .bottomSheetInputBG(R.drawable.bg_rect_corner_large)
                        .bottomSheetInputTextColor(R.color.colorPrimary)
                        .bottomSheetInputHintColor(R.color.colorSecondaryDark)
                        .bottomSheetInputCursorDrawable(R.drawable.cursor_primary)
                        .bottomSheetSecondaryButtonBG(R.drawable.bg_button_secondary)
                        .bottomSheetPrimaryButtonTextColor(R.color.colorButtonText)
                        .bottomSheetSecondaryButtonTextColor(R.color.colorButtonText)
                        .build()
                }

            }, appContext, Client.ALIGN_IT_2
        )

        // The user is read only after initSDK has run. When a user exists, its uid is attached to
        // Crashlytics reports.
        val user = SelriVioSDK.getInstance().user
        user?.let {
            FirebaseCrashlytics.getInstance().setUserId(it.uid)
        }
        // The IAM SDK gets the uid only for permanent users and null otherwise, along with the
        // SDK's device id and the app-open ad unit.
        SelriVioIAMSDK.initSDK(this,
            IAMClient.ALIGN_IT_TWO,
            Settings.createClientCallback(),
            if (SelriVioSDK.getInstance().isPermanentUser) user.uid else null,
            SelriVioSDK.getInstance().deviceId(),
            resources.getString(R.string.selrivio_app_open_ad)
        )
        // The market's default products (an encrypted seed), then the remote product list
        Settings.insertDefaultProducts(this)
        // Connects AdManager's app-open ad events to the current screen's overlay. A loaded ad is
        // shown only while the overlay is visible, a shown ad schedules another check, and a
        // dismissed ad hides the overlay.
        AdManager.setAppOpenListener(object : AppOpenAdListener {
            override fun onAdLoaded() {
                // A newly loaded ad is shown only when a screen is registered and its overlay is
                // already up, which onMoveToForeground raises. So an ad that finishes loading
                // after the app returns to the foreground can still appear.
                if (
                    activity != null && activity?.isOverlayVisible() == true
                ) {
                    AdManager.showAppOpenAd(this@SelriVioApplication.activity!!)
                }
            }

            override fun onAdShowed() {
                // Five seconds after an ad shows, the overlay view runs showAppOpenAdIfReady,
                // which calls showAppOpenAd again if the overlay is still visible. When there is
                // no activity or no overlay view, nothing is scheduled.
                activity?.getOverlayView()?.postDelayed({
                    showAppOpenAdIfReady(this@SelriVioApplication)
                }, 5000L)
            }

            override fun onAdDismissed() {
                // Dismissing the ad removes the overlay; this does nothing when no screen is
                // registered.
                activity?.hideOverlay()
            }

        })

        // Stored data of an older version (level unlocks, reward points) is upgraded once; a new
        // install gets its first level open this way.
        AppMigration.runUpgrades(this)
        // First-open and play-day tracking run on every process start, after both SDKs are set up.
        SharedPrefsHelper.trackFirstOpen(applicationContext)
        SharedPrefsHelper.updatePlayDays(applicationContext)

        // Through ProcessLifecycleOwner, ON_START arrives at launch and each time the app returns
        // from the background. Because this is registered last, foreground handling never runs
        // before both SDKs and the ad listener exist.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this);
    }

    /**
     * On each foreground event, if the registered screen allows invitations, the overlay is raised
     * and an ad show is requested. Because the overlay is then visible, onAdLoaded can show an ad
     * that arrives later.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onMoveToForeground() {
        if (
            activity != null && activity?.isInvitationsAllowed() == true
        ) {
            activity?.showOverlay()
            AdManager.showAppOpenAd(activity!!)
        }
    }

    /**
     * Takes the application as a parameter and reads its activity when it runs, so the delayed
     * check uses whichever screen is registered at that time, not the one that scheduled it.
     */
    private fun showAppOpenAdIfReady(app: SelriVioApplication) {
        if (app.activity != null && app.activity?.isOverlayVisible() == true) {
            AdManager.showAppOpenAd(app.activity!!)
        }
    }

}
