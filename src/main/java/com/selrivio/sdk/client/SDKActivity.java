/*
 * Provides an abstract base activity that gates access behind sign-in and keeps the screen in
 * immersive mode. Subclasses call canProceed, which checks connectivity and then either lets them
 * continue or replaces the fl_root container with a sign-in popup offering Google, Facebook and
 * guest options. A sign-in path that starts a new login first puts a touch-swallowing loader into
 * that same container, hands the credentials to SignInHelper, and ends in the abstract
 * onSignInSuccess or in onSignInFailure, which sets result 102 and finishes. Google results return
 * through onActivityResult under request code 9006, and Facebook results are routed there through
 * the shared CallbackManager. Lifecycle callbacks are forwarded to the ad manager created in
 * onCreate.
 */
package com.selrivio.sdk.client;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.selrivio.sdk.SelriVioSDK;
import com.selrivio.sdk.SDKResources;
import com.selrivio.sdk.ads.SDKAdManager;
import com.selrivio.sdk.callback.CommonCallback;
import com.selrivio.sdk.client.signin.FBSignInHelper;
import com.selrivio.sdk.client.signin.SignInHelper;
import com.selrivio.sdk.entity.LoginRewardData;
import com.selrivio.sdk.entity.SDKTheme;
import com.selrivio.sdk.firebase.SDKAnalyticsCommon;
import com.selrivio.sdk.firebase.remotecofnig.SDKRemoteConfigHelper;
import com.selrivio.sdk.utils.GameServiceUtils;
import com.selrivio.sdk.utils.SDKLoggingHelper;
import com.selrivio.sdk.utils.SDKNetworkHelper;
import com.selrivio.sdk.utils.SDKUiUtils;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;

import java.util.Arrays;

public abstract class SDKActivity extends AppCompatActivity {

    /**
     * Makes the first focus gain always hide the system bars, even before isHiding has been set.
     */
    private boolean isFirstTime = true;
    /**
     * Created only when the popup is shown while no Facebook session exists, so it stays null in
     * every other case; onActivityResult forwards results to it only when it is set.
     */
    public CallbackManager mFBCallbackManager;
    /**
     * True while a delayed re-hide of the system bars is waiting to run; it stops extra runnables
     * from being posted and is cleared again by hideSystemUI.
     */
    private boolean isHiding;
    /**
     * Built in onCreate and sent the pause, resume and destroy lifecycle events; each forward
     * checks for null in case a callback arrives before creation.
     */
    public SDKAdManager adManager;
    /**
     * Supplies the colours, drawables and typeface for the loader and popup, so loader and popup
     * code depends on onCreate having run first.
     */
    protected SDKTheme theme;

