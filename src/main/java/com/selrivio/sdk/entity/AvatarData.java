package com.selrivio.sdk.entity;

public class AvatarData {
    private final String avatarId;
    private final String oldIconImg;
    private final String title;
    private final int img;
    private final String price;
    private final boolean isPurchased;

    public AvatarData(String avatarId, String oldIconImg, String title, int img, String price, boolean isPurchased) {
        this.avatarId = avatarId;
        this.oldIconImg = oldIconImg;
        this.title = title;
        this.img = img;
        this.price = price;
        this.isPurchased = isPurchased;
    }

    public String getAvatarId() {
        return avatarId;
    }

    public String getOldIconImg() {
        return oldIconImg;
    }


    public int getImg() {
        return img;
    }

    public String getPrice() {
        return price;
    }

    public boolean getIsPurchased() {
        return isPurchased;
    }
}
