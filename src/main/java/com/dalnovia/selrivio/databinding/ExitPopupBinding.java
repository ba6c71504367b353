package com.dalnovia.selrivio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import com.dalnovia.selrivio.R;

/** View binding of layout/exit_popup.xml. */
public final class ExitPopupBinding implements ViewBinding {
    private final LinearLayout rootView;
    public final TextView tvExitMsg;
    public final TextView tvYesCTA;
    public final TextView tvNoCTA;

    private ExitPopupBinding(LinearLayout rootView, TextView tvExitMsg, TextView tvYesCTA, TextView tvNoCTA) {
        this.rootView = rootView;
        this.tvExitMsg = tvExitMsg;
        this.tvYesCTA = tvYesCTA;
        this.tvNoCTA = tvNoCTA;
    }

    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    public static ExitPopupBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ExitPopupBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.exit_popup, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ExitPopupBinding bind(View rootView) {
        TextView tvExitMsg = rootView.findViewById(R.id.tv_exit_msg);
        TextView tvYesCta = rootView.findViewById(R.id.tv_yes_cta);
        TextView tvNoCta = rootView.findViewById(R.id.tv_no_cta);
        return new ExitPopupBinding((LinearLayout) rootView, tvExitMsg, tvYesCta, tvNoCta);
    }
}
