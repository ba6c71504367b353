/*
 * Collects a fixed set of UI styling values through the nested Builder and returns them through
 * getters. Most values are ints; one is a String and one is a Typeface. Data moves one way: setter
 * calls store values in the Builder's mutable fields, build() passes the Builder to the SDKTheme
 * constructor, and the constructor copies each field into a matching final field. The class never
 * interprets, checks or defaults any value. Whatever a caller passed, or 0 or null for anything
 * never set, is exactly what the getters return.
 */
package com.selrivio.sdk.entity;

import android.graphics.Typeface;

/**
 * Instances cannot change after construction: every field is final, every field is assigned once
 * in the constructor, and there are no setters on this class. Components holding the same theme
 * therefore always see the same values. To change one value, fill a Builder and build a new
 * instance instead of trying to alter this one.
 */
public class SDKTheme {
    /**
     * Each int here is stored exactly as given. Nothing in this class records whether a value is
     * an ARGB color, a resource ID or something else, so its meaning is fixed only by the code
     * that reads the getter. Names ending in BG, TextColor, Img, Close or CursorDrawable are not
     * enforced by any check.
     */
    private final int screenBG;
    private final int iconBGColor;
    /**
     * The selected and disabled variants, here and in the two text-color fields below, are
     * independent values. Neither is derived from the other, so a caller that sets only the
     * selected ones gets 0 back for the disabled ones.
     */
    private final int tabSelectedBG;
    private final int tabDisabledBG;
    private final int tabSelectedTextColor;
    private final int tabDisabledTextColor;
    private final int avatarBG;
    private final int avatarNameTextColor;
    private final int avatarPriceImg;
    private final int avatarPriceBG;
    private final int avatarPriceTextColor;
    private final int avatarSelected;
    private final int avatarPurchasedBG;
    private final int avatarPurchasedTextColor;
    /**
     * This is the only String-valued attribute. It is null whenever the Builder's
     * avatarPurchasedText(...) was never called, so code reading getAvatarPurchasedText() has to
     * handle null.
     */
    private final String avatarPurchasedText;
    private final int toolbarTitlePrimaryColor;
    private final int toolbarTitleSecondaryColor;
    /**
     * toolbarBG and toolbarBGSmall are two unrelated values. This class never picks one over the
     * other and never falls back from one to the other; any choice or fallback happens in the
     * reader.
     */
    private final int toolbarBG;
    private final int toolbarBGSmall;
    private final int listContainerBG;
    private final int listContainerNoteTextColor;
    private final int containerListItemBG;
    private final int containerListItemPrimaryTextColor;
    private final int containerListItemSecondaryTextColor;
    private final int containerListItemPrimaryBtnBG;
    private final int containerListItemPrimaryBtnTextColor;
    private final int containerListItemSecondaryBtnBG;
    private final int containerListItemSecondaryBtnTextColor;
    private final int gridItemBG;
    private final int gridItemFG;
    private final int gridItemClose;
    private final int gridItemTextColor;
    private final int gridItemBtnBG;
    private final int gridItemBtnTextColor;

    /**
     * Blank lines and name prefixes are the only grouping that exists, both here and in the
     * leaderBoard, popup and bottomSheet blocks below. The class handles every field identically,
     * so moving a field between groups has no runtime effect.
     */
    private final int waitingRoomPrimaryCardBG;
    private final int waitingRoomPrimaryCardTextColor;
    private final int waitingRoomPrimaryCardSecondaryTextColor;
    private final int waitingRoomShareCardBG;
    private final int waitingRoomShareCardTextColor;
    private final int waitingRoomWhatsAppShare;
    private final int waitingRoomOtherShare;
    private final int waitingRoomCircleVSBG;
    private final int waitingRoomCircleVSTextColor;

    /**
     * Three parallel trios follow, one each for the First, Second and Third prefixes, and each has
     * a BG, a primary text and a secondary text value. Nothing links them. A caller that sets only
     * the first trio leaves the remaining six values at 0.
     */
    private final int leaderBoardFirstRankBG;
    private final int leaderBoardFirstRankPrimaryTextColor;
    private final int leaderBoardFirstRankSecondaryTextColor;

    private final int leaderBoardSecondRankBG;
    private final int leaderBoardSecondRankPrimaryTextColor;
    private final int leaderBoardSecondRankSecondaryTextColor;

    private final int leaderBoardThirdRankBG;
    private final int leaderBoardThirdRankPrimaryTextColor;
    private final int leaderBoardThirdRankSecondaryTextColor;

    private final int popupBG;
    private final int popupFG;
    private final int popupPrimaryTextColor;

    /**
     * popupInputCursorDrawable, like bottomSheetInputCursorDrawable further down, is a plain int
     * with no lookup or check attached. An unset value reaches the reader as 0.
     */
    private final int popupInputBG;
    private final int popupInputTextColor;
    private final int popupInputHintColor;
    private final int popupInputCursorDrawable;

    private final int popupBtnBG;
    private final int popupBtnTextColor;

    private final int btnClose;
    /**
     * This is the only Typeface-valued attribute, and it stays null unless the Builder's
     * fontTypeface(...) was called with a non-null argument. The builder has no default font to
     * fall back on.
     */
    private final Typeface fontTypeface;

