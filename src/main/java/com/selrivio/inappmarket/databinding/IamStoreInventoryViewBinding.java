/*
 * Binds the inventory section layout, a ConstraintLayout root holding a heading, a RecyclerView of
 * items and a bottom spacer. inflate builds the tree and passes its root to bind, which casts the
 * root and then looks up each child in order, throwing on the first absent one.
 */
package com.selrivio.inappmarket.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.selrivio.inappmarket.IAMResourceIds;

public final class IamStoreInventoryViewBinding {
  private final @NonNull ConstraintLayout rootView;

  /**
   * Same object as rootView; the root is bound under this id.
   */
  public final @NonNull ConstraintLayout clInventory;

  public final @NonNull View inventoryBottomSpaceView;

  public final @NonNull RecyclerView rvInventoryItems;

  public final @NonNull TextView tvInventoryHeading;

  private IamStoreInventoryViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clInventory, @NonNull View inventoryBottomSpaceView,
      @NonNull RecyclerView rvInventoryItems, @NonNull TextView tvInventoryHeading) {
    this.rootView = rootView;
    this.clInventory = clInventory;
    this.inventoryBottomSpaceView = inventoryBottomSpaceView;
    this.rvInventoryItems = rvInventoryItems;
    this.tvInventoryHeading = tvInventoryHeading;
  }

  public @NonNull ConstraintLayout getRoot() {
    return rootView;
  }

  public static @NonNull IamStoreInventoryViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static @NonNull IamStoreInventoryViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only lends layout params; attachment is done separately below and needs a
    // non-null parent.
    View root = inflater.inflate(IAMResourceIds.layout.iam_store_inventory_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static @NonNull IamStoreInventoryViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // This cast comes before any id is assigned, so no break may precede the first id
      // assignment, or id would not be definitely assigned at the throw below.
      ConstraintLayout clInventory = (ConstraintLayout) rootView;

      id = IAMResourceIds.id.inventoryBottomSpaceView;
      View inventoryBottomSpaceView = ViewBindings.findChildViewById(rootView, id);
      if (inventoryBottomSpaceView == null) {
        break missingId;
      }

      id = IAMResourceIds.id.rvInventoryItems;
      // The list view for inventory items; its adapter and layout manager are not set here.
      RecyclerView rvInventoryItems = ViewBindings.findChildViewById(rootView, id);
      if (rvInventoryItems == null) {
        break missingId;
      }

      id = IAMResourceIds.id.tvInventoryHeading;
      TextView tvInventoryHeading = ViewBindings.findChildViewById(rootView, id);
      if (tvInventoryHeading == null) {
        break missingId;
      }

      return new IamStoreInventoryViewBinding((ConstraintLayout) rootView, clInventory,
          inventoryBottomSpaceView, rvInventoryItems, tvInventoryHeading);
    }
    // Resolves the failed id to its resource name so the exception text names the view that the
    // layout lacks.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