    /**
     * Starts a guest sign-in. If GameServiceUtils already reports any login, it reports success at
     * once, with no loader and no network call.
     */
    private void guestLogin() {
        if (GameServiceUtils.isLoggedIn(this)) {
            onSignInSuccess();
            return;
        }
        // rootView clears the container, so the loader replaces whatever popup was on screen.
        final ViewGroup rootView = rootView();
        View loader = getLayoutInflater().inflate(SDKResources.layout.signin_loader_view, rootView, false);
        ProgressBar pbLoading = loader.findViewById(SDKResources.id.pb_loading);
        // Tints the indeterminate spinner with the theme's loader colour; SRC_IN keeps the
        // drawable's shape and swaps in only the colour.
        pbLoading.getIndeterminateDrawable().setColorFilter(getResources().getColor(theme.getPrimaryLoaderColor()), PorterDuff.Mode.SRC_IN);
        // The empty listener makes the loader consume taps, so they never reach the views beneath
        // it while sign-in is running.
        loader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Do nothing.
            }
        });
        rootView.addView(loader);
        // isNewUser is ignored here, so new and returning guests both end in the same
        // onSignInSuccess.
        SignInHelper.guestLogin(SDKActivity.this, new SignInHelper.SignInCallback() {
            @Override
            public void onSignInFailure() {
                SDKActivity.this.onSignInFailure();
            }

            @Override
            public void onSignInSuccess(boolean isNewUser) {
                SDKActivity.this.onSignInSuccess();
            }
        });
    }

    /**
     * Hides the navigation bar in sticky immersive mode, where a swipe shows the bars for a moment
     * and they then hide again by themselves.
     */
    private void hideSystemUI() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // Hide nav bar
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY); // Sticky immersive mode
        // Clearing the flag lets the visibility listener or the next focus gain schedule another
        // hide.
        isHiding = false;
    }


    /**
     * Called after any successful sign-in, whether Google, Facebook or guest. The subclass decides
     * what comes next.
     */
    public abstract void onSignInSuccess();

    /**
     * Shared failure path: sets result code 102 for the caller and closes the activity.
     */
    private void onSignInFailure() {
        setResult(102);
        finish();
    }

    /**
     * Returns true only when the device is online and the user has a permanent login. Example: an
     * online user signed in only as a guest gets the popup, with no guest button, and false. An
     * offline user gets false and the activity finishes through validate.
     */
    protected boolean canProceed() {
        boolean proceed = validate();
        if (proceed && !GameServiceUtils.isPermanentLoggedIn(this)) {
            // false hides the guest option, since guest access alone is not enough to proceed.
            showSignInOptionPopup(false);
            proceed = false;
        }
        return proceed;
    }

    /**
     * Handles the Google account picker result first, then passes every request code on to the
     * Facebook callback manager, because the Facebook LoginButton also returns through this
     * callback.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 9006 must match the request code used in signIn.
        if (requestCode == 9006) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            if (task.isSuccessful()) {
                GoogleSignInAccount account = task.getResult();
                if (account != null) {
                    // Swaps the Google account for a Firebase sign-in. The outcome is routed into
                    // this activity's own success and failure methods.
                    SignInHelper.firebaseAuthWithGoogle(account, this, new SignInHelper.SignInCallback() {
                        @Override
                        public void onSignInFailure() {
                            SDKActivity.this.onSignInFailure();
                        }

                        @Override
                        public void onSignInSuccess(boolean isNewUser) {
                            SDKActivity.this.onSignInSuccess();
                        }
                    });
                }
            } else {
                // The class's simple name serves as the tag for the logged exception.
                String error = SDKActivity.class.getSimpleName();
                SDKLoggingHelper.logException(error, task.getException());
                SDKAnalyticsCommon.sendCustomEvent(SDKActivity.this, "SigninFailed", "Login", "getSignedInAccountFromIntent", "getSignedInAccountFromIntentGO_Failed");
                onSignInFailure();
            }
        }
        // Null unless the Facebook-not-logged-in branch of the popup has run.
        if (mFBCallbackManager != null)
            mFBCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Sets the orientation and disables the entry transition before super.onCreate, then creates
     * the ad manager and loads the theme. It also installs a listener that brings the system bars
     * back to hidden after they appear.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Only landscape is forced; any other client value leaves the manifest or default
        // orientation unchanged.
        if (SelriVioSDK.getInstance().getClient().screenOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // Passing 0, 0 turns off the enter and exit animations for this activity.
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);
        adManager = new SDKAdManager(this);
        theme = SelriVioSDK.getInstance().getClientCallback().sdkTheme();
        final View decorView = getWindow().getDecorView();
        decorView.setOnSystemUiVisibilityChangeListener(
                new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // Acts when the reported visibility lacks the fullscreen flag. At most one
                        // re-hide is pending at a time because isHiding is set before posting.
                        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                            if (!isHiding) {
                                isHiding = true;
                                // Waits 3000 ms so the user can briefly use the bars that were
                                // revealed before they hide again.
                                decorView.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideSystemUI();
                                    }
                                }, 3000);
                            }
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adManager != null) {
            adManager.onDestroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adManager != null) {
            adManager.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adManager != null) {
            adManager.onResume();
        }
    }

    /**
     * On regaining focus, hides the bars on the first call and whenever no delayed hide is
     * pending, so a dialog or app switch does not leave them showing.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            if (isFirstTime || !isHiding) {
                isFirstTime = false;
                hideSystemUI();
            }
        }
    }

    /**
     * Returns the fl_root container after removing all its children, so each caller's view
     * replaces the previous one. The subclass must set a content view that contains a FrameLayout
     * with this id before any sign-in UI is shown, or removeAllViews throws.
     */
    protected ViewGroup rootView() {
        ViewGroup root = (FrameLayout) findViewById(SDKResources.id.fl_root);
        root.removeAllViews();
        return root;
    }

    /**
     * Shows the popup with the close button visible.
     */
    protected void showSignInOptionPopup(Boolean canGuestLogin) {
        showSignInOptionPopup(canGuestLogin, false);
    }


    /**
     * Shows the loader, then launches the Google sign-in intent. The result arrives in
     * onActivityResult under the same request code.
     */
    protected void signIn() {
        ViewGroup root = rootView();
        View loader = getLayoutInflater().inflate(SDKResources.layout.signin_loader_view, root, false);
        ProgressBar pbLoading = loader.findViewById(SDKResources.id.pb_loading);
        pbLoading.getIndeterminateDrawable().setColorFilter(getResources().getColor(theme.getPrimaryLoaderColor()), PorterDuff.Mode.SRC_IN);
        loader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Do nothing.
            }
        });
        root.addView(loader);
        Intent signInIntent = GameServiceUtils.googleApiClient(this).getSignInIntent();
        startActivityForResult(signInIntent, 9006);
    }

    /**
     * Logs Play Services availability, then checks the network. When offline it shows a toast,
     * finishes the activity and returns false.
     */
    protected boolean validate() {
        boolean proceed = true;
        GameServiceUtils.logGooglePlayServicesAvailable(this);
        if (!SDKNetworkHelper.isConnected(this)) {
            Toast.makeText(this, getResources().getString(SDKResources.string.no_internet_message), Toast.LENGTH_LONG).show();
            proceed = false;
            finish();
        }
        return proceed;
    }

    /**
     * Clears the root container and builds the sign-in popup. Which options appear depends on
     * canGuestLogin, the remote guest flag and the client's Facebook setting. Both Boolean
     * arguments are unboxed, so null would throw.
     */
    protected void showSignInOptionPopup(Boolean canGuestLogin, Boolean hideClose) {
        ViewGroup root = rootView();
        View view = getLayoutInflater().inflate(SDKResources.layout.guest_login_option_popup, root,
                false);
        // The guest button and its "vs" divider show only when the caller allows guests and remote
        // config enables them; GONE removes their space entirely.
        if (canGuestLogin && SDKRemoteConfigHelper.guestLoginEnabled()) {
            view.findViewById(SDKResources.id.btnGuestLogin).setVisibility(View.VISIBLE);
            view.findViewById(SDKResources.id.vs_bg).setVisibility(View.VISIBLE);
            view.findViewById(SDKResources.id.tv_vs).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(SDKResources.id.btnGuestLogin).setVisibility(View.GONE);
            view.findViewById(SDKResources.id.vs_bg).setVisibility(View.GONE);
            view.findViewById(SDKResources.id.tv_vs).setVisibility(View.GONE);
        }
        // With Facebook disabled, every Facebook-only view is removed and the hint text asks for
        // Google only.
        if (!SelriVioSDK.getInstance().getClient().isFBLoginEnabled()) {
            view.findViewById(SDKResources.id.btnFBLogin).setVisibility(View.GONE);
            view.findViewById(SDKResources.id.ivUndoPointsFB).setVisibility(View.GONE);
            view.findViewById(SDKResources.id.diamondHintFB).setVisibility(View.GONE);
            view.findViewById(SDKResources.id.ivChangeDeviceFB).setVisibility(View.GONE);
            view.findViewById(SDKResources.id.changeDeviceHintFB).setVisibility(View.GONE);
            view.findViewById(SDKResources.id.fbBottomSpace).setVisibility(View.GONE);
            ((TextView) view.findViewById(SDKResources.id.loginHint)).setText(getString(SDKResources.string.login_with_google_to_continue));
        } else {
            view.findViewById(SDKResources.id.btnFBLogin).setVisibility(View.VISIBLE);
            view.findViewById(SDKResources.id.ivUndoPointsFB).setVisibility(View.VISIBLE);
            view.findViewById(SDKResources.id.diamondHintFB).setVisibility(View.VISIBLE);
            view.findViewById(SDKResources.id.ivChangeDeviceFB).setVisibility(View.VISIBLE);
            view.findViewById(SDKResources.id.changeDeviceHintFB).setVisibility(View.VISIBLE);
            view.findViewById(SDKResources.id.fbBottomSpace).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(SDKResources.id.loginHint)).setText(getString(SDKResources.string.login_with_google_fb_to_continue));
        }
        // Consumes taps on the popup backdrop so they do not fall through to anything beneath it.
        view.setOnClickListener(v -> {
            // Do nothing.
        });
        view.findViewById(SDKResources.id.btnGoogleLogin).setOnClickListener((View v) -> {
            SDKAnalyticsCommon.sendCustomEvent(SDKActivity.this, "LoginWithGoogleClickedPopup", "Login", "LoginWithGoogleClickedPopup", "LoginWithGoogleClickedPopup");
            // Checks the network again at click time, since connectivity may have changed after
            // the popup was shown.
            if (!SDKNetworkHelper.isConnected(SDKActivity.this)) {
                Toast.makeText(SDKActivity.this, getResources().getString(SDKResources.string.no_internet_message), Toast.LENGTH_LONG).show();
            } else {
                SDKActivity.this.signIn();
            }
        });

        // With an existing Facebook session, the button reuses the stored access token directly
        // instead of opening the Facebook login flow.
        if (FBSignInHelper.isFBLoggedIn()) {
            view.findViewById(SDKResources.id.btnFBLogin).setOnClickListener((View v) -> {
                if (!SDKNetworkHelper.isConnected(SDKActivity.this)) {
                    Toast.makeText(SDKActivity.this, getResources().getString(SDKResources.string.no_internet_message), Toast.LENGTH_LONG).show();
                } else {
                    SDKAnalyticsCommon.sendCustomEvent(SDKActivity.this, "LoginWithFBClickedPopup", "Login", "LoginWithFBClickedPopup", "LoginWithFBClickedPopup");
                    // Clearing the root here also removes the popup, so the loader takes its
                    // place.
                    final ViewGroup root2 = rootView();
                    View loader = getLayoutInflater().inflate(SDKResources.layout.signin_loader_view, root2, false);
                    ProgressBar pbLoading = loader.findViewById(SDKResources.id.pb_loading);
                    pbLoading.getIndeterminateDrawable().setColorFilter(getResources().getColor(theme.getPrimaryLoaderColor()), PorterDuff.Mode.SRC_IN);
                    loader.setOnClickListener(view1 -> {
                        // Do nothing.
                    });
                    root2.addView(loader);
                    // The trailing true is passed through to SignInHelper as given; the result
                    // goes to the same success and failure handlers as the other paths.
                    SignInHelper.firebaseAuthWithFB(FBSignInHelper.fbAccessToken(), SDKActivity.this, new SignInHelper.SignInCallback() {
                        @Override
                        public void onSignInFailure() {
                            SDKActivity.this.onSignInFailure();
                        }

                        @Override
                        public void onSignInSuccess(boolean isNewUser) {
                            SDKActivity.this.onSignInSuccess();
                        }
                    }, true);
                }
            });
        } else {
            // Shows the loader; the actual login is driven by the LoginButton callback below.
            view.findViewById(SDKResources.id.btnFBLogin).setOnClickListener((View v) -> {
                if (!SDKNetworkHelper.isConnected(SDKActivity.this)) {
                    Toast.makeText(SDKActivity.this, getResources().getString(SDKResources.string.no_internet_message), Toast.LENGTH_LONG).show();
                } else {
                    SDKAnalyticsCommon.sendCustomEvent(SDKActivity.this, "LoginWithFBClickedPopup", "Login", "LoginWithFBClickedPopup", "LoginWithFBClickedPopup");
                    final ViewGroup root2 = rootView();
                    View loader = getLayoutInflater().inflate(SDKResources.layout.signin_loader_view, root2, false);
                    ProgressBar pbLoading = loader.findViewById(SDKResources.id.pb_loading);
                    pbLoading.getIndeterminateDrawable().setColorFilter(getResources().getColor(theme.getPrimaryLoaderColor()), PorterDuff.Mode.SRC_IN);
                    loader.setOnClickListener(view1 -> {
                        // Do nothing.
                    });
                    root2.addView(loader);
                }

            });

            ((LoginButton) view.findViewById(SDKResources.id.btnFBLogin)).setReadPermissions(Arrays.asList("email", "public_profile", "user_friends"));
            // A new CallbackManager replaces any earlier one each time the popup is rebuilt in
            // this branch. onActivityResult needs it to deliver the login result to the callback
            // registered below.
            mFBCallbackManager = CallbackManager.Factory.create();

            ((LoginButton) view.findViewById(SDKResources.id.btnFBLogin)).registerCallback(mFBCallbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onCancel() {
                    // A cancelled Facebook login is logged as an exception and treated as a
                    // failure, so the activity finishes with result 102.
                    SelriVioSDK.getInstance().getClientCallback().logException(SDKActivity.class.getSimpleName(), new Exception("Facebook Login cancelled"));
                    SDKAnalyticsCommon.sendCustomEvent(SDKActivity.this, "SigninFailed", "Login", "FacebookCallbackCancel", "FacebookCallbackCancel");
                    onSignInFailure();
                }

                @Override
                public void onError(FacebookException error) {
                    SDKAnalyticsCommon.sendCustomEvent(SDKActivity.this, "SigninFailed", "Login", "FacebookCallbackError", "FacebookCallbackError");
                    SelriVioSDK.getInstance().getClientCallback().logException(SDKActivity.class.getSimpleName(), error);
                    Toast.makeText(SDKActivity.this, getResources().getString(SDKResources.string.sdk_login_failed), Toast.LENGTH_SHORT).show();
                    onSignInFailure();
                }

                @Override
                public void onSuccess(LoginResult loginResult) {
                    // Successful Facebook login hands its token to Firebase in the same way as the
                    // existing-session branch.
                    SignInHelper.firebaseAuthWithFB(loginResult.getAccessToken(), SDKActivity.this, new SignInHelper.SignInCallback() {
                        @Override
                        public void onSignInFailure() {
                            SDKActivity.this.onSignInFailure();
                        }

                        @Override
                        public void onSignInSuccess(boolean isNewUser) {
                            SDKActivity.this.onSignInSuccess();
                        }
                    }, true);
                }
            });
        }
        // The event's label values repeat the Google popup's names; only its first two arguments
        // identify it as the guest action.
        view.findViewById(SDKResources.id.btnGuestLogin).setOnClickListener((view1) -> {
            SDKAnalyticsCommon.sendCustomEvent(SDKActivity.this, "PlayAsGuestClickedPopup", "GuestLogin", "LoginWithGoogleClickedPopup", "LoginWithGoogleClickedPopup");
            if (!SDKNetworkHelper.isConnected(SDKActivity.this)) {
                Toast.makeText(SDKActivity.this, getResources().getString(SDKResources.string.no_internet_message), Toast.LENGTH_LONG).show();
            } else {
                SDKActivity.this.guestLogin();
            }
        });

        // INVISIBLE hides the close icon but keeps its layout space, so the popup's layout does
        // not shift.
        if (hideClose) {
            view.findViewById(SDKResources.id.ivGuestLoginClose).setVisibility(View.INVISIBLE);
        } else {
            view.findViewById(SDKResources.id.ivGuestLoginClose).setVisibility(View.VISIBLE);
            view.findViewById(SDKResources.id.ivGuestLoginClose).setOnClickListener(v -> {
                // Animates the popup away first, and only afterwards sets result 102, logs the
                // close and finishes.
                SDKUiUtils.hidePopupView((ViewGroup) view, view.findViewById(SDKResources.id.clGuestLoginPopupRoot), new CommonCallback() {
                    @Override
                    public void call() {
                        setResult(102);
                        SDKAnalyticsCommon.sendCustomEvent(SDKActivity.this, "GuestLoginPopupClosed", "GuestLogin", "GuestLoginPopupClosed", "GuestLoginPopupClosed");
                        finish();
                    }
                });
            });
        }
        // Theme drawables and colours are applied after the visibility choices; they run whatever
        // options are shown, including on views set to GONE.
        view.findViewById(SDKResources.id.clGuestLogin).setBackground(getResources().getDrawable(theme.getPopupBG()));
        view.findViewById(SDKResources.id.bgGuestLoginView).setBackground(getResources().getDrawable(theme.getPopupFG()));
        view.findViewById(SDKResources.id.btnGuestLogin).setBackground(getResources().getDrawable(theme.getPopupBtnBG()));
        ((TextView) view.findViewById(SDKResources.id.btnGuestLogin)).setTextColor(getResources().getColor(theme.getPopupBtnTextColor()));
        ((TextView) view.findViewById(SDKResources.id.diamondHint)).setTextColor(getResources().getColor(theme.getPopupPrimaryTextColor()));
        ((TextView) view.findViewById(SDKResources.id.changeDeviceHint)).setTextColor(getResources().getColor(theme.getPopupPrimaryTextColor()));
        ((TextView) view.findViewById(SDKResources.id.loginHint)).setTextColor(getResources().getColor(theme.getPopupHighlightTextColor()));
        ((TextView) view.findViewById(SDKResources.id.diamondHint)).setTypeface(theme.getFontTypeface());
        ((TextView) view.findViewById(SDKResources.id.changeDeviceHint)).setTypeface(theme.getFontTypeface());
        ((TextView) view.findViewById(SDKResources.id.diamondHintFB)).setTextColor(getResources().getColor(theme.getPopupPrimaryTextColor()));
        ((TextView) view.findViewById(SDKResources.id.changeDeviceHintFB)).setTextColor(getResources().getColor(theme.getPopupPrimaryTextColor()));
        ((TextView) view.findViewById(SDKResources.id.diamondHintFB)).setTypeface(theme.getFontTypeface());
        ((TextView) view.findViewById(SDKResources.id.tv_vs)).setTypeface(theme.getFontTypeface());
        ((TextView) view.findViewById(SDKResources.id.changeDeviceHintFB)).setTypeface(theme.getFontTypeface());
        ((ImageView) view.findViewById(SDKResources.id.ivGuestLoginClose)).setImageDrawable(getResources().getDrawable(theme.getBtnClose()));
        // Reward data controls the "+N" hint, e.g. a reward count of 50 shows "+50" beside the
        // reward image.
        LoginRewardData loginRewardData = SelriVioSDK.getInstance().getClientCallback().loginRewardData();
        if (loginRewardData != null) {
            ((TextView) view.findViewById(SDKResources.id.diamondHint)).setText("+" + String.valueOf(loginRewardData.getRewardCount()));
            ((ImageView) view.findViewById(SDKResources.id.ivUndoPoints)).setImageDrawable(getResources().getDrawable(loginRewardData.getImg()));
            view.findViewById(SDKResources.id.ivUndoPoints).setVisibility(View.VISIBLE);
            view.findViewById(SDKResources.id.diamondHint).setVisibility(View.VISIBLE);
            // Facebook reward views are filled only when Facebook is enabled; otherwise they keep
            // the GONE state set earlier.
            if (SelriVioSDK.getInstance().getClient().isFBLoginEnabled()) {
                ((TextView) view.findViewById(SDKResources.id.diamondHintFB)).setText("+" + String.valueOf(loginRewardData.getRewardCount()));
                ((ImageView) view.findViewById(SDKResources.id.ivUndoPointsFB)).setImageDrawable(getResources().getDrawable(loginRewardData.getImg()));
                view.findViewById(SDKResources.id.ivUndoPointsFB).setVisibility(View.VISIBLE);
                view.findViewById(SDKResources.id.diamondHintFB).setVisibility(View.VISIBLE);
            }
        } else {
            // With no reward, all reward views become INVISIBLE rather than GONE, keeping their
            // space in the layout.
            view.findViewById(SDKResources.id.ivUndoPoints).setVisibility(View.INVISIBLE);
            view.findViewById(SDKResources.id.diamondHint).setVisibility(View.INVISIBLE);
            view.findViewById(SDKResources.id.ivUndoPointsFB).setVisibility(View.INVISIBLE);
            view.findViewById(SDKResources.id.diamondHintFB).setVisibility(View.INVISIBLE);
        }
        view.findViewById(SDKResources.id.vs_bg).setBackground(getResources().getDrawable(theme.getWaitingRoomCircleVSBG()));
        ((TextView) view.findViewById(SDKResources.id.tv_vs)).setTextColor(getResources().getColor(theme.getWaitingRoomCircleVSTextColor()));
        // The popup is added only after it is fully set up, and the show animation starts once it
        // is in the container.
        root.addView(view);
        SDKUiUtils.animatePopupShow(view.findViewById(SDKResources.id.clGuestLoginPopupRoot));
    }
}