    /**
     * The general names in this block (primary text, primary and disabled buttons, loader) sit
     * beside the bottomSheet values but are not tied to them. If a bottom-sheet button should
     * match the primary button, the caller must set both attributes to the same value explicitly.
     */
    private final int primaryTextColor;
    private final int popupHighlightTextColor;
    private final int primaryButtonBG;
    private final int disabledButtonTextColor;
    private final int disabledButtonBG;
    private final int primaryLoaderColor;
    private final int primaryButtonTextColor;
    private final int bottomSheetBG;
    private final int bottomSheetPrimaryColor;
    private final int bottomSheetPrimaryButtonBG;
    private final int bottomSheetSecondaryButtonBG;
    private final int bottomSheetInputBG;
    private final int bottomSheetInputTextColor;
    private final int bottomSheetInputHintColor;
    private final int bottomSheetInputCursorDrawable;
    private final int bottomSheetPrimaryButtonTextColor;
    private final int bottomSheetSecondaryButtonTextColor;
    private final int greenTextColor;

    /**
     * Copies every Builder field into the final field of the same name. It reads the Builder's
     * private fields directly, which Java permits because Builder is nested in this class. Passing
     * a null builder throws NullPointerException at the first field read. The constructor is
     * public, so new SDKTheme(builder) gives the same result as builder.build().
     */
    public SDKTheme(Builder builder) {
        // Values are taken at this moment, so later setter calls on the same Builder never reach a
        // theme that is already built. For example: b.popupBG(1); t1 = b.build(); b.popupBG(2); t2
        // = b.build(). After these calls t1.getPopupBG() is 1 and t2.getPopupBG() is 2.
        this.screenBG = builder.screenBG;
        this.iconBGColor = builder.iconBGColor;
        this.tabSelectedBG = builder.tabSelectedBG;
        this.tabDisabledBG = builder.tabDisabledBG;
        this.tabSelectedTextColor = builder.tabSelectedTextColor;
        this.tabDisabledTextColor = builder.tabDisabledTextColor;
        this.avatarBG = builder.avatarBG;
        this.avatarNameTextColor = builder.avatarNameTextColor;
        this.avatarPriceImg = builder.avatarPriceImg;
        this.avatarPriceBG = builder.avatarPriceBG;
        this.avatarPriceTextColor = builder.avatarPriceTextColor;
        this.avatarSelected = builder.avatarSelected;
        this.avatarPurchasedBG = builder.avatarPurchasedBG;
        this.avatarPurchasedTextColor = builder.avatarPurchasedTextColor;
        // Only the String reference is copied, so the theme and the Builder point at the same
        // String object. This cannot leak changes, because Java Strings cannot be mutated. Calling
        // the setter again replaces only the Builder's own reference.
        this.avatarPurchasedText = builder.avatarPurchasedText;
        this.toolbarTitlePrimaryColor = builder.toolbarTitlePrimaryColor;
        this.toolbarTitleSecondaryColor = builder.toolbarTitleSecondaryColor;
        this.toolbarBG = builder.toolbarBG;
        this.toolbarBGSmall = builder.toolbarBGSmall;
        this.listContainerBG = builder.listContainerBG;
        this.listContainerNoteTextColor = builder.listContainerNoteTextColor;
        this.containerListItemBG = builder.containerListItemBG;
        this.containerListItemPrimaryTextColor = builder.containerListItemPrimaryTextColor;
        this.containerListItemSecondaryTextColor = builder.containerListItemSecondaryTextColor;
        this.containerListItemPrimaryBtnBG = builder.containerListItemPrimaryBtnBG;
        this.containerListItemPrimaryBtnTextColor = builder.containerListItemPrimaryBtnTextColor;
        this.containerListItemSecondaryBtnBG = builder.containerListItemSecondaryBtnBG;
        this.containerListItemSecondaryBtnTextColor = builder.containerListItemSecondaryBtnTextColor;
        this.gridItemBG = builder.gridItemBG;
        this.gridItemFG = builder.gridItemFG;
        this.gridItemClose = builder.gridItemClose;
        this.gridItemTextColor = builder.gridItemTextColor;
        this.gridItemBtnBG = builder.gridItemBtnBG;
        this.gridItemBtnTextColor = builder.gridItemBtnTextColor;
        this.waitingRoomPrimaryCardBG = builder.waitingRoomPrimaryCardBG;
        this.waitingRoomPrimaryCardTextColor = builder.waitingRoomPrimaryCardTextColor;
        this.waitingRoomPrimaryCardSecondaryTextColor = builder.waitingRoomPrimaryCardSecondaryTextColor;
        this.waitingRoomShareCardBG = builder.waitingRoomShareCardBG;
        this.waitingRoomShareCardTextColor = builder.waitingRoomShareCardTextColor;
        this.waitingRoomWhatsAppShare = builder.waitingRoomWhatsAppShare;
        this.waitingRoomOtherShare = builder.waitingRoomOtherShare;
        this.waitingRoomCircleVSBG = builder.waitingRoomCircleVSBG;
        this.waitingRoomCircleVSTextColor = builder.waitingRoomCircleVSTextColor;
        this.leaderBoardFirstRankBG = builder.leaderBoardFirstRankBG;
        this.leaderBoardFirstRankPrimaryTextColor = builder.leaderBoardFirstRankPrimaryTextColor;
        this.leaderBoardFirstRankSecondaryTextColor = builder.leaderBoardFirstRankSecondaryTextColor;
        this.leaderBoardSecondRankBG = builder.leaderBoardSecondRankBG;
        this.leaderBoardSecondRankPrimaryTextColor = builder.leaderBoardSecondRankPrimaryTextColor;
        this.leaderBoardSecondRankSecondaryTextColor = builder.leaderBoardSecondRankSecondaryTextColor;
        this.leaderBoardThirdRankBG = builder.leaderBoardThirdRankBG;
        this.leaderBoardThirdRankPrimaryTextColor = builder.leaderBoardThirdRankPrimaryTextColor;
        this.leaderBoardThirdRankSecondaryTextColor = builder.leaderBoardThirdRankSecondaryTextColor;
        this.popupBG = builder.popupBG;
        this.popupFG = builder.popupFG;
        this.popupPrimaryTextColor = builder.popupPrimaryTextColor;
        this.popupInputBG = builder.popupInputBG;
        this.popupInputTextColor = builder.popupInputTextColor;
        this.popupInputHintColor = builder.popupInputHintColor;
        this.popupInputCursorDrawable = builder.popupInputCursorDrawable;
        this.popupBtnBG = builder.popupBtnBG;
        this.popupBtnTextColor = builder.popupBtnTextColor;
        this.btnClose = builder.btnClose;
        // Only the Typeface reference is copied here. The built theme holds the very Typeface
        // instance the caller gave the Builder, not a duplicate.
        this.fontTypeface = builder.fontTypeface;
        this.primaryTextColor = builder.primaryTextColor;
        this.popupHighlightTextColor = builder.popupHighlightTextColor;
        this.primaryButtonBG = builder.primaryButtonBG;
        this.disabledButtonTextColor = builder.disabledButtonTextColor;
        this.disabledButtonBG = builder.disabledButtonBG;
        this.primaryLoaderColor = builder.primaryLoaderColor;
        this.primaryButtonTextColor = builder.primaryButtonTextColor;
        this.bottomSheetBG = builder.bottomSheetBG;
        this.bottomSheetPrimaryColor = builder.bottomSheetPrimaryColor;
        this.bottomSheetPrimaryButtonBG = builder.bottomSheetPrimaryButtonBG;
        this.bottomSheetSecondaryButtonBG = builder.bottomSheetSecondaryButtonBG;
        this.bottomSheetInputBG = builder.bottomSheetInputBG;
        this.bottomSheetInputTextColor = builder.bottomSheetInputTextColor;
        this.bottomSheetInputHintColor = builder.bottomSheetInputHintColor;
        this.bottomSheetInputCursorDrawable = builder.bottomSheetInputCursorDrawable;
        this.bottomSheetPrimaryButtonTextColor = builder.bottomSheetPrimaryButtonTextColor;
        this.bottomSheetSecondaryButtonTextColor = builder.bottomSheetSecondaryButtonTextColor;
        // Every field is a blank final, so leaving any field out of this list of assignments is a
        // compile error. That check keeps the list complete. No equivalent check exists for the
        // Builder side.
        this.greenTextColor = builder.greenTextColor;
    }

