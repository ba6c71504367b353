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
import com.selrivio.inappmarket.ui.store.IAMInventoryProductPopupView;

/**
 * View binding for the inventory product popup layout.
 */
public final class IamInventoryProductPopupViewBinding implements ViewBinding {
  @NonNull
  private final IAMInventoryProductPopupView rootView;

  @NonNull
  public final ConstraintLayout clInventoryProductPopup;

  @NonNull
  public final IAMInventoryProductPopupView clInventoryProductRoot;

  @NonNull
  public final IamLoaderViewBinding inventoryPopupLoaderView;

  @NonNull
  public final ImageView ivInventoryProduct;

  @NonNull
  public final ImageView ivInventoryProductClose;

  @NonNull
  public final ImageView ivInventoryProductPrice;

  @NonNull
  public final ImageView ivInventoryProductPurchased;

  @NonNull
  public final LinearLayout llInventoryProductPrice;

  @NonNull
  public final LinearLayout llInventoryProductPurchased;

  @NonNull
  public final TextView tvInventoryProduct;

  @NonNull
  public final TextView tvInventoryProductPrice;

  @NonNull
  public final TextView tvInventoryProductPurchased;

  private IamInventoryProductPopupViewBinding(@NonNull IAMInventoryProductPopupView rootView,
      @NonNull ConstraintLayout clInventoryProductPopup,
      @NonNull IAMInventoryProductPopupView clInventoryProductRoot,
      @NonNull IamLoaderViewBinding inventoryPopupLoaderView,
      @NonNull ImageView ivInventoryProduct,
      @NonNull ImageView ivInventoryProductClose,
      @NonNull ImageView ivInventoryProductPrice,
      @NonNull ImageView ivInventoryProductPurchased,
      @NonNull LinearLayout llInventoryProductPrice,
      @NonNull LinearLayout llInventoryProductPurchased,
      @NonNull TextView tvInventoryProduct,
      @NonNull TextView tvInventoryProductPrice,
      @NonNull TextView tvInventoryProductPurchased) {
    this.rootView = rootView;
    this.clInventoryProductPopup = clInventoryProductPopup;
    this.clInventoryProductRoot = clInventoryProductRoot;
    this.inventoryPopupLoaderView = inventoryPopupLoaderView;
    this.ivInventoryProduct = ivInventoryProduct;
    this.ivInventoryProductClose = ivInventoryProductClose;
    this.ivInventoryProductPrice = ivInventoryProductPrice;
    this.ivInventoryProductPurchased = ivInventoryProductPurchased;
    this.llInventoryProductPrice = llInventoryProductPrice;
    this.llInventoryProductPurchased = llInventoryProductPurchased;
    this.tvInventoryProduct = tvInventoryProduct;
    this.tvInventoryProductPrice = tvInventoryProductPrice;
    this.tvInventoryProductPurchased = tvInventoryProductPurchased;
  }

  @Override
  @NonNull
  public IAMInventoryProductPopupView getRoot() {
    return rootView;
  }

  @NonNull
  public static IamInventoryProductPopupViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IamInventoryProductPopupViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.iam_inventory_product_popup_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IamInventoryProductPopupViewBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required child view that is missing.
    int id;
    missingId: {
      id = R.id.clInventoryProductPopup;
      ConstraintLayout clInventoryProductPopup = ViewBindings.findChildViewById(rootView, id);
      if (clInventoryProductPopup == null) {
        break missingId;
      }

      IAMInventoryProductPopupView clInventoryProductRoot = (IAMInventoryProductPopupView) rootView;

      id = R.id.inventoryPopupLoaderView;
      View inventoryPopupLoaderView = ViewBindings.findChildViewById(rootView, id);
      if (inventoryPopupLoaderView == null) {
        break missingId;
      }
      IamLoaderViewBinding binding_inventoryPopupLoaderView = IamLoaderViewBinding.bind(inventoryPopupLoaderView);

      id = R.id.ivInventoryProduct;
      ImageView ivInventoryProduct = ViewBindings.findChildViewById(rootView, id);
      if (ivInventoryProduct == null) {
        break missingId;
      }

      id = R.id.ivInventoryProductClose;
      ImageView ivInventoryProductClose = ViewBindings.findChildViewById(rootView, id);
      if (ivInventoryProductClose == null) {
        break missingId;
      }

      id = R.id.ivInventoryProductPrice;
      ImageView ivInventoryProductPrice = ViewBindings.findChildViewById(rootView, id);
      if (ivInventoryProductPrice == null) {
        break missingId;
      }

      id = R.id.ivInventoryProductPurchased;
      ImageView ivInventoryProductPurchased = ViewBindings.findChildViewById(rootView, id);
      if (ivInventoryProductPurchased == null) {
        break missingId;
      }

      id = R.id.llInventoryProductPrice;
      LinearLayout llInventoryProductPrice = ViewBindings.findChildViewById(rootView, id);
      if (llInventoryProductPrice == null) {
        break missingId;
      }

      id = R.id.llInventoryProductPurchased;
      LinearLayout llInventoryProductPurchased = ViewBindings.findChildViewById(rootView, id);
      if (llInventoryProductPurchased == null) {
        break missingId;
      }

      id = R.id.tvInventoryProduct;
      TextView tvInventoryProduct = ViewBindings.findChildViewById(rootView, id);
      if (tvInventoryProduct == null) {
        break missingId;
      }

      id = R.id.tvInventoryProductPrice;
      TextView tvInventoryProductPrice = ViewBindings.findChildViewById(rootView, id);
      if (tvInventoryProductPrice == null) {
        break missingId;
      }

      id = R.id.tvInventoryProductPurchased;
      TextView tvInventoryProductPurchased = ViewBindings.findChildViewById(rootView, id);
      if (tvInventoryProductPurchased == null) {
        break missingId;
      }

      return new IamInventoryProductPopupViewBinding((IAMInventoryProductPopupView) rootView, clInventoryProductPopup, clInventoryProductRoot, binding_inventoryPopupLoaderView, ivInventoryProduct, ivInventoryProductClose, ivInventoryProductPrice, ivInventoryProductPurchased, llInventoryProductPrice, llInventoryProductPurchased, tvInventoryProduct, tvInventoryProductPrice, tvInventoryProductPurchased);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
