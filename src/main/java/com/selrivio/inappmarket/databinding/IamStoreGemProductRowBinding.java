/*
 * Binds a gem product row layout, whose root is a ConstraintLayout, to typed fields for its image,
 * price and quantity views. inflate builds the tree and passes its root to bind, which checks each
 * required child in declaration order and throws on the first one missing. The root is bound
 * twice, as rootView and as clGemProductRow, and a binding is returned only when all children
 * resolve.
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

public final class IamStoreGemProductRowBinding {
  /**
   * The layout root, returned by getRoot for placing the row in a parent such as a list.
   */
  private final @NonNull ConstraintLayout rootView;

  public final @NonNull View bottomSpaceView;

  /**
   * Same object as rootView, since the root carries this id.
   */
  public final @NonNull ConstraintLayout clGemProductRow;

  public final @NonNull ImageView ivGems;

  public final @NonNull ImageView ivProduct;

  public final @NonNull ImageView ivProductPrice;

  public final @NonNull LinearLayout llProductPrice;

  public final @NonNull TextView tvProductPrice;

  public final @NonNull TextView tvQuantity;

  public final @NonNull TextView tvTotalQuantity;

  private IamStoreGemProductRowBinding(@NonNull ConstraintLayout rootView,
      @NonNull View bottomSpaceView, @NonNull ConstraintLayout clGemProductRow,
      @NonNull ImageView ivGems, @NonNull ImageView ivProduct, @NonNull ImageView ivProductPrice,
      @NonNull LinearLayout llProductPrice, @NonNull TextView tvProductPrice,
      @NonNull TextView tvQuantity, @NonNull TextView tvTotalQuantity) {
    this.rootView = rootView;
    this.bottomSpaceView = bottomSpaceView;
    this.clGemProductRow = clGemProductRow;
    this.ivGems = ivGems;
    this.ivProduct = ivProduct;
    this.ivProductPrice = ivProductPrice;
    this.llProductPrice = llProductPrice;
    this.tvProductPrice = tvProductPrice;
    this.tvQuantity = tvQuantity;
    this.tvTotalQuantity = tvTotalQuantity;
  }

  public @NonNull ConstraintLayout getRoot() {
    return rootView;
  }

  public static @NonNull IamStoreGemProductRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static @NonNull IamStoreGemProductRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here so the inflater returns the row root; when attachToParent
    // is true the caller must pass a non-null parent for the addView below.
    View root = inflater.inflate(IAMResourceIds.layout.iam_store_gem_product_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static @NonNull IamStoreGemProductRowBinding bind(@NonNull View rootView) {
    // Holds the id under lookup; because it is reassigned before every lookup, the value left
    // after a break names the missing view.
    int id;
    missingId: {
      id = IAMResourceIds.id.bottomSpaceView;
      View bottomSpaceView = ViewBindings.findChildViewById(rootView, id);
      if (bottomSpaceView == null) {
        // Leaves the labeled block, skipping the constructor and jumping to the shared throw
        // below.
        break missingId;
      }

      // No lookup is needed for the root itself; a root of another type throws ClassCastException
      // here instead of the missing-view error.
      ConstraintLayout clGemProductRow = (ConstraintLayout) rootView;

      id = IAMResourceIds.id.ivGems;
      ImageView ivGems = ViewBindings.findChildViewById(rootView, id);
      if (ivGems == null) {
        break missingId;
      }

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

      id = IAMResourceIds.id.llProductPrice;
      LinearLayout llProductPrice = ViewBindings.findChildViewById(rootView, id);
      if (llProductPrice == null) {
        break missingId;
      }

      id = IAMResourceIds.id.tvProductPrice;
      TextView tvProductPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvProductPrice == null) {
        break missingId;
      }

      id = IAMResourceIds.id.tvQuantity;
      TextView tvQuantity = ViewBindings.findChildViewById(rootView, id);
      if (tvQuantity == null) {
        break missingId;
      }

      id = IAMResourceIds.id.tvTotalQuantity;
      TextView tvTotalQuantity = ViewBindings.findChildViewById(rootView, id);
      if (tvTotalQuantity == null) {
        break missingId;
      }

      // Only reached when all seven child lookups succeeded, so no field of the binding is null.
      return new IamStoreGemProductRowBinding((ConstraintLayout) rootView, bottomSpaceView,
          clGemProductRow, ivGems, ivProduct, ivProductPrice, llProductPrice, tvProductPrice,
          tvQuantity, tvTotalQuantity);
    }
    // If, say, tvQuantity is absent, id still equals IAMResourceIds.id.tvQuantity and the message
    // ends with its resource name of the form package:id/tvQuantity.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