    /**
     * The getters below return the stored value unchanged, with no fallback. An attribute the
     * Builder never set reads as 0, or as null for the String and Typeface getters. The getters
     * are not in field order (getScreenBG, for example, comes after the toolbar getters), so look
     * them up by name rather than by position.
     */
    public int getIconBGColor() {
        return iconBGColor;
    }

    public int getTabSelectedBG() {
        return tabSelectedBG;
    }

    public int getTabDisabledBG() {
        return tabDisabledBG;
    }

    public int getTabSelectedTextColor() {
        return tabSelectedTextColor;
    }

    public int getTabDisabledTextColor() {
        return tabDisabledTextColor;
    }

    public int getAvatarBG() {
        return avatarBG;
    }

    public int getAvatarNameTextColor() {
        return avatarNameTextColor;
    }

    public int getAvatarPriceImg() {
        return avatarPriceImg;
    }

    public int getAvatarPriceBG() {
        return avatarPriceBG;
    }

    public int getAvatarPriceTextColor() {
        return avatarPriceTextColor;
    }

    /**
     * The getter's name differs from both its field and its Builder setter. The value stored by
     * Builder.avatarSelected(int) is returned here as getAvatarSelectedTick(), so searching for
     * only one of those names will miss the other end.
     */
    public int getAvatarSelectedTick() {
        return avatarSelected;
    }

    public int getAvatarPurchasedBG() {
        return avatarPurchasedBG;
    }

    public int getAvatarPurchasedTextColor() {
        return avatarPurchasedTextColor;
    }

    /**
     * This getter and getFontTypeface() are the only two that can return null. Every other getter
     * returns a primitive int, which always has a value.
     */
    public String getAvatarPurchasedText() {
        return avatarPurchasedText;
    }

    public int getToolbarTitlePrimaryColor() {
        return toolbarTitlePrimaryColor;
    }

    public int getToolbarTitleSecondaryColor() {
        return toolbarTitleSecondaryColor;
    }

    public int getToolbarBG() {
        return toolbarBG;
    }

    public int getToolbarBGSmall() {
        return toolbarBGSmall;
    }

