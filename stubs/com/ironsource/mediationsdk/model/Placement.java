// Stand-in for ironSource LevelPlay's Placement (mediationsdk): the placement of a rewarded video.
package com.ironsource.mediationsdk.model;

public class Placement {
}
