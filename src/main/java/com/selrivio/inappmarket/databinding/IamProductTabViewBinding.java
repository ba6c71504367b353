/*
 * Gives typed access to a layout whose root is itself the only bound view, a TextView. The inflate
 * overloads build the view tree and hand it to bind, which checks the root for null and casts it,
 * so rootView and tvProductTab end up as the same object.
 */
package com.selrivio.inappmarket.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.selrivio.inappmarket.IAMResourceIds;

public final class IamProductTabViewBinding {
  private final @NonNull TextView rootView;

  public final @NonNull TextView tvProductTab;

  private IamProductTabViewBinding(@NonNull TextView rootView, @NonNull TextView tvProductTab) {
    this.rootView = rootView;
    this.tvProductTab = tvProductTab;
  }

  public @NonNull TextView getRoot() {
    return rootView;
  }

  public static @NonNull IamProductTabViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static @NonNull IamProductTabViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is false so the inflater returns the layout root itself; parent only
    // supplies layout params, so parent must be non-null when attachToParent is true.
    View root = inflater.inflate(IAMResourceIds.layout.iam_product_tab_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static @NonNull IamProductTabViewBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a TextView fails here with ClassCastException.
    TextView tvProductTab = (TextView) rootView;

    return new IamProductTabViewBinding((TextView) rootView, tvProductTab);
  }
}