    public int getScreenBG() {
        return screenBG;
    }

    public int getListContainerBG() {
        return listContainerBG;
    }

    public int getListContainerNoteTextColor() {
        return listContainerNoteTextColor;
    }

    public int getContainerListItemBG() {
        return containerListItemBG;
    }

    public int getContainerListItemPrimaryTextColor() {
        return containerListItemPrimaryTextColor;
    }

    public int getContainerListItemSecondaryTextColor() {
        return containerListItemSecondaryTextColor;
    }

    public int getContainerListItemPrimaryBtnBG() {
        return containerListItemPrimaryBtnBG;
    }

    public int getContainerListItemPrimaryBtnTextColor() {
        return containerListItemPrimaryBtnTextColor;
    }

    public int getContainerListItemSecondaryBtnBG() {
        return containerListItemSecondaryBtnBG;
    }

    public int getContainerListItemSecondaryBtnTextColor() {
        return containerListItemSecondaryBtnTextColor;
    }

    public int getGridItemBG() {
        return gridItemBG;
    }

    public int getGridItemFG() {
        return gridItemFG;
    }

    public int getGridItemClose() {
        return gridItemClose;
    }

    public int getGridItemTextColor() {
        return gridItemTextColor;
    }

    public int getGridItemBtnBG() {
        return gridItemBtnBG;
    }

    public int getGridItemBtnTextColor() {
        return gridItemBtnTextColor;
    }

    public int getWaitingRoomPrimaryCardBG() {
        return waitingRoomPrimaryCardBG;
    }

    public int getWaitingRoomPrimaryCardTextColor() {
        return waitingRoomPrimaryCardTextColor;
    }

    public int getWaitingRoomPrimaryCardSecondaryTextColor() {
        return waitingRoomPrimaryCardSecondaryTextColor;
    }

    public int getWaitingRoomShareCardBG() {
        return waitingRoomShareCardBG;
    }

    public int getWaitingRoomShareCardTextColor() {
        return waitingRoomShareCardTextColor;
    }

    public int getWaitingRoomWhatsAppShare() {
        return waitingRoomWhatsAppShare;
    }

    public int getWaitingRoomOtherShare() {
        return waitingRoomOtherShare;
    }

    public int getWaitingRoomCircleVSBG() {
        return waitingRoomCircleVSBG;
    }

    public int getWaitingRoomCircleVSTextColor() {
        return waitingRoomCircleVSTextColor;
    }

    public int getLeaderBoardFirstRankBG() {
        return leaderBoardFirstRankBG;
    }

    public int getLeaderBoardFirstRankPrimaryTextColor() {
        return leaderBoardFirstRankPrimaryTextColor;
    }

    public int getLeaderBoardFirstRankSecondaryTextColor() {
        return leaderBoardFirstRankSecondaryTextColor;
    }

    public int getLeaderBoardSecondRankBG() {
        return leaderBoardSecondRankBG;
    }

    public int getLeaderBoardSecondRankPrimaryTextColor() {
        return leaderBoardSecondRankPrimaryTextColor;
    }

    public int getLeaderBoardSecondRankSecondaryTextColor() {
        return leaderBoardSecondRankSecondaryTextColor;
    }

    public int getLeaderBoardThirdRankBG() {
        return leaderBoardThirdRankBG;
    }

    public int getLeaderBoardThirdRankPrimaryTextColor() {
        return leaderBoardThirdRankPrimaryTextColor;
    }

    public int getLeaderBoardThirdRankSecondaryTextColor() {
        return leaderBoardThirdRankSecondaryTextColor;
    }

    public int getPopupBG() {
        return popupBG;
    }

    public int getPopupFG() {
        return popupFG;
    }

    public int getPopupPrimaryTextColor() {
        return popupPrimaryTextColor;
    }

    public int getPopupInputBG() {
        return popupInputBG;
    }

    public int getPopupInputTextColor() {
        return popupInputTextColor;
    }

    public int getPopupInputHintColor() {
        return popupInputHintColor;
    }

    /**
     * This returns the raw int given to the Builder, or 0 if its setter was never called. If a
     * reader treats the value as an Android resource ID, 0 equals Resources.ID_NULL, which names
     * no resource.
     */
    public int getPopupInputCursorDrawable() {
        return popupInputCursorDrawable;
    }

    public int getPopupBtnBG() {
        return popupBtnBG;
    }

    public int getPopupBtnTextColor() {
        return popupBtnTextColor;
    }

    public int getBtnClose() {
        return btnClose;
    }

    /**
     * This returns null when no font was supplied. Callers that apply it to views should test for
     * null first, because neither this class nor the Builder substitutes a default.
     */
    public Typeface getFontTypeface() {
        return fontTypeface;
    }

    /**
     * If the Builder never set this value, it is 0. Read as an ARGB color int, in the form
     * android.graphics.Color uses, 0x00000000 has an alpha of 0. Text drawn with it would
     * therefore be fully transparent rather than falling back to some default color.
     */
    public int getPrimaryTextColor() {
        return primaryTextColor;
    }

    public int getPopupHighlightTextColor() {
        return popupHighlightTextColor;
    }

    public int getPrimaryButtonBG() {
        return primaryButtonBG;
    }

