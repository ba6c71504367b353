/*
 * Binds the remove-ads popup layout, whose root is an IAMRemoveAdsPopupView, to typed fields for
 * its child views and a nested loader binding. Callers go through inflate, which inflates the
 * layout and passes the root to bind, or call bind directly on an existing tree. bind looks up
 * every required child in a fixed order and stops at the first one missing, throwing with that
 * view's resource name. It only returns a binding once all sixteen fields resolve, so every field
 * of a returned binding is non-null.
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
import androidx.viewbinding.ViewBindings;

import com.selrivio.inappmarket.IAMResourceIds;
import com.selrivio.inappmarket.ui.store.IAMRemoveAdsPopupView;

public final class IamRemoveAdsPopupViewBinding {
  private final @NonNull IAMRemoveAdsPopupView rootView;

  public final @NonNull ConstraintLayout clRemoveAdsPopup;

  /**
   * Holds the same object as rootView, because the root is bound under its own id rather than
   * looked up as a child.
   */
  public final @NonNull IAMRemoveAdsPopupView clRemoveAdsRoot;

  public final @NonNull ConstraintLayout clStoreHeaderGemsView;

  public final @NonNull ImageView ivGems;

  public final @NonNull ImageView ivRemoveAds;

  public final @NonNull ImageView ivRemoveAdsClose;

  public final @NonNull ImageView ivStoreHeaderGemsView;

  public final @NonNull LinearLayout llExtraGems;

  /**
   * Not a raw view: the child found under removeAdsPopupLoaderView is wrapped by
   * IamLoaderViewBinding.bind, so its inner views are reached through that binding.
   */
  public final @NonNull IamLoaderViewBinding removeAdsPopupLoaderView;

  public final @NonNull View space;

  public final @NonNull TextView tvGemsQuantity;

  public final @NonNull TextView tvRemoveAdsCTA;

  public final @NonNull TextView tvRemoveAdsSecondaryMessage;

  public final @NonNull TextView tvRemoveAdsTitle;

  public final @NonNull TextView tvSecondaryActionCTA;

  public final @NonNull TextView tvStoreHeaderGemsCount;

  private IamRemoveAdsPopupViewBinding(@NonNull IAMRemoveAdsPopupView rootView,
      @NonNull ConstraintLayout clRemoveAdsPopup,
      @NonNull IAMRemoveAdsPopupView clRemoveAdsRoot,
      @NonNull ConstraintLayout clStoreHeaderGemsView, @NonNull ImageView ivGems,
      @NonNull ImageView ivRemoveAds, @NonNull ImageView ivRemoveAdsClose,
      @NonNull ImageView ivStoreHeaderGemsView, @NonNull LinearLayout llExtraGems,
      @NonNull IamLoaderViewBinding removeAdsPopupLoaderView, @NonNull View space,
      @NonNull TextView tvGemsQuantity, @NonNull TextView tvRemoveAdsCTA,
      @NonNull TextView tvRemoveAdsSecondaryMessage, @NonNull TextView tvRemoveAdsTitle,
      @NonNull TextView tvSecondaryActionCTA, @NonNull TextView tvStoreHeaderGemsCount) {
    this.rootView = rootView;
    this.clRemoveAdsPopup = clRemoveAdsPopup;
    this.clRemoveAdsRoot = clRemoveAdsRoot;
    this.clStoreHeaderGemsView = clStoreHeaderGemsView;
    this.ivGems = ivGems;
    this.ivRemoveAds = ivRemoveAds;
    this.ivRemoveAdsClose = ivRemoveAdsClose;
    this.ivStoreHeaderGemsView = ivStoreHeaderGemsView;
    this.llExtraGems = llExtraGems;
    this.removeAdsPopupLoaderView = removeAdsPopupLoaderView;
    this.space = space;
    this.tvGemsQuantity = tvGemsQuantity;
    this.tvRemoveAdsCTA = tvRemoveAdsCTA;
    this.tvRemoveAdsSecondaryMessage = tvRemoveAdsSecondaryMessage;
    this.tvRemoveAdsTitle = tvRemoveAdsTitle;
    this.tvSecondaryActionCTA = tvSecondaryActionCTA;
    this.tvStoreHeaderGemsCount = tvStoreHeaderGemsCount;
  }

  public @NonNull IAMRemoveAdsPopupView getRoot() {
    return rootView;
  }

  public static @NonNull IamRemoveAdsPopupViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing a null parent with false means the view gets no layout params from a parent and is
    // left detached.
    return inflate(inflater, null, false);
  }

  public static @NonNull IamRemoveAdsPopupViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed at false so the returned view is the layout root and not the parent;
    // attachment happens by hand below, and a true attachToParent with a null parent fails at
    // addView.
    View root = inflater.inflate(IAMResourceIds.layout.iam_remove_ads_popup_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static @NonNull IamRemoveAdsPopupViewBinding bind(@NonNull View rootView) {
    // Set just before each lookup so that after a break it still holds the id that failed, which
    // the error message then names.
    int id;
    // Each failed lookup breaks out of this labeled block to the shared error path below; the
    // String missingId declared later does not clash with the label, since labels have their own
    // namespace.
    missingId: {
      id = IAMResourceIds.id.clRemoveAdsPopup;
      // ViewBindings.findChildViewById searches the children of rootView, so a root that is not a
      // ViewGroup yields null here and fails on the first id.
      ConstraintLayout clRemoveAdsPopup = ViewBindings.findChildViewById(rootView, id);
      if (clRemoveAdsPopup == null) {
        break missingId;
      }

      // Needs no lookup because it is the root; the cast throws ClassCastException if the inflated
      // root is not an IAMRemoveAdsPopupView.
      IAMRemoveAdsPopupView clRemoveAdsRoot = (IAMRemoveAdsPopupView) rootView;

      id = IAMResourceIds.id.clStoreHeaderGemsView;
      ConstraintLayout clStoreHeaderGemsView = ViewBindings.findChildViewById(rootView, id);
      if (clStoreHeaderGemsView == null) {
        break missingId;
      }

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

      id = IAMResourceIds.id.ivRemoveAdsClose;
      ImageView ivRemoveAdsClose = ViewBindings.findChildViewById(rootView, id);
      if (ivRemoveAdsClose == null) {
        break missingId;
      }

      id = IAMResourceIds.id.ivStoreHeaderGemsView;
      ImageView ivStoreHeaderGemsView = ViewBindings.findChildViewById(rootView, id);
      if (ivStoreHeaderGemsView == null) {
        break missingId;
      }

      id = IAMResourceIds.id.llExtraGems;
      LinearLayout llExtraGems = ViewBindings.findChildViewById(rootView, id);
      if (llExtraGems == null) {
        break missingId;
      }

      id = IAMResourceIds.id.removeAdsPopupLoaderView;
      View removeAdsPopupLoaderView = ViewBindings.findChildViewById(rootView, id);
      if (removeAdsPopupLoaderView == null) {
        break missingId;
      }
      // Runs only after the child is known to exist; any failure inside the nested bind propagates
      // from that method rather than through the missingId path.
      IamLoaderViewBinding binding_removeAdsPopupLoaderView = IamLoaderViewBinding.bind(removeAdsPopupLoaderView);

      id = IAMResourceIds.id.space;
      View space = ViewBindings.findChildViewById(rootView, id);
      if (space == null) {
        break missingId;
      }

      id = IAMResourceIds.id.tvGemsQuantity;
      TextView tvGemsQuantity = ViewBindings.findChildViewById(rootView, id);
      if (tvGemsQuantity == null) {
        break missingId;
      }

      id = IAMResourceIds.id.tvRemoveAdsCTA;
      TextView tvRemoveAdsCTA = ViewBindings.findChildViewById(rootView, id);
      if (tvRemoveAdsCTA == null) {
        break missingId;
      }

      id = IAMResourceIds.id.tvRemoveAdsSecondaryMessage;
      TextView tvRemoveAdsSecondaryMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvRemoveAdsSecondaryMessage == null) {
        break missingId;
      }

      id = IAMResourceIds.id.tvRemoveAdsTitle;
      TextView tvRemoveAdsTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvRemoveAdsTitle == null) {
        break missingId;
      }

      id = IAMResourceIds.id.tvSecondaryActionCTA;
      TextView tvSecondaryActionCTA = ViewBindings.findChildViewById(rootView, id);
      if (tvSecondaryActionCTA == null) {
        break missingId;
      }

      id = IAMResourceIds.id.tvStoreHeaderGemsCount;
      TextView tvStoreHeaderGemsCount = ViewBindings.findChildViewById(rootView, id);
      if (tvStoreHeaderGemsCount == null) {
        break missingId;
      }

      // Reached only when every lookup above found its view; the root is passed both as rootView
      // and as clRemoveAdsRoot.
      return new IamRemoveAdsPopupViewBinding((IAMRemoveAdsPopupView) rootView, clRemoveAdsPopup,
          clRemoveAdsRoot, clStoreHeaderGemsView, ivGems, ivRemoveAds, ivRemoveAdsClose,
          ivStoreHeaderGemsView, llExtraGems, binding_removeAdsPopupLoaderView, space, tvGemsQuantity,
          tvRemoveAdsCTA, tvRemoveAdsSecondaryMessage, tvRemoveAdsTitle, tvSecondaryActionCTA,
          tvStoreHeaderGemsCount);
    }
    // getResourceName yields the full name of the failed id, for example
    // package:id/tvRemoveAdsTitle when that text view is absent, so the message points at the
    // exact view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
