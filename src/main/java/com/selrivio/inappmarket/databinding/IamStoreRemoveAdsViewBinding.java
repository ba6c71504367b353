/*
 * Binds the remove-ads store layout, a ConstraintLayout root with a background view, icons and
 * text for title, price and gem quantity. inflate builds the tree and passes its root to bind,
 * which checks each required child in order and throws with the resource name of the first one
 * absent. The root is bound both as rootView and as clRemoveAds, and a binding is returned only
 * when all children resolve.
 */
package com.selrivio.inappmarket.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.selrivio.inappmarket.IAMResourceIds;

public final class IamStoreRemoveAdsViewBinding {
  private final @NonNull ConstraintLayout rootView;

  /**
   * Typed as a plain View, so callers can only use View methods on it without a cast.
   */
  public final @NonNull View bgRemoveAds;

  /**
   * Same object as rootView, because the root carries this id.
   */
  public final @NonNull ConstraintLayout clRemoveAds;

  public final @NonNull ImageView ivGems;

  public final @NonNull ImageView ivRemoveAds;

  public final @NonNull TextView tvGemsQuantity;

  public final @NonNull TextView tvRemoveAdsPrice;

  public final @NonNull TextView tvRemoveAdsTitle;

  private IamStoreRemoveAdsViewBinding(@NonNull ConstraintLayout rootView, @NonNull View bgRemoveAds,
      @NonNull ConstraintLayout clRemoveAds, @NonNull ImageView ivGems,
      @NonNull ImageView ivRemoveAds, @NonNull TextView tvGemsQuantity,
      @NonNull TextView tvRemoveAdsPrice, @NonNull TextView tvRemoveAdsTitle) {
    this.rootView = rootView;
    this.bgRemoveAds = bgRemoveAds;
    this.clRemoveAds = clRemoveAds;
    this.ivGems = ivGems;
    this.ivRemoveAds = ivRemoveAds;
    this.tvGemsQuantity = tvGemsQuantity;
    this.tvRemoveAdsPrice = tvRemoveAdsPrice;
    this.tvRemoveAdsTitle = tvRemoveAdsTitle;
  }

  public @NonNull ConstraintLayout getRoot() {
    return rootView;
  }

  public static @NonNull IamStoreRemoveAdsViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static @NonNull IamStoreRemoveAdsViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed at false so the returned view is this layout's root; the manual
    // addView below requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(IAMResourceIds.layout.iam_store_remove_ads_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static @NonNull IamStoreRemoveAdsViewBinding bind(@NonNull View rootView) {
    // Holds the id being looked up; its value at a break identifies the missing view.
    int id;
    missingId: {
      // The lookup order sets which id is reported when several views are absent: here bgRemoveAds
      // is checked first.
      id = IAMResourceIds.id.bgRemoveAds;
      View bgRemoveAds = ViewBindings.findChildViewById(rootView, id);
      if (bgRemoveAds == null) {
        break missingId;
      }

      // The root needs no lookup; a root of any other type throws ClassCastException here instead
      // of reaching the missing-view path.
      ConstraintLayout clRemoveAds = (ConstraintLayout) rootView;

      id = IAMResourceIds.id.ivGems;
      ImageView ivGems = ViewBindings.findChildViewById(rootView, id);
      if (ivGems == null) {
        break missingId;
      }

      id = IAMResourceIds.id.ivRemoveAds;
      ImageView ivRemoveAds = ViewBindings.findChildViewById(rootView, id);
      if (ivRemoveAds == null) {
        break missingId;
      }

      id = IAMResourceIds.id.tvGemsQuantity;
      TextView tvGemsQuantity = ViewBindings.findChildViewById(rootView, id);
      if (tvGemsQuantity == null) {
        break missingId;
      }

      id = IAMResourceIds.id.tvRemoveAdsPrice;
      TextView tvRemoveAdsPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvRemoveAdsPrice == null) {
        break missingId;
      }

      id = IAMResourceIds.id.tvRemoveAdsTitle;
      TextView tvRemoveAdsTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvRemoveAdsTitle == null) {
        break missingId;
      }

      // Only reached after all five child lookups found their views, so each field of the binding
      // is non-null.
      return new IamStoreRemoveAdsViewBinding((ConstraintLayout) rootView, bgRemoveAds, clRemoveAds,
          ivGems, ivRemoveAds, tvGemsQuantity, tvRemoveAdsPrice, tvRemoveAdsTitle);
    }
    // If tvRemoveAdsPrice were absent, id would still equal IAMResourceIds.id.tvRemoveAdsPrice and
    // the message would end with its name of the form package:id/tvRemoveAdsPrice.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
