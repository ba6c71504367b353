// Stand-in for Facebook Audience Network's Ad (com.facebook.android:audience-network-sdk): the ad handed to listeners.
package com.facebook.ads;

public interface Ad {
}
