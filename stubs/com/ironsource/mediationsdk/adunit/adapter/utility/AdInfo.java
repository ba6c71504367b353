// Stand-in for ironSource LevelPlay's AdInfo (com.ironsource.sdk:mediationsdk): the ad handed to listeners.
package com.ironsource.mediationsdk.adunit.adapter.utility;

public class AdInfo {
}
