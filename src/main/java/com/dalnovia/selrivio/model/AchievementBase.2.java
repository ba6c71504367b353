package com.dalnovia.selrivio.model;

public abstract class AchievementBase {

}
