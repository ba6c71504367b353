// Stand-in for the Facebook SDK's LoginButton (facebook-login): a plain button. A click runs the click listener
// set on it, then the login, which fails as Facebook can't be reached: the registered callback's onError runs
// on the main looper.
package com.facebook.login.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

import java.util.List;

public class LoginButton extends Button {
    private OnClickListener externalListener;
    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context) {
        super(context);
        init();
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        if (getText().length() == 0) {
            setText("Log in with Facebook");
        }
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (externalListener != null) {
                    externalListener.onClick(v);
                }
                login();
            }
        });
    }

    /** Keeps the caller's listener beside the button's own login click, as the real button does. */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        externalListener = listener;
    }

    public void setReadPermissions(List<String> permissions) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    private void login() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onError(new FacebookException("Facebook can't be reached"));
                }
            }
        });
    }
}