    public int getDisabledButtonTextColor() {
        return disabledButtonTextColor;
    }

    public int getDisabledButtonBG() {
        return disabledButtonBG;
    }

    public int getPrimaryLoaderColor() {
        return primaryLoaderColor;
    }

    public int getPrimaryButtonTextColor() {
        return primaryButtonTextColor;
    }

    public int getBottomSheetBG() {
        return bottomSheetBG;
    }

    public int getBottomSheetPrimaryColor() {
        return bottomSheetPrimaryColor;
    }

    public int getBottomSheetPrimaryButtonBG() {
        return bottomSheetPrimaryButtonBG;
    }

    public int getBottomSheetSecondaryButtonBG() {
        return bottomSheetSecondaryButtonBG;
    }

    public int getBottomSheetInputBG() {
        return bottomSheetInputBG;
    }

    public int getBottomSheetInputTextColor() {
        return bottomSheetInputTextColor;
    }

    public int getBottomSheetInputHintColor() {
        return bottomSheetInputHintColor;
    }

    public int getBottomSheetInputCursorDrawable() {
        return bottomSheetInputCursorDrawable;
    }

    public int getBottomSheetPrimaryButtonTextColor() {
        return bottomSheetPrimaryButtonTextColor;
    }

    public int getBottomSheetSecondaryButtonTextColor() {
        return bottomSheetSecondaryButtonTextColor;
    }

    /**
     * Whatever int the Builder received is returned here. Nothing in the class restricts the value
     * to any particular color, and an unset value is 0.
     */
    public int getGreenTextColor() {
        return greenTextColor;
    }

    /**
     * Mutable collector for a theme's values. Each field starts at Java's default (0 for int, null
     * for String and Typeface) and changes only when its setter is called. Setters may be called
     * in any order and any number of times, and the last call wins: screenBG(5).screenBG(7) leaves
     * 7. No setter is required, so new Builder().build() is legal and produces a theme whose
     * getters all return 0 or null. One Builder can produce several themes.
     */
    public static class Builder {
        /**
         * These fields mirror SDKTheme's fields one-to-one in name and type. They are not final,
         * because the setters overwrite them. The Builder has no synchronization, so fill a given
         * instance from a single thread, or build() may copy a mix of old and new values.
         */
        private int screenBG;
        private int iconBGColor;
        private int tabSelectedBG;
        private int tabDisabledBG;
        private int tabSelectedTextColor;
        private int tabDisabledTextColor;
        private int avatarBG;
        private int avatarNameTextColor;
        private int avatarPriceImg;
        private int avatarPriceBG;
        private int avatarPriceTextColor;
        private int avatarSelected;
        private int avatarPurchasedBG;
        private int avatarPurchasedTextColor;
        private String avatarPurchasedText;
        private int toolbarTitlePrimaryColor;
        private int toolbarTitleSecondaryColor;
        private int toolbarBG;
        private int toolbarBGSmall;
        private int listContainerBG;
        private int listContainerNoteTextColor;
        private int containerListItemBG;
        private int containerListItemPrimaryTextColor;
        private int containerListItemSecondaryTextColor;
        private int containerListItemPrimaryBtnBG;
        private int containerListItemPrimaryBtnTextColor;
        private int containerListItemSecondaryBtnBG;
        private int containerListItemSecondaryBtnTextColor;
        private int gridItemBG;
        private int gridItemFG;
        private int gridItemClose;
        private int gridItemTextColor;
        private int gridItemBtnBG;
        private int gridItemBtnTextColor;

        private int waitingRoomPrimaryCardBG;
        private int waitingRoomPrimaryCardTextColor;
        private int waitingRoomPrimaryCardSecondaryTextColor;
        private int waitingRoomShareCardBG;
        private int waitingRoomShareCardTextColor;
        private int waitingRoomWhatsAppShare;
        private int waitingRoomOtherShare;
        private int waitingRoomCircleVSBG;
        private int waitingRoomCircleVSTextColor;

        private int leaderBoardFirstRankBG;
        private int leaderBoardFirstRankPrimaryTextColor;
        private int leaderBoardFirstRankSecondaryTextColor;

        private int leaderBoardSecondRankBG;
        private int leaderBoardSecondRankPrimaryTextColor;
        private int leaderBoardSecondRankSecondaryTextColor;

        private int leaderBoardThirdRankBG;
        private int leaderBoardThirdRankPrimaryTextColor;
        private int leaderBoardThirdRankSecondaryTextColor;

        private int popupBG;
        private int popupFG;
        private int popupPrimaryTextColor;

        private int popupInputBG;
        private int popupInputTextColor;
        private int popupInputHintColor;
        private int popupInputCursorDrawable;

        private int popupBtnBG;
        private int popupBtnTextColor;

        private int btnClose;
        private Typeface fontTypeface;

        private int primaryTextColor;
        private int popupHighlightTextColor;
        private int primaryButtonBG;
        private int disabledButtonTextColor;
        private int disabledButtonBG;
        private int primaryLoaderColor;
        private int primaryButtonTextColor;
        private int bottomSheetBG;
        private int bottomSheetPrimaryColor;
        private int bottomSheetPrimaryButtonBG;
        private int bottomSheetSecondaryButtonBG;
        private int bottomSheetInputBG;
        private int bottomSheetInputTextColor;
        private int bottomSheetInputHintColor;
        private int bottomSheetInputCursorDrawable;
        private int bottomSheetPrimaryButtonTextColor;
        private int bottomSheetSecondaryButtonTextColor;
        private int greenTextColor;

