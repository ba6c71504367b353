/*
 * Binds the store layout's views to typed fields so callers can reach each child without repeated
 * lookups. Both inflate overloads lead to bind, which finds every required child by id, wraps the
 * loader child in its own binding, and only then builds the object. If any required child is
 * missing, bind throws instead of returning a partly filled binding. The root must itself be an
 * IAMStoreView, and that one object is exposed both by getRoot and by clStoreRootView.
 */
package com.selrivio.inappmarket.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrivio.inappmarket.R;
import com.selrivio.inappmarket.ui.store.IAMStoreView;

/**
 * View binding for the store layout.
 */
public final class IamStoreViewBinding implements ViewBinding {
  /**
   * Holds the inflated layout root returned by getRoot; it is the same object as clStoreRootView,
   * cast once for each field.
   */
  @NonNull
  private final IAMStoreView rootView;

  @NonNull
  public final ConstraintLayout clStoreHeaderGemsView;

  /**
   * Not looked up by id: bind fills it by casting the root view itself, so it always equals
   * rootView.
   */
  @NonNull
  public final IAMStoreView clStoreRootView;

  @NonNull
  public final ImageView ivStoreClose;

  @NonNull
  public final ImageView ivStoreHeaderGemsView;

  @NonNull
  public final LinearLayout llStoreInventory;

  @NonNull
  public final ImageView storeBannerView;

  @NonNull
  public final View storeHeaderViewBG;

  /**
   * A nested binding built from the view with id storeLoaderView, so the loader's own children are
   * reached through this object, not through fields here.
   */
  @NonNull
  public final IamLoaderViewBinding storeLoaderView;

  @NonNull
  public final FrameLayout storePopupView;

  @NonNull
  public final NestedScrollView svStoreView;

  @NonNull
  public final View tabHighlighter;

  @NonNull
  public final LinearLayout tlProductTabs;

  @NonNull
  public final TextView tvStoreHeaderGemsCount;

  @NonNull
  public final TextView tvStoreHeading;

  /**
   * Private so instances only come from bind, which checks that each argument is non-null before
   * calling this.
   */
  private IamStoreViewBinding(@NonNull IAMStoreView rootView,
      @NonNull ConstraintLayout clStoreHeaderGemsView, @NonNull IAMStoreView clStoreRootView,
      @NonNull ImageView ivStoreClose, @NonNull ImageView ivStoreHeaderGemsView,
      @NonNull LinearLayout llStoreInventory, @NonNull ImageView storeBannerView,
      @NonNull View storeHeaderViewBG, @NonNull IamLoaderViewBinding storeLoaderView,
      @NonNull FrameLayout storePopupView, @NonNull NestedScrollView svStoreView,
      @NonNull View tabHighlighter, @NonNull LinearLayout tlProductTabs,
      @NonNull TextView tvStoreHeaderGemsCount, @NonNull TextView tvStoreHeading) {
    this.rootView = rootView;
    this.clStoreHeaderGemsView = clStoreHeaderGemsView;
    this.clStoreRootView = clStoreRootView;
    this.ivStoreClose = ivStoreClose;
    this.ivStoreHeaderGemsView = ivStoreHeaderGemsView;
    this.llStoreInventory = llStoreInventory;
    this.storeBannerView = storeBannerView;
    this.storeHeaderViewBG = storeHeaderViewBG;
    this.storeLoaderView = storeLoaderView;
    this.storePopupView = storePopupView;
    this.svStoreView = svStoreView;
    this.tabHighlighter = tabHighlighter;
    this.tlProductTabs = tlProductTabs;
    this.tvStoreHeaderGemsCount = tvStoreHeaderGemsCount;
    this.tvStoreHeading = tvStoreHeading;
  }

  @Override
  @NonNull
  public IAMStoreView getRoot() {
    return rootView;
  }

