package com.selrivio.inappmarket.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrivio.inappmarket.R;
import com.selrivio.inappmarket.ui.store.IAMDailyRewardPopupView;

/**
 * View binding for the daily reward popup layout.
 */
public final class IamDailyRewardPopupViewBinding implements ViewBinding {
  @NonNull
  private final IAMDailyRewardPopupView rootView;

  @NonNull
  public final View bgDailyRewardsClaimCTA;

  @NonNull
  public final ConstraintLayout clDailyRewardsPopup;

  @NonNull
  public final IAMDailyRewardPopupView clDailyRewardsRoot;

  @NonNull
  public final ConstraintLayout clStoreHeaderGemsView;

  @NonNull
  public final IamLoaderViewBinding dailyRewardsPopupLoaderView;

  @NonNull
  public final ImageView ivDailyRewardClose;

  @NonNull
  public final ImageView ivDailyRewards;

  @NonNull
  public final ImageView ivDailyRewardsClaimCTA;

  @NonNull
  public final ImageView ivGems;

  @NonNull
  public final ImageView ivStoreHeaderGemsView;

  @NonNull
  public final TextView tvDailyRewards;

  @NonNull
  public final TextView tvDailyRewardsClaimCTA;

  @NonNull
  public final TextView tvGemsQuantity;

  @NonNull
  public final TextView tvStoreHeaderGemsCount;

  private IamDailyRewardPopupViewBinding(@NonNull IAMDailyRewardPopupView rootView,
      @NonNull View bgDailyRewardsClaimCTA,
      @NonNull ConstraintLayout clDailyRewardsPopup,
      @NonNull IAMDailyRewardPopupView clDailyRewardsRoot,
      @NonNull ConstraintLayout clStoreHeaderGemsView,
      @NonNull IamLoaderViewBinding dailyRewardsPopupLoaderView,
      @NonNull ImageView ivDailyRewardClose,
      @NonNull ImageView ivDailyRewards,
      @NonNull ImageView ivDailyRewardsClaimCTA,
      @NonNull ImageView ivGems,
      @NonNull ImageView ivStoreHeaderGemsView,
      @NonNull TextView tvDailyRewards,
      @NonNull TextView tvDailyRewardsClaimCTA,
      @NonNull TextView tvGemsQuantity,
      @NonNull TextView tvStoreHeaderGemsCount) {
    this.rootView = rootView;
    this.bgDailyRewardsClaimCTA = bgDailyRewardsClaimCTA;
    this.clDailyRewardsPopup = clDailyRewardsPopup;
    this.clDailyRewardsRoot = clDailyRewardsRoot;
    this.clStoreHeaderGemsView = clStoreHeaderGemsView;
    this.dailyRewardsPopupLoaderView = dailyRewardsPopupLoaderView;
    this.ivDailyRewardClose = ivDailyRewardClose;
    this.ivDailyRewards = ivDailyRewards;
    this.ivDailyRewardsClaimCTA = ivDailyRewardsClaimCTA;
    this.ivGems = ivGems;
    this.ivStoreHeaderGemsView = ivStoreHeaderGemsView;
    this.tvDailyRewards = tvDailyRewards;
    this.tvDailyRewardsClaimCTA = tvDailyRewardsClaimCTA;
    this.tvGemsQuantity = tvGemsQuantity;
    this.tvStoreHeaderGemsCount = tvStoreHeaderGemsCount;
  }

  @Override
  @NonNull
  public IAMDailyRewardPopupView getRoot() {
    return rootView;
  }

  @NonNull
  public static IamDailyRewardPopupViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IamDailyRewardPopupViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.iam_daily_reward_popup_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IamDailyRewardPopupViewBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required child view that is missing.
    int id;
    missingId: {
      id = R.id.bgDailyRewardsClaimCTA;
      View bgDailyRewardsClaimCTA = ViewBindings.findChildViewById(rootView, id);
      if (bgDailyRewardsClaimCTA == null) {
        break missingId;
      }

      id = R.id.clDailyRewardsPopup;
      ConstraintLayout clDailyRewardsPopup = ViewBindings.findChildViewById(rootView, id);
      if (clDailyRewardsPopup == null) {
        break missingId;
      }

      IAMDailyRewardPopupView clDailyRewardsRoot = (IAMDailyRewardPopupView) rootView;

      id = R.id.clStoreHeaderGemsView;
      ConstraintLayout clStoreHeaderGemsView = ViewBindings.findChildViewById(rootView, id);
      if (clStoreHeaderGemsView == null) {
        break missingId;
      }

      id = R.id.dailyRewardsPopupLoaderView;
      View dailyRewardsPopupLoaderView = ViewBindings.findChildViewById(rootView, id);
      if (dailyRewardsPopupLoaderView == null) {
        break missingId;
      }
      IamLoaderViewBinding binding_dailyRewardsPopupLoaderView = IamLoaderViewBinding.bind(dailyRewardsPopupLoaderView);

      id = R.id.ivDailyRewardClose;
      ImageView ivDailyRewardClose = ViewBindings.findChildViewById(rootView, id);
      if (ivDailyRewardClose == null) {
        break missingId;
      }

      id = R.id.ivDailyRewards;
      ImageView ivDailyRewards = ViewBindings.findChildViewById(rootView, id);
      if (ivDailyRewards == null) {
        break missingId;
      }

      id = R.id.ivDailyRewardsClaimCTA;
      ImageView ivDailyRewardsClaimCTA = ViewBindings.findChildViewById(rootView, id);
      if (ivDailyRewardsClaimCTA == null) {
        break missingId;
      }

      id = R.id.ivGems;
      ImageView ivGems = ViewBindings.findChildViewById(rootView, id);
      if (ivGems == null) {
        break missingId;
      }

      id = R.id.ivStoreHeaderGemsView;
      ImageView ivStoreHeaderGemsView = ViewBindings.findChildViewById(rootView, id);
      if (ivStoreHeaderGemsView == null) {
        break missingId;
      }

      id = R.id.tvDailyRewards;
      TextView tvDailyRewards = ViewBindings.findChildViewById(rootView, id);
      if (tvDailyRewards == null) {
        break missingId;
      }

      id = R.id.tvDailyRewardsClaimCTA;
      TextView tvDailyRewardsClaimCTA = ViewBindings.findChildViewById(rootView, id);
      if (tvDailyRewardsClaimCTA == null) {
        break missingId;
      }

      id = R.id.tvGemsQuantity;
      TextView tvGemsQuantity = ViewBindings.findChildViewById(rootView, id);
      if (tvGemsQuantity == null) {
        break missingId;
      }

      id = R.id.tvStoreHeaderGemsCount;
      TextView tvStoreHeaderGemsCount = ViewBindings.findChildViewById(rootView, id);
      if (tvStoreHeaderGemsCount == null) {
        break missingId;
      }

      return new IamDailyRewardPopupViewBinding((IAMDailyRewardPopupView) rootView, bgDailyRewardsClaimCTA, clDailyRewardsPopup, clDailyRewardsRoot, clStoreHeaderGemsView, binding_dailyRewardsPopupLoaderView, ivDailyRewardClose, ivDailyRewards, ivDailyRewardsClaimCTA, ivGems, ivStoreHeaderGemsView, tvDailyRewards, tvDailyRewardsClaimCTA, tvGemsQuantity, tvStoreHeaderGemsCount);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