        /**
         * Passes this Builder to the public SDKTheme constructor, which does all of the copying;
         * build() adds no checks or defaults. Each call returns a new object. SDKTheme does not
         * override equals, so two themes built with identical values still compare unequal under
         * equals(), and cannot serve as value-based map keys.
         */
        public SDKTheme build() {
            return new SDKTheme(this);
        }

        /**
         * Each setter stores its argument and returns this same Builder, not a copy, which is what
         * makes chaining work. A variable assigned from a setter's result refers to the one
         * Builder, so setter calls made through either reference change the same state.
         */
        public Builder iconBGColor(int iconBGColor) {
            // The parameter has the same name as the field, so the "this." qualifier is required
            // here and in every setter below. Without it, the line would assign the parameter to
            // itself, and the field would keep its default of 0 or null.
            this.iconBGColor = iconBGColor;
            return this;
        }

        public Builder tabSelectedBG(int tabSelectedBG) {
            this.tabSelectedBG = tabSelectedBG;
            return this;
        }

        public Builder tabDisabledBG(int tabDisabledBG) {
            this.tabDisabledBG = tabDisabledBG;
            return this;
        }

        public Builder tabSelectedTextColor(int tabSelectedTextColor) {
            this.tabSelectedTextColor = tabSelectedTextColor;
            return this;
        }

        public Builder tabDisabledTextColor(int tabDisabledTextColor) {
            this.tabDisabledTextColor = tabDisabledTextColor;
            return this;
        }

        public Builder avatarBG(int avatarBG) {
            this.avatarBG = avatarBG;
            return this;
        }

        public Builder avatarNameTextColor(int avatarNameTextColor) {
            this.avatarNameTextColor = avatarNameTextColor;
            return this;
        }

        public Builder avatarPriceImg(int avatarPriceImg) {
            this.avatarPriceImg = avatarPriceImg;
            return this;
        }

        public Builder avatarPriceBG(int avatarPriceBG) {
            this.avatarPriceBG = avatarPriceBG;
            return this;
        }

        public Builder avatarPriceTextColor(int avatarPriceTextColor) {
            this.avatarPriceTextColor = avatarPriceTextColor;
            return this;
        }

        public Builder avatarSelected(int avatarSelected) {
            this.avatarSelected = avatarSelected;
            return this;
        }

        public Builder avatarPurchasedBG(int avatarPurchasedBG) {
            this.avatarPurchasedBG = avatarPurchasedBG;
            return this;
        }

        public Builder avatarPurchasedTextColor(int avatarPurchasedTextColor) {
            this.avatarPurchasedTextColor = avatarPurchasedTextColor;
            return this;
        }

        /**
         * Null is accepted without complaint. Passing it leaves the built theme's String null,
         * exactly as if this setter had never been called.
         */
        public Builder avatarPurchasedText(String avatarPurchasedText) {
            this.avatarPurchasedText = avatarPurchasedText;
            return this;
        }

        public Builder toolbarTitlePrimaryColor(int toolbarTitlePrimaryColor) {
            this.toolbarTitlePrimaryColor = toolbarTitlePrimaryColor;
            return this;
        }

        public Builder toolbarTitleSecondaryColor(int toolbarTitleSecondaryColor) {
            this.toolbarTitleSecondaryColor = toolbarTitleSecondaryColor;
            return this;
        }

        public Builder toolbarBG(int toolbarBG) {
            this.toolbarBG = toolbarBG;
            return this;
        }

        public Builder toolbarBGSmall(int toolbarBGSmall) {
            this.toolbarBGSmall = toolbarBGSmall;
            return this;
        }

        public Builder screenBG(int screenBG) {
            this.screenBG = screenBG;
            return this;
        }

        public Builder listContainerBG(int listContainerBG) {
            this.listContainerBG = listContainerBG;
            return this;
        }

        public Builder listContainerNoteTextColor(int listContainerNoteTextColor) {
            this.listContainerNoteTextColor = listContainerNoteTextColor;
            return this;
        }

        public Builder containerListItemBG(int containerListItemBG) {
            this.containerListItemBG = containerListItemBG;
            return this;
        }

        public Builder containerListItemPrimaryTextColor(int containerListItemPrimaryTextColor) {
            this.containerListItemPrimaryTextColor = containerListItemPrimaryTextColor;
            return this;
        }

        public Builder containerListItemSecondaryTextColor(int containerListItemSecondaryTextColor) {
            this.containerListItemSecondaryTextColor = containerListItemSecondaryTextColor;
            return this;
        }

        public Builder containerListItemPrimaryBtnBG(int containerListItemPrimaryBtnBG) {
            this.containerListItemPrimaryBtnBG = containerListItemPrimaryBtnBG;
            return this;
        }

        public Builder containerListItemPrimaryBtnTextColor(int containerListItemPrimaryBtnTextColor) {
            this.containerListItemPrimaryBtnTextColor = containerListItemPrimaryBtnTextColor;
            return this;
        }

