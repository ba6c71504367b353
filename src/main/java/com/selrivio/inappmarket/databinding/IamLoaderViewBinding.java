package com.selrivio.inappmarket.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.selrivio.inappmarket.R;
import com.selrivio.inappmarket.ui.store.custom.CircularLoadingProgressBarView;

/**
 * View binding for the loader layout.
 */
public final class IamLoaderViewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clLoaderView;

  @NonNull
  public final ImageView ivLoaderView;

  @NonNull
  public final CircularLoadingProgressBarView pbLoaderView;

  private IamLoaderViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clLoaderView,
      @NonNull ImageView ivLoaderView,
      @NonNull CircularLoadingProgressBarView pbLoaderView) {
    this.rootView = rootView;
    this.clLoaderView = clLoaderView;
    this.ivLoaderView = ivLoaderView;
    this.pbLoaderView = pbLoaderView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IamLoaderViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IamLoaderViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.iam_loader_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IamLoaderViewBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required child view that is missing.
    int id;
    missingId: {
      ConstraintLayout clLoaderView = (ConstraintLayout) rootView;

      id = R.id.ivLoaderView;
      ImageView ivLoaderView = ViewBindings.findChildViewById(rootView, id);
      if (ivLoaderView == null) {
        break missingId;
      }

      id = R.id.pbLoaderView;
      CircularLoadingProgressBarView pbLoaderView = ViewBindings.findChildViewById(rootView, id);
      if (pbLoaderView == null) {
        break missingId;
      }

      return new IamLoaderViewBinding((ConstraintLayout) rootView, clLoaderView, ivLoaderView, pbLoaderView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