  @NonNull
  public static IamStoreViewBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no parent from which to build layout params, so the root's
    // layout_ attributes are not applied until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IamStoreViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach false so the call returns the layout root rather than the
    // parent, then attaches by hand. A non-null parent is required when attachToParent is true,
    // since addView is called on it. When the flag is false, a given parent is used only for
    // layout params.
    View root = inflater.inflate(R.layout.iam_store_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IamStoreViewBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required child view that is missing.
    int id;
    // The id variable is set before every lookup, so a break leaves it naming the view that
    // failed. Checks run in declaration order: if both ivStoreClose and tvStoreHeading are absent,
    // the message names ivStoreClose.
    missingId: {
      id = R.id.clStoreHeaderGemsView;
      ConstraintLayout clStoreHeaderGemsView = ViewBindings.findChildViewById(rootView, id);
      if (clStoreHeaderGemsView == null) {
        break missingId;
      }

      // Throws ClassCastException if bind is handed a root that is not an IAMStoreView. This runs
      // after the first lookup, so a missing clStoreHeaderGemsView is reported before a wrong root
      // type.
      IAMStoreView clStoreRootView = (IAMStoreView) rootView;

      id = R.id.ivStoreClose;
      ImageView ivStoreClose = ViewBindings.findChildViewById(rootView, id);
      if (ivStoreClose == null) {
        break missingId;
      }

      id = R.id.ivStoreHeaderGemsView;
      ImageView ivStoreHeaderGemsView = ViewBindings.findChildViewById(rootView, id);
      if (ivStoreHeaderGemsView == null) {
        break missingId;
      }

      id = R.id.llStoreInventory;
      LinearLayout llStoreInventory = ViewBindings.findChildViewById(rootView, id);
      if (llStoreInventory == null) {
        break missingId;
      }

      id = R.id.storeBannerView;
      ImageView storeBannerView = ViewBindings.findChildViewById(rootView, id);
      if (storeBannerView == null) {
        break missingId;
      }

      id = R.id.storeHeaderViewBG;
      View storeHeaderViewBG = ViewBindings.findChildViewById(rootView, id);
      if (storeHeaderViewBG == null) {
        break missingId;
      }

      id = R.id.storeLoaderView;
      View storeLoaderView = ViewBindings.findChildViewById(rootView, id);
      if (storeLoaderView == null) {
        break missingId;
      }
      // Wraps the found loader view in its own binding; any exception from that bind is not caught
      // here and leaves this method as is.
      IamLoaderViewBinding binding_storeLoaderView = IamLoaderViewBinding.bind(storeLoaderView);

      id = R.id.storePopupView;
      FrameLayout storePopupView = ViewBindings.findChildViewById(rootView, id);
      if (storePopupView == null) {
        break missingId;
      }

      id = R.id.svStoreView;
      NestedScrollView svStoreView = ViewBindings.findChildViewById(rootView, id);
      if (svStoreView == null) {
        break missingId;
      }

      id = R.id.tabHighlighter;
      View tabHighlighter = ViewBindings.findChildViewById(rootView, id);
      if (tabHighlighter == null) {
        break missingId;
      }

      id = R.id.tlProductTabs;
      LinearLayout tlProductTabs = ViewBindings.findChildViewById(rootView, id);
      if (tlProductTabs == null) {
        break missingId;
      }

      id = R.id.tvStoreHeaderGemsCount;
      TextView tvStoreHeaderGemsCount = ViewBindings.findChildViewById(rootView, id);
      if (tvStoreHeaderGemsCount == null) {
        break missingId;
      }

      id = R.id.tvStoreHeading;
      TextView tvStoreHeading = ViewBindings.findChildViewById(rootView, id);
      if (tvStoreHeading == null) {
        break missingId;
      }

      // Reached only when every lookup above returned a view; the first argument casts the same
      // root again and equals clStoreRootView.
      return new IamStoreViewBinding((IAMStoreView) rootView, clStoreHeaderGemsView,
          clStoreRootView, ivStoreClose, ivStoreHeaderGemsView, llStoreInventory, storeBannerView,
          storeHeaderViewBG, binding_storeLoaderView, storePopupView, svStoreView, tabHighlighter,
          tlProductTabs, tvStoreHeaderGemsCount, tvStoreHeading);
    }
    // Reached only through a break. getResourceName turns the numeric id into its
    // package:type/entry name, so the message reads as the id written in the layout.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