        public Builder containerListItemSecondaryBtnBG(int containerListItemSecondaryBtnBG) {
            this.containerListItemSecondaryBtnBG = containerListItemSecondaryBtnBG;
            return this;
        }

        public Builder containerListItemSecondaryBtnTextColor(int containerListItemSecondaryBtnTextColor) {
            this.containerListItemSecondaryBtnTextColor = containerListItemSecondaryBtnTextColor;
            return this;
        }

        public Builder gridItemBG(int gridItemBG) {
            this.gridItemBG = gridItemBG;
            return this;
        }

        public Builder gridItemFG(int gridItemFG) {
            this.gridItemFG = gridItemFG;
            return this;
        }

        public Builder gridItemClose(int gridItemClose) {
            this.gridItemClose = gridItemClose;
            return this;
        }

        public Builder gridItemTextColor(int gridItemTextColor) {
            this.gridItemTextColor = gridItemTextColor;
            return this;
        }

        public Builder gridItemBtnBG(int gridItemBtnBG) {
            this.gridItemBtnBG = gridItemBtnBG;
            return this;
        }

        public Builder gridItemBtnTextColor(int gridItemBtnTextColor) {
            this.gridItemBtnTextColor = gridItemBtnTextColor;
            return this;
        }

        public Builder waitingRoomPrimaryCardBG(int waitingRoomPrimaryCardBG) {
            this.waitingRoomPrimaryCardBG = waitingRoomPrimaryCardBG;
            return this;
        }

        public Builder waitingRoomPrimaryCardTextColor(int waitingRoomPrimaryCardTextColor) {
            this.waitingRoomPrimaryCardTextColor = waitingRoomPrimaryCardTextColor;
            return this;
        }

        public Builder waitingRoomPrimaryCardSecondaryTextColor(int waitingRoomPrimaryCardSecondaryTextColor) {
            this.waitingRoomPrimaryCardSecondaryTextColor = waitingRoomPrimaryCardSecondaryTextColor;
            return this;
        }

        public Builder waitingRoomShareCardBG(int waitingRoomShareCardBG) {
            this.waitingRoomShareCardBG = waitingRoomShareCardBG;
            return this;
        }

        public Builder waitingRoomShareCardTextColor(int waitingRoomShareCardTextColor) {
            this.waitingRoomShareCardTextColor = waitingRoomShareCardTextColor;
            return this;
        }

        public Builder waitingRoomWhatsAppShare(int waitingRoomWhatsAppShare) {
            this.waitingRoomWhatsAppShare = waitingRoomWhatsAppShare;
            return this;
        }

        public Builder waitingRoomOtherShare(int waitingRoomOtherShare) {
            this.waitingRoomOtherShare = waitingRoomOtherShare;
            return this;
        }

        public Builder waitingRoomCircleVSBG(int waitingRoomCircleVSBG) {
            this.waitingRoomCircleVSBG = waitingRoomCircleVSBG;
            return this;
        }

        public Builder waitingRoomCircleVSTextColor(int waitingRoomCircleVSTextColor) {
            this.waitingRoomCircleVSTextColor = waitingRoomCircleVSTextColor;
            return this;
        }

        /**
         * Each rank's three values are set by separate calls, and no bulk setter exists. Styling
         * all three ranks therefore takes the nine setters from here through
         * leaderBoardThirdRankSecondaryTextColor.
         */
        public Builder leaderBoardFirstRankBG(int leaderBoardFirstRankBG) {
            this.leaderBoardFirstRankBG = leaderBoardFirstRankBG;
            return this;
        }

        public Builder leaderBoardFirstRankPrimaryTextColor(int leaderBoardFirstRankPrimaryTextColor) {
            this.leaderBoardFirstRankPrimaryTextColor = leaderBoardFirstRankPrimaryTextColor;
            return this;
        }

        public Builder leaderBoardFirstRankSecondaryTextColor(int leaderBoardFirstRankSecondaryTextColor) {
            this.leaderBoardFirstRankSecondaryTextColor = leaderBoardFirstRankSecondaryTextColor;
            return this;
        }

        public Builder leaderBoardSecondRankBG(int leaderBoardSecondRankBG) {
            this.leaderBoardSecondRankBG = leaderBoardSecondRankBG;
            return this;
        }

        public Builder leaderBoardSecondRankPrimaryTextColor(int leaderBoardSecondRankPrimaryTextColor) {
            this.leaderBoardSecondRankPrimaryTextColor = leaderBoardSecondRankPrimaryTextColor;
            return this;
        }

        public Builder leaderBoardSecondRankSecondaryTextColor(int leaderBoardSecondRankSecondaryTextColor) {
            this.leaderBoardSecondRankSecondaryTextColor = leaderBoardSecondRankSecondaryTextColor;
            return this;
        }

        public Builder leaderBoardThirdRankBG(int leaderBoardThirdRankBG) {
            this.leaderBoardThirdRankBG = leaderBoardThirdRankBG;
            return this;
        }

        public Builder leaderBoardThirdRankPrimaryTextColor(int leaderBoardThirdRankPrimaryTextColor) {
            this.leaderBoardThirdRankPrimaryTextColor = leaderBoardThirdRankPrimaryTextColor;
            return this;
        }

        public Builder leaderBoardThirdRankSecondaryTextColor(int leaderBoardThirdRankSecondaryTextColor) {
            this.leaderBoardThirdRankSecondaryTextColor = leaderBoardThirdRankSecondaryTextColor;
            return this;
        }

