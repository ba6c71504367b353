package com.selrivio.sdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.net.InetAddress;

public class SDKNetworkHelper {

    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Whether Google's host resolves; blocks, so call it off the main thread.
     */
    public static boolean isGoogleAvailable() {
        try {
            InetAddress address = InetAddress.getByName("www.google.com");
            return !address.getHostAddress().isEmpty();
        } catch (Exception e) {
            return false;
        }
    }

    public static void loadImage(String url, ImageView imageView, int placeholderRes) {
        Glide.with(imageView).load(url).placeholder(placeholderRes).into(imageView);
    }
}
