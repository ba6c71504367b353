/*
 * Binds a purchasable product row layout, a ConstraintLayout root with title, price and
 * purchased-state views. inflate builds the tree and passes its root to bind; bind looks up every
 * required child in the order the fields are declared and reports the first missing one by
 * resource name. Both the price group and the purchased group are required, so a layout must
 * contain both sets of views even if only one is shown at a time.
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

public final class IamStoreProductRowBinding {
  private final @NonNull ConstraintLayout rootView;

  public final @NonNull View bottomSpaceView;

  /**
   * Same object as rootView, since the root carries this id.
   */
  public final @NonNull ConstraintLayout clProductRow;

  public final @NonNull ImageView ivProduct;

  public final @NonNull ImageView ivProductPrice;

  public final @NonNull ImageView ivProductPurchased;

  public final @NonNull LinearLayout llProductPrice;

  public final @NonNull LinearLayout llProductPurchased;

  public final @NonNull TextView tvProductPrice;

  public final @NonNull TextView tvProductPurchased;

  public final @NonNull TextView tvProductTitle;

  private IamStoreProductRowBinding(@NonNull ConstraintLayout rootView,
      @NonNull View bottomSpaceView, @NonNull ConstraintLayout clProductRow,
      @NonNull ImageView ivProduct, @NonNull ImageView ivProductPrice,
      @NonNull ImageView ivProductPurchased, @NonNull LinearLayout llProductPrice,
      @NonNull LinearLayout llProductPurchased, @NonNull TextView tvProductPrice,
      @NonNull TextView tvProductPurchased, @NonNull TextView tvProductTitle) {
    this.rootView = rootView;
    this.bottomSpaceView = bottomSpaceView;
    this.clProductRow = clProductRow;
    this.ivProduct = ivProduct;
    this.ivProductPrice = ivProductPrice;
    this.ivProductPurchased = ivProductPurchased;
    this.llProductPrice = llProductPrice;
    this.llProductPurchased = llProductPurchased;
    this.tvProductPrice = tvProductPrice;
    this.tvProductPurchased = tvProductPurchased;
    this.tvProductTitle = tvProductTitle;
  }

  public @NonNull ConstraintLayout getRoot() {
    return rootView;
  }

  public static @NonNull IamStoreProductRowBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the inflated row gets no layout params from a container and stays unattached.
    return inflate(inflater, null, false);
  }

  public static @NonNull IamStoreProductRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches; the code below adds the root itself, so attachToParent true with a
    // null parent fails at addView.
    View root = inflater.inflate(IAMResourceIds.layout.iam_store_product_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static @NonNull IamStoreProductRowBinding bind(@NonNull View rootView) {
    // Reassigned before each lookup so that after any break it holds the failing id for the error
    // message.
    int id;
    missingId: {
      id = IAMResourceIds.id.bottomSpaceView;
      // findChildViewById searches below rootView and returns null when nothing matches, which
      // sends control to the throw after the block.
      View bottomSpaceView = ViewBindings.findChildViewById(rootView, id);
      if (bottomSpaceView == null) {
        break missingId;
      }

      // Cast rather than looked up because it is the root; a non-ConstraintLayout root throws
      // ClassCastException here.
      ConstraintLayout clProductRow = (ConstraintLayout) rootView;

      id = IAMResourceIds.id.ivProduct;
      ImageView ivProduct = ViewBindings.findChildViewById(rootView, id);
      if (ivProduct == null) {
        break missingId;
      }

      id = IAMResourceIds.id.ivProductPrice;
      ImageView ivProductPrice = ViewBindings.findChildViewById(rootView, id);
      if (ivProductPrice == null) {
        break missingId;
      }

      id = IAMResourceIds.id.ivProductPurchased;
      ImageView ivProductPurchased = ViewBindings.findChildViewById(rootView, id);
      if (ivProductPurchased == null) {
        break missingId;
      }

      id = IAMResourceIds.id.llProductPrice;
      LinearLayout llProductPrice = ViewBindings.findChildViewById(rootView, id);
      if (llProductPrice == null) {
        break missingId;
      }

      // The purchased-state container is checked even for rows that show a price, so removing it
      // from the layout makes every bind fail.
      id = IAMResourceIds.id.llProductPurchased;
      LinearLayout llProductPurchased = ViewBindings.findChildViewById(rootView, id);
      if (llProductPurchased == null) {
        break missingId;
      }

      id = IAMResourceIds.id.tvProductPrice;
      TextView tvProductPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvProductPrice == null) {
        break missingId;
      }

      id = IAMResourceIds.id.tvProductPurchased;
      TextView tvProductPurchased = ViewBindings.findChildViewById(rootView, id);
      if (tvProductPurchased == null) {
        break missingId;
      }

      id = IAMResourceIds.id.tvProductTitle;
      TextView tvProductTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvProductTitle == null) {
        break missingId;
      }

      // Reached only once all nine child lookups succeeded; the root fills both rootView and
      // clProductRow.
      return new IamStoreProductRowBinding((ConstraintLayout) rootView, bottomSpaceView,
          clProductRow, ivProduct, ivProductPrice, ivProductPurchased, llProductPrice,
          llProductPurchased, tvProductPrice, tvProductPurchased, tvProductTitle);
    }
    // getResourceName turns the failed numeric id into a readable name such as
    // package:id/tvProductTitle for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
