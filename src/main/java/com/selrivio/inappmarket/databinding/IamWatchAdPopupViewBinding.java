/*
 * Binds the watch-ad popup layout's views to typed fields for code that fills and listens to the
 * popup. Both inflate overloads pass the inflated root to bind, which looks up each required child
 * by id in a fixed order. It also builds a nested binding for the loader view, then constructs the
 * object. A missing child makes bind throw with that child's resource name. The root must be an
 * IAMWatchAdPopupView and is exposed both by getRoot and as clWatchAdRoot.
 */
package com.selrivio.inappmarket.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrivio.inappmarket.R;
import com.selrivio.inappmarket.ui.store.IAMWatchAdPopupView;

/**
 * View binding for the watch-ad popup layout.
 */
public final class IamWatchAdPopupViewBinding implements ViewBinding {
  /**
   * The inflated root handed to bind; the same object as clWatchAdRoot.
   */
  @NonNull
  private final IAMWatchAdPopupView rootView;

  @NonNull
  public final ConstraintLayout clStoreHeaderGemsView;

  @NonNull
  public final ConstraintLayout clWatchAdPopup;

  /**
   * Filled by casting the root itself rather than by an id lookup, so it is always identical to
   * rootView.
   */
  @NonNull
  public final IAMWatchAdPopupView clWatchAdRoot;

  @NonNull
  public final ImageView ivGems;

  @NonNull
  public final ImageView ivStoreHeaderGemsView;

  @NonNull
  public final ImageView ivWatchAd;

  @NonNull
  public final ImageView ivWatchAdClose;

  @NonNull
  public final LinearLayout llGems;

  @NonNull
  public final View space;

  @NonNull
  public final TextView tvGemsQuantity;

  @NonNull
  public final TextView tvStoreHeaderGemsCount;

  @NonNull
  public final TextView tvWatchAd;

  @NonNull
  public final TextView tvWatchAdCTA;

  /**
   * A child binding over the view with id watchAdPopupLoaderView; the loader's inner views are
   * reached through it.
   */
  @NonNull
  public final IamLoaderViewBinding watchAdPopupLoaderView;

  /**
   * Only bind calls this, after confirming that every view passed in exists.
   */
  private IamWatchAdPopupViewBinding(@NonNull IAMWatchAdPopupView rootView,
      @NonNull ConstraintLayout clStoreHeaderGemsView, @NonNull ConstraintLayout clWatchAdPopup,
      @NonNull IAMWatchAdPopupView clWatchAdRoot, @NonNull ImageView ivGems,
      @NonNull ImageView ivStoreHeaderGemsView, @NonNull ImageView ivWatchAd,
      @NonNull ImageView ivWatchAdClose, @NonNull LinearLayout llGems, @NonNull View space,
      @NonNull TextView tvGemsQuantity, @NonNull TextView tvStoreHeaderGemsCount,
      @NonNull TextView tvWatchAd, @NonNull TextView tvWatchAdCTA,
      @NonNull IamLoaderViewBinding watchAdPopupLoaderView) {
    this.rootView = rootView;
    this.clStoreHeaderGemsView = clStoreHeaderGemsView;
    this.clWatchAdPopup = clWatchAdPopup;
    this.clWatchAdRoot = clWatchAdRoot;
    this.ivGems = ivGems;
    this.ivStoreHeaderGemsView = ivStoreHeaderGemsView;
    this.ivWatchAd = ivWatchAd;
    this.ivWatchAdClose = ivWatchAdClose;
    this.llGems = llGems;
    this.space = space;
    this.tvGemsQuantity = tvGemsQuantity;
    this.tvStoreHeaderGemsCount = tvStoreHeaderGemsCount;
    this.tvWatchAd = tvWatchAd;
    this.tvWatchAdCTA = tvWatchAdCTA;
    this.watchAdPopupLoaderView = watchAdPopupLoaderView;
  }

  @Override
  @NonNull
  public IAMWatchAdPopupView getRoot() {
    return rootView;
  }

  @NonNull
  public static IamWatchAdPopupViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attach, so the root's layout_ attributes have no parent from
    // which to become layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IamWatchAdPopupViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false to the inflater so the returned view is the popup root, not the parent, then
    // adds it manually. Callers setting attachToParent to true must supply a non-null parent,
    // since addView is invoked on it.
    View root = inflater.inflate(R.layout.iam_watch_ad_popup_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IamWatchAdPopupViewBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required child view that is missing.
    int id;
    // Each step stores the id before searching, so breaking out leaves id pointing at the first
    // absent view. For example, if llGems and tvWatchAdCTA are both missing, llGems is reported
    // because it is checked first.
    missingId: {
      id = R.id.clStoreHeaderGemsView;
      ConstraintLayout clStoreHeaderGemsView = ViewBindings.findChildViewById(rootView, id);
      if (clStoreHeaderGemsView == null) {
        break missingId;
      }

      id = R.id.clWatchAdPopup;
      ConstraintLayout clWatchAdPopup = ViewBindings.findChildViewById(rootView, id);
      if (clWatchAdPopup == null) {
        break missingId;
      }

      // Casting the root happens after the first two lookups: a missing clStoreHeaderGemsView or
      // clWatchAdPopup is reported before a root of the wrong type raises ClassCastException.
      IAMWatchAdPopupView clWatchAdRoot = (IAMWatchAdPopupView) rootView;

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

      id = R.id.ivWatchAd;
      ImageView ivWatchAd = ViewBindings.findChildViewById(rootView, id);
      if (ivWatchAd == null) {
        break missingId;
      }

      id = R.id.ivWatchAdClose;
      ImageView ivWatchAdClose = ViewBindings.findChildViewById(rootView, id);
      if (ivWatchAdClose == null) {
        break missingId;
      }

      id = R.id.llGems;
      LinearLayout llGems = ViewBindings.findChildViewById(rootView, id);
      if (llGems == null) {
        break missingId;
      }

      id = R.id.space;
      View space = ViewBindings.findChildViewById(rootView, id);
      if (space == null) {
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

      id = R.id.tvWatchAd;
      TextView tvWatchAd = ViewBindings.findChildViewById(rootView, id);
      if (tvWatchAd == null) {
        break missingId;
      }

      id = R.id.tvWatchAdCTA;
      TextView tvWatchAdCTA = ViewBindings.findChildViewById(rootView, id);
      if (tvWatchAdCTA == null) {
        break missingId;
      }

      id = R.id.watchAdPopupLoaderView;
      View watchAdPopupLoaderView = ViewBindings.findChildViewById(rootView, id);
      if (watchAdPopupLoaderView == null) {
        break missingId;
      }
      // The loader view is found first, then handed to IamLoaderViewBinding.bind; exceptions
      // thrown there propagate out of this method unchanged.
      IamLoaderViewBinding binding_watchAdPopupLoaderView = IamLoaderViewBinding.bind(watchAdPopupLoaderView);

      // Only reached once all thirteen lookups succeeded; the root is cast again here and is the
      // same instance as clWatchAdRoot.
      return new IamWatchAdPopupViewBinding((IAMWatchAdPopupView) rootView,
          clStoreHeaderGemsView, clWatchAdPopup, clWatchAdRoot, ivGems, ivStoreHeaderGemsView,
          ivWatchAd, ivWatchAdClose, llGems, space, tvGemsQuantity, tvStoreHeaderGemsCount,
          tvWatchAd, tvWatchAdCTA, binding_watchAdPopupLoaderView);
    }
    // Reached only by a break. The numeric id becomes its full resource name, so the
    // NullPointerException message identifies the layout id that is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
