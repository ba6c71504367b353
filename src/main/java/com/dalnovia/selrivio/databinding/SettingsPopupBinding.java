package com.dalnovia.selrivio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import com.dalnovia.selrivio.R;

/** View binding of layout/settings_popup.xml. */
public final class SettingsPopupBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final TextView closeButton;
    public final ImageView flyingIcon;
    public final ImageView soundIcon;
    public final TextView tvHeading;
    public final TextView tvMusic;
    public final TextView tvFlying;
    public final TextView tvPrivacy;
    public final TextView tvAdmobConsent;

    private SettingsPopupBinding(LinearLayout rootView, TextView closeButton, ImageView flyingIcon, ImageView soundIcon, TextView tvHeading, TextView tvMusic, TextView tvFlying, TextView tvPrivacy, TextView tvAdmobConsent) {
        this.rootView = rootView;
        this.closeButton = closeButton;
        this.flyingIcon = flyingIcon;
        this.soundIcon = soundIcon;
        this.tvHeading = tvHeading;
        this.tvMusic = tvMusic;
        this.tvFlying = tvFlying;
        this.tvPrivacy = tvPrivacy;
        this.tvAdmobConsent = tvAdmobConsent;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static SettingsPopupBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static SettingsPopupBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.settings_popup, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static SettingsPopupBinding bind(View rootView) {
        TextView closeButton = rootView.findViewById(R.id.close_button);
        ImageView flyingIcon = rootView.findViewById(R.id.flying_icon);
        ImageView soundIcon = rootView.findViewById(R.id.sound_icon);
        TextView tvHeading = rootView.findViewById(R.id.tv_heading);
        TextView tvMusic = rootView.findViewById(R.id.tv_music);
        TextView tvFlying = rootView.findViewById(R.id.tv_flying);
        TextView tvPrivacy = rootView.findViewById(R.id.tv_privacy);
        TextView tvAdmobConsent = rootView.findViewById(R.id.tv_admob_consent);
        return new SettingsPopupBinding((LinearLayout) rootView, closeButton, flyingIcon, soundIcon, tvHeading, tvMusic, tvFlying, tvPrivacy, tvAdmobConsent);
    }
}
