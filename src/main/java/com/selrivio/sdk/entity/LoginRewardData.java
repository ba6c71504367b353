package com.selrivio.sdk.entity;

public class LoginRewardData {
    private final int img;
    private final int rewardCount;

    public LoginRewardData(int img, int rewardCount) {
        this.img = img;
        this.rewardCount = rewardCount;
    }

    public int getImg() {
        return img;
    }

    public int getRewardCount() {
        return rewardCount;
    }
}
