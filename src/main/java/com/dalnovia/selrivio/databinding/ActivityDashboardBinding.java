package com.dalnovia.selrivio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import com.dalnovia.selrivio.R;
import com.skyfishjy.library.RippleBackground;

/** View binding of layout/activity_dashboard.xml. */
public final class ActivityDashboardBinding implements ViewBinding {
    private final FrameLayout rootView;
    public final FrameLayout popupView;
    public final RippleBackground loadingAnimation;
    public final TextView singlePlayer;
    public final TextView multiPlayer;
    public final TextView playOnline;
    public final TextView playBluetooth;
    public final TextView tvRate;
    public final TextView moreGames;
    public final TextView tvUser;
    public final LinearLayout singlePlayerButton;
    public final LinearLayout newOnlineButton;
    public final LinearLayout multiPlayerButton;
    public final LinearLayout bluetoothButton;
    public final LinearLayout rateDialogButton;
    public final LinearLayout moreGamesButton;
    public final LinearLayout iamViewButton;
    public final TextView rateButton;
    public final TextView howToPlayButton;
    public final TextView shareButton;
    public final TextView settingsButton;
    public final TextView removeAdsButton;
    public final LinearLayout loginButton;
    public final TextView savedGamesButton;
    public final ImageView countryBadge;
    public final View exitOverlay;
    public final FrameLayout bannerAdContainer;
    public final TextView gemsCountText;
    public final ImageView userAvatar;
    public final AppopenLoaderBinding appopenLoader;

    private ActivityDashboardBinding(FrameLayout rootView, FrameLayout popupView, RippleBackground loadingAnimation, TextView singlePlayer, TextView multiPlayer, TextView playOnline, TextView playBluetooth, TextView tvRate, TextView moreGames, TextView tvUser, LinearLayout singlePlayerButton, LinearLayout newOnlineButton, LinearLayout multiPlayerButton, LinearLayout bluetoothButton, LinearLayout rateDialogButton, LinearLayout moreGamesButton, LinearLayout iamViewButton, TextView rateButton, TextView howToPlayButton, TextView shareButton, TextView settingsButton, TextView removeAdsButton, LinearLayout loginButton, TextView savedGamesButton, ImageView countryBadge, View exitOverlay, FrameLayout bannerAdContainer, TextView gemsCountText, ImageView userAvatar, AppopenLoaderBinding appopenLoader) {
        this.rootView = rootView;
        this.popupView = popupView;
        this.loadingAnimation = loadingAnimation;
        this.singlePlayer = singlePlayer;
        this.multiPlayer = multiPlayer;
        this.playOnline = playOnline;
        this.playBluetooth = playBluetooth;
        this.tvRate = tvRate;
        this.moreGames = moreGames;
        this.tvUser = tvUser;
        this.singlePlayerButton = singlePlayerButton;
        this.newOnlineButton = newOnlineButton;
        this.multiPlayerButton = multiPlayerButton;
        this.bluetoothButton = bluetoothButton;
        this.rateDialogButton = rateDialogButton;
        this.moreGamesButton = moreGamesButton;
        this.iamViewButton = iamViewButton;
        this.rateButton = rateButton;
        this.howToPlayButton = howToPlayButton;
        this.shareButton = shareButton;
        this.settingsButton = settingsButton;
        this.removeAdsButton = removeAdsButton;
        this.loginButton = loginButton;
        this.savedGamesButton = savedGamesButton;
        this.countryBadge = countryBadge;
        this.exitOverlay = exitOverlay;
        this.bannerAdContainer = bannerAdContainer;
        this.gemsCountText = gemsCountText;
        this.userAvatar = userAvatar;
        this.appopenLoader = appopenLoader;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    public static ActivityDashboardBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityDashboardBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_dashboard, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityDashboardBinding bind(View rootView) {
        FrameLayout popupView = rootView.findViewById(R.id.popup_view);
        RippleBackground loadingAnimation = rootView.findViewById(R.id.loading_animation);
        TextView singlePlayer = rootView.findViewById(R.id.single_player);
        TextView multiPlayer = rootView.findViewById(R.id.multi_player);
        TextView playOnline = rootView.findViewById(R.id.play_online);
        TextView playBluetooth = rootView.findViewById(R.id.play_bluetooth);
        TextView tvRate = rootView.findViewById(R.id.tv_rate);
        TextView moreGames = rootView.findViewById(R.id.more_games);
        TextView tvUser = rootView.findViewById(R.id.tv_user);
        LinearLayout singlePlayerButton = rootView.findViewById(R.id.single_player_button);
        LinearLayout newOnlineButton = rootView.findViewById(R.id.new_online_button);
        LinearLayout multiPlayerButton = rootView.findViewById(R.id.multi_player_button);
        LinearLayout bluetoothButton = rootView.findViewById(R.id.bluetooth_button);
        LinearLayout rateDialogButton = rootView.findViewById(R.id.rate_dialog_button);
        LinearLayout moreGamesButton = rootView.findViewById(R.id.more_games_button);
        LinearLayout iamViewButton = rootView.findViewById(R.id.iam_view_button);
        TextView rateButton = rootView.findViewById(R.id.rate_button);
        TextView howToPlayButton = rootView.findViewById(R.id.how_to_play_button);
        TextView shareButton = rootView.findViewById(R.id.share_button);
        TextView settingsButton = rootView.findViewById(R.id.settings_button);
        TextView removeAdsButton = rootView.findViewById(R.id.remove_ads_button);
        LinearLayout loginButton = rootView.findViewById(R.id.login_button);
        TextView savedGamesButton = rootView.findViewById(R.id.saved_games_button);
        ImageView countryBadge = rootView.findViewById(R.id.country_badge);
        View exitOverlay = rootView.findViewById(R.id.exit_overlay);
        FrameLayout bannerAdContainer = rootView.findViewById(R.id.banner_ad_container);
        TextView gemsCountText = rootView.findViewById(R.id.gems_count_text);
        ImageView userAvatar = rootView.findViewById(R.id.user_avatar);
        AppopenLoaderBinding appopenLoader = AppopenLoaderBinding.bind(rootView.findViewById(R.id.appopen_loader));
        return new ActivityDashboardBinding((FrameLayout) rootView, popupView, loadingAnimation, singlePlayer, multiPlayer, playOnline, playBluetooth, tvRate, moreGames, tvUser, singlePlayerButton, newOnlineButton, multiPlayerButton, bluetoothButton, rateDialogButton, moreGamesButton, iamViewButton, rateButton, howToPlayButton, shareButton, settingsButton, removeAdsButton, loginButton, savedGamesButton, countryBadge, exitOverlay, bannerAdContainer, gemsCountText, userAvatar, appopenLoader);
    }
}
