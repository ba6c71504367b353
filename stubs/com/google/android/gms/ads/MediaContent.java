// Stand-in for Google Mobile Ads' MediaContent (play-services-ads): the media of a native ad, drawn by MediaView.
package com.google.android.gms.ads;

public interface MediaContent {
}