        public Builder popupBG(int popupBG) {
            this.popupBG = popupBG;
            return this;
        }

        public Builder popupFG(int popupFG) {
            this.popupFG = popupFG;
            return this;
        }

        public Builder popupPrimaryTextColor(int popupPrimaryTextColor) {
            this.popupPrimaryTextColor = popupPrimaryTextColor;
            return this;
        }

        public Builder popupInputBG(int popupInputBG) {
            this.popupInputBG = popupInputBG;
            return this;
        }

        public Builder popupInputTextColor(int popupInputTextColor) {
            this.popupInputTextColor = popupInputTextColor;
            return this;
        }

        public Builder popupInputHintColor(int popupInputHintColor) {
            this.popupInputHintColor = popupInputHintColor;
            return this;
        }

        /**
         * No range or type check is made: any int, including a negative one, is stored and later
         * returned as-is by getPopupInputCursorDrawable().
         */
        public Builder popupInputCursorDrawable(int popupInputCursorDrawable) {
            this.popupInputCursorDrawable = popupInputCursorDrawable;
            return this;
        }

        public Builder popupBtnBG(int popupBtnBG) {
            this.popupBtnBG = popupBtnBG;
            return this;
        }

        public Builder popupBtnTextColor(int popupBtnTextColor) {
            this.popupBtnTextColor = popupBtnTextColor;
            return this;
        }

        public Builder btnClose(int btnClose) {
            this.btnClose = btnClose;
            return this;
        }

        /**
         * Null is accepted here. Once a theme is built, passing null cannot be told apart from
         * never calling this method.
         */
        public Builder fontTypeface(Typeface fontTypeface) {
            this.fontTypeface = fontTypeface;
            return this;
        }

        public Builder primaryTextColor(int primaryTextColor) {
            this.primaryTextColor = primaryTextColor;
            return this;
        }

        public Builder popupHighlightTextColor(int popupHighlightTextColor) {
            this.popupHighlightTextColor = popupHighlightTextColor;
            return this;
        }

        public Builder primaryButtonBG(int primaryButtonBG) {
            this.primaryButtonBG = primaryButtonBG;
            return this;
        }

        public Builder disabledButtonTextColor(int disabledButtonTextColor) {
            this.disabledButtonTextColor = disabledButtonTextColor;
            return this;
        }

        public Builder disabledButtonBG(int disabledButtonBG) {
            this.disabledButtonBG = disabledButtonBG;
            return this;
        }

        public Builder primaryLoaderColor(int primaryLoaderColor) {
            this.primaryLoaderColor = primaryLoaderColor;
            return this;
        }

        public Builder primaryButtonTextColor(int primaryButtonTextColor) {
            this.primaryButtonTextColor = primaryButtonTextColor;
            return this;
        }

        public Builder bottomSheetBG(int bottomSheetBG) {
            this.bottomSheetBG = bottomSheetBG;
            return this;
        }

        public Builder bottomSheetPrimaryColor(int bottomSheetPrimaryColor) {
            this.bottomSheetPrimaryColor = bottomSheetPrimaryColor;
            return this;
        }

        public Builder bottomSheetPrimaryButtonBG(int bottomSheetPrimaryButtonBG) {
            this.bottomSheetPrimaryButtonBG = bottomSheetPrimaryButtonBG;
            return this;
        }

        public Builder bottomSheetSecondaryButtonBG(int bottomSheetSecondaryButtonBG) {
            this.bottomSheetSecondaryButtonBG = bottomSheetSecondaryButtonBG;
            return this;
        }

        public Builder bottomSheetInputBG(int bottomSheetInputBG) {
            this.bottomSheetInputBG = bottomSheetInputBG;
            return this;
        }

        public Builder bottomSheetInputTextColor(int bottomSheetInputTextColor) {
            this.bottomSheetInputTextColor = bottomSheetInputTextColor;
            return this;
        }

        public Builder bottomSheetInputHintColor(int bottomSheetInputHintColor) {
            this.bottomSheetInputHintColor = bottomSheetInputHintColor;
            return this;
        }

        public Builder bottomSheetInputCursorDrawable(int bottomSheetInputCursorDrawable) {
            this.bottomSheetInputCursorDrawable = bottomSheetInputCursorDrawable;
            return this;
        }

        public Builder bottomSheetPrimaryButtonTextColor(int bottomSheetPrimaryButtonTextColor) {
            this.bottomSheetPrimaryButtonTextColor = bottomSheetPrimaryButtonTextColor;
            return this;
        }

        public Builder bottomSheetSecondaryButtonTextColor(int bottomSheetSecondaryButtonTextColor) {
            this.bottomSheetSecondaryButtonTextColor = bottomSheetSecondaryButtonTextColor;
            return this;
        }

        /**
         * Adding a new attribute means editing five places that must agree by name: the SDKTheme
         * field, its assignment in the constructor, its getter, the Builder field, and a setter
         * like this one. The compiler catches a missing constructor assignment, but a missing
         * setter compiles and yields 0 or null.
         */
        public Builder greenTextColor(int greenTextColor) {
            this.greenTextColor = greenTextColor;
            return this;
        }

    }
}
