/*
 * Holds integer identifiers for a set of resources, grouped into nested holder classes named after
 * Android resource types: color, dimen, drawable, id, layout, string and style. Callers read a
 * field such as IAMResourceIds.layout.iam_store_view and pass the int to whatever API looks
 * resources up by id; this class does no lookup itself. Neither the outer class nor any holder can
 * be instantiated, so values are reached only through static field access. Within each holder the
 * values rise in the same order as the field names sort, and the holders' values fall in separate
 * ranges that do not overlap.
 */
package com.selrivio.inappmarket;

/**
 * Final with a private constructor, so it cannot be subclassed or instantiated. Every field is
 * static and lives in a nested holder, so a reference always names the holder first, for example
 * IAMResourceIds.string.gems.
 */
public final class IAMResourceIds {


    /**
     * Private so that the class acts only as a namespace; nothing inside the class creates an
     * instance either.
     */
    private IAMResourceIds() {
    }

    /**
     * Color identifiers, all between 2131034147 and 2131034986. The fields are static but not
     * final, so Java does not treat them as constant expressions: they cannot serve as switch case
     * labels, and an assignment anywhere changes the value every later reader sees.
     */
    public static final class color {

        /**
         * Consecutive fields differ by uneven amounts, for example black is 2131034151 and brown
         * is 2131034162, so no identifier can be worked out from its neighbour by adding one.
         */
        public static int bg_alpha = 2131034147;
        public static int bg_dark_alpha = 2131034149;
        /**
         * black and black_454545 are separate fields with different values, 2131034151 and
         * 2131034152; the name suffix does not make one derive from the other.
         */
        public static int black = 2131034151;
        public static int black_454545 = 2131034152;
        public static int brown = 2131034162;
        public static int loader_red = 2131034283;
        public static int purple_200 = 2131034952;
        public static int purple_500 = 2131034953;
        public static int purple_700 = 2131034954;
        public static int store_primary_color = 2131034966;
        public static int teal_200 = 2131034975;
        public static int teal_700 = 2131034976;
        public static int white = 2131034983;
        public static int yellow = 2131034986;

        /**
         * Each holder repeats the private-constructor pattern, so none of the seven holders can be
         * instantiated either.
         */
        private color() {
        }
    }

    /**
     * Dimension identifiers, from 2131099730 up to 2131100890. The numeric suffixes in the names
     * are only part of the identifier; the class gives them no unit and uses them in no
     * calculation.
     */
    public static final class dimen {

        public static int banner_ad_height = 2131099730;
        /**
         * Names sort as strings, not as numbers, and the values follow that string order:
         * border_01 is 2131099764, border_05 is 2131099767, border_1 is 2131099768, border_105 is
         * 2131099769 and border_2 is 2131099770. A larger suffix therefore does not mean a larger
         * identifier.
         */
        public static int border_01 = 2131099764;
        public static int border_02 = 2131099765;
        public static int border_03 = 2131099766;
        public static int border_05 = 2131099767;
        public static int border_1 = 2131099768;
        public static int border_105 = 2131099769;
        public static int border_2 = 2131099770;
        public static int border_3 = 2131099771;
        /**
         * The same string ordering puts btn_height_100 at 2131099774, ahead of btn_height_30 at
         * 2131099775.
         */
        public static int btn_height_100 = 2131099774;
        public static int btn_height_30 = 2131099775;
        public static int btn_height_36 = 2131099776;
        public static int btn_height_38 = 2131099777;
        public static int btn_height_40 = 2131099778;
        public static int btn_height_50 = 2131099779;
        public static int btn_height_55 = 2131099780;
        public static int btn_height_60 = 2131099781;
        public static int btn_width_100 = 2131099782;
        public static int btn_width_120 = 2131099783;
        public static int btn_width_125 = 2131099784;
        public static int btn_width_140 = 2131099785;
        public static int btn_width_150 = 2131099786;
        public static int btn_width_160 = 2131099787;
        public static int btn_width_180 = 2131099788;
        public static int btn_width_200 = 2131099789;
        public static int btn_width_220 = 2131099790;
        public static int btn_width_50 = 2131099791;
        public static int btn_width_60 = 2131099792;
        public static int btn_width_80 = 2131099793;
        public static int elevation_4 = 2131099894;
        /**
         * Among the icon fields, icon_100 is 2131100009 and icon_12 is 2131100011, again because
         * the names compare character by character.
         */
        public static int icon_100 = 2131100009;
        public static int icon_110 = 2131100010;
        public static int icon_12 = 2131100011;
        public static int icon_120 = 2131100012;
        public static int icon_140 = 2131100013;
        public static int icon_16 = 2131100014;
        public static int icon_160 = 2131100015;
        public static int icon_18 = 2131100016;
        public static int icon_180 = 2131100017;
        public static int icon_20 = 2131100018;
        public static int icon_200 = 2131100019;
        public static int icon_21 = 2131100020;
        public static int icon_22 = 2131100021;
        public static int icon_220 = 2131100022;
        public static int icon_23 = 2131100023;
        public static int icon_24 = 2131100024;
        public static int icon_25 = 2131100025;
        public static int icon_26 = 2131100026;
        public static int icon_27 = 2131100027;
        public static int icon_28 = 2131100028;
        public static int icon_280 = 2131100029;
        public static int icon_300 = 2131100030;
        public static int icon_32 = 2131100031;
        public static int icon_35 = 2131100032;
        public static int icon_36 = 2131100033;
        public static int icon_40 = 2131100034;
        public static int icon_44 = 2131100035;
        public static int icon_45 = 2131100036;
        public static int icon_48 = 2131100037;
        public static int icon_52 = 2131100038;
        public static int icon_56 = 2131100039;
        public static int icon_60 = 2131100040;
        public static int icon_65 = 2131100041;
        public static int icon_70 = 2131100042;
        public static int icon_75 = 2131100043;
        public static int icon_90 = 2131100044;
        public static int icon_95 = 2131100045;
        public static int line_2 = 2131100096;
        public static int line_3 = 2131100097;
        public static int line_4 = 2131100098;
        /**
         * padding_05 through padding_84 take the 27 consecutive values 2131100748 to 2131100774,
         * ordered by name. For example padding_1, padding_10 and padding_12 are 2131100749,
         * 2131100750 and 2131100751, and padding_2 only comes next at 2131100754.
         */
        public static int padding_05 = 2131100748;
        public static int padding_1 = 2131100749;
        public static int padding_10 = 2131100750;
        public static int padding_12 = 2131100751;
        public static int padding_14 = 2131100752;
        public static int padding_16 = 2131100753;
        public static int padding_2 = 2131100754;
        public static int padding_20 = 2131100755;
        public static int padding_24 = 2131100756;
        public static int padding_28 = 2131100757;
        public static int padding_3 = 2131100758;
        public static int padding_32 = 2131100759;
        public static int padding_36 = 2131100760;
        public static int padding_4 = 2131100761;
        public static int padding_40 = 2131100762;
        public static int padding_44 = 2131100763;
        public static int padding_48 = 2131100764;
        public static int padding_5 = 2131100765;
        public static int padding_52 = 2131100766;
        public static int padding_56 = 2131100767;
        public static int padding_6 = 2131100768;
        public static int padding_60 = 2131100769;
        public static int padding_76 = 2131100770;
        public static int padding_78 = 2131100771;
        public static int padding_8 = 2131100772;
        public static int padding_82 = 2131100773;
        public static int padding_84 = 2131100774;
        /**
         * popup_height and popup_width are separate series. popup_width_140 is 2131100811, not the
         * value that follows popup_height_80 (2131100789), so code that walks one series must not
         * assume the other continues it.
         */
        public static int popup_height_105 = 2131100783;
        public static int popup_height_125 = 2131100784;
        public static int popup_height_130 = 2131100785;
        public static int popup_height_250 = 2131100786;
        public static int popup_height_360 = 2131100787;
        public static int popup_height_50 = 2131100788;
        public static int popup_height_80 = 2131100789;
        public static int popup_width_140 = 2131100811;
        /**
         * radius_2 (2131100820) follows radius_12 (2131100819) and radius_20 follows it
         * (2131100821), because of string ordering.
         */
        public static int radius_10 = 2131100818;
        public static int radius_12 = 2131100819;
        public static int radius_2 = 2131100820;
        public static int radius_20 = 2131100821;
        public static int radius_3 = 2131100822;
        public static int radius_4 = 2131100823;
        public static int radius_6 = 2131100824;
        public static int radius_7 = 2131100825;
        public static int radius_8 = 2131100826;
        /**
         * Because the names sort as strings, text_28 is 2131100888 while text_8 and text_9 come
         * last at 2131100889 and 2131100890. Looking these up by suffix needs an explicit mapping,
         * not arithmetic on the values.
         */
        public static int text_10 = 2131100876;
        public static int text_11 = 2131100877;
        public static int text_12 = 2131100878;
        public static int text_13 = 2131100879;
        public static int text_14 = 2131100880;
        public static int text_15 = 2131100881;
        public static int text_16 = 2131100882;
        public static int text_17 = 2131100883;
        public static int text_18 = 2131100884;
        public static int text_20 = 2131100885;
        public static int text_22 = 2131100886;
        public static int text_24 = 2131100887;
        public static int text_28 = 2131100888;
        public static int text_8 = 2131100889;
        public static int text_9 = 2131100890;

        private dimen() {
        }
    }

    /**
     * Drawable identifiers, between 2131165348 and 2131165676; none equals a value in another
     * holder.
     */
    public static final class drawable {

        public static int black_line = 2131165348;
        public static int btn_dark_red = 2131165358;
        public static int btn_light_green = 2131165362;
        public static int btn_light_grey = 2131165363;
        public static int daily_rewards_popup_bg = 2131165422;
        public static int iam_store_bg = 2131165441;
        /**
         * ic_gem (2131165473) is a separate entry from the numbered series ic_gems_1 through
         * ic_gems_7, which take the consecutive values 2131165474 to 2131165480. An index from 1
         * to 7 can be turned into one of these fields with a switch or an array, but not by
         * offsetting ic_gem.
         */
        public static int ic_gem = 2131165473;
        public static int ic_gems_1 = 2131165474;
        public static int ic_gems_2 = 2131165475;
        public static int ic_gems_3 = 2131165476;
        public static int ic_gems_4 = 2131165477;
        public static int ic_gems_5 = 2131165478;
        public static int ic_gems_6 = 2131165479;
        public static int ic_gems_7 = 2131165480;
        public static int ic_purchased = 2131165493;
        public static int ic_reward = 2131165494;
        public static int ic_watch = 2131165497;
        /**
         * The eight inventory_product fields are consecutive (2131165512 to 2131165520, with a gap
         * at 2131165511 not used here) and sorted by name, so the header variants sit between the
         * blue/green and orange/purple/teal backgrounds rather than beside their matching color.
         */
        public static int inventory_product_blue_bg = 2131165512;
        public static int inventory_product_green_bg = 2131165513;
        public static int inventory_product_header_blue_bg = 2131165514;
        public static int inventory_product_header_orange_bg = 2131165515;
        public static int inventory_product_header_purple_bg = 2131165516;
        public static int inventory_product_header_teal_bg = 2131165517;
        public static int inventory_product_orange_bg = 2131165518;
        public static int inventory_product_purple_bg = 2131165519;
        public static int inventory_product_teal_bg = 2131165520;
        public static int product_card_disabled_bg = 2131165625;
        /**
         * remove_ads is also a field name in the string holder, with the value 2131689963. The two
         * are distinct identifiers, and an unqualified name refers to neither, so the holder must
         * always be written out.
         */
        public static int remove_ads = 2131165633;
        public static int remove_ads_popup_bg = 2131165634;
        public static int remove_ads_product_bg = 2131165635;
        public static int rounded_bg_purchased = 2131165642;
        public static int rounded_dark_bg = 2131165647;
        public static int sell_avatar_bg = 2131165649;
        public static int sell_board_bg = 2131165650;
        public static int sell_piece_bg = 2131165651;
        public static int store_banner = 2131165660;
        public static int store_header = 2131165661;
        /**
         * The tab fields pair each color with a highlighter, for example tab_blue 2131165668 and
         * tab_blue_highlighter 2131165669. tab_disabled has no highlighter partner in this holder.
         */
        public static int tab_blue = 2131165668;
        public static int tab_blue_highlighter = 2131165669;
        public static int tab_disabled = 2131165670;
        public static int tab_orange = 2131165671;
        public static int tab_orange_highlighter = 2131165672;
        public static int tab_purple = 2131165673;
        public static int tab_purple_highlighter = 2131165674;
        public static int tab_teal = 2131165675;
        public static int tab_teal_highlighter = 2131165676;

        private drawable() {
        }
    }

    /**
     * View identifiers, from 2131230835 to 2131231932, sorted by name using character codes, so
     * uppercase letters sort before lowercase ones.
     */
    public static final class id {

        public static int bgDailyRewardsClaimCTA = 2131230835;
        public static int bgRemoveAds = 2131230850;
        public static int bottomSpaceView = 2131230869;
        public static int clDailyRewardsPopup = 2131230930;
        public static int clDailyRewardsRoot = 2131230931;
        public static int clGemProductRow = 2131230944;
        public static int clInventory = 2131230949;
        public static int clInventoryProductPopup = 2131230950;
        public static int clInventoryProductRoot = 2131230951;
        public static int clLoaderView = 2131230956;
        public static int clProductRow = 2131230966;
        public static int clRemoveAds = 2131230972;
        public static int clRemoveAdsPopup = 2131230973;
        public static int clRemoveAdsRoot = 2131230974;
        public static int clStoreHeaderGemsView = 2131230981;
        public static int clStoreRootView = 2131230982;
        public static int clWatchAdPopup = 2131230989;
        public static int clWatchAdRoot = 2131230990;
        public static int clWatchAdView = 2131230991;
        public static int dailyRewardsPopupLoaderView = 2131231053;
        public static int gemsCollectView = 2131231147;
        public static int horizontalGuideline = 2131231172;
        public static int inventoryBottomSpaceView = 2131231191;
        public static int inventoryPopupLoaderView = 2131231192;
        public static int inventorySpace = 2131231193;
        public static int ivDailyRewardClose = 2131231208;
        public static int ivDailyRewards = 2131231209;
        public static int ivDailyRewardsClaimCTA = 2131231210;
        public static int ivGems = 2131231213;
        public static int ivInventoryProduct = 2131231215;
        public static int ivInventoryProductClose = 2131231216;
        public static int ivInventoryProductPrice = 2131231217;
        public static int ivInventoryProductPurchased = 2131231218;
        public static int ivLoaderView = 2131231219;
        public static int ivProduct = 2131231229;
        public static int ivProductPrice = 2131231230;
        public static int ivProductPurchased = 2131231231;
        public static int ivRemoveAds = 2131231234;
        public static int ivRemoveAdsClose = 2131231235;
        public static int ivStoreClose = 2131231238;
        public static int ivStoreHeaderGemsView = 2131231239;
        /**
         * ivWatchAD (2131231245) and ivWatchAd (2131231246) differ only in letter case. Java
         * identifiers are case-sensitive, so these are two separate fields with different values,
         * and the uppercase one sorts first.
         */
        public static int ivWatchAD = 2131231245;
        /**
         * ivWatchAd also differs from ivWatchAdClose, 2131231247; choosing the wrong one of the
         * three similar names gives another identifier without any compile error.
         */
        public static int ivWatchAd = 2131231246;
        public static int ivWatchAdClose = 2131231247;
        public static int llExtraGems = 2131231315;
        public static int llGems = 2131231316;
        public static int llInventoryProductPrice = 2131231317;
        public static int llInventoryProductPurchased = 2131231318;
        public static int llProductPrice = 2131231319;
        public static int llProductPurchased = 2131231320;
        public static int llStoreInventory = 2131231321;
        /**
         * The loader ids in this holder (clLoaderView, ivLoaderView, pbLoaderView, storeLoaderView
         * and the per-popup loader views) each have their own value. Sharing a name fragment does
         * not make them interchangeable.
         */
        public static int pbLoaderView = 2131231489;
        public static int removeAdsPopupLoaderView = 2131231527;
        public static int rvInventoryItems = 2131231551;
        public static int space = 2131231612;
        public static int storeBannerView = 2131231643;
        public static int storeHeaderViewBG = 2131231644;
        public static int storeLoaderView = 2131231645;
        public static int storePopupView = 2131231646;
        public static int svStoreView = 2131231652;
        public static int tabHighlighter = 2131231660;
        public static int tlProductTabs = 2131231698;
        public static int tvDailyRewards = 2131231727;
        public static int tvDailyRewardsClaimCTA = 2131231728;
        public static int tvGemsQuantity = 2131231736;
        public static int tvInventoryHeading = 2131231739;
        public static int tvInventoryProduct = 2131231740;
        public static int tvInventoryProductPrice = 2131231741;
        public static int tvInventoryProductPurchased = 2131231742;
        public static int tvProductPrice = 2131231770;
        public static int tvProductPurchased = 2131231771;
        public static int tvProductTab = 2131231772;
        public static int tvProductTitle = 2131231773;
        public static int tvQuantity = 2131231774;
        public static int tvRemoveAdsCTA = 2131231780;
        public static int tvRemoveAdsPrice = 2131231781;
        public static int tvRemoveAdsSecondaryMessage = 2131231782;
        public static int tvRemoveAdsTitle = 2131231783;
        public static int tvSecondaryActionCTA = 2131231791;
        public static int tvStoreHeaderGemsCount = 2131231794;
        public static int tvStoreHeading = 2131231795;
        public static int tvTotalQuantity = 2131231801;
        public static int tvWatchAd = 2131231806;
        public static int tvWatchAdCTA = 2131231807;
        public static int verticalGuideline = 2131231921;
        public static int watchAdPopupLoaderView = 2131231932;

        private id() {
        }
    }

    /**
     * Layout identifiers are the twelve consecutive values 2131427416 to 2131427427, one per
     * field, in name order.
     */
    public static final class layout {

        public static int iam_daily_reward_popup_view = 2131427416;
        public static int iam_gems_collect_view = 2131427417;
        public static int iam_inventory_product_popup_view = 2131427418;
        public static int iam_loader_view = 2131427419;
        public static int iam_product_tab_view = 2131427420;
        public static int iam_remove_ads_popup_view = 2131427421;
        public static int iam_store_gem_product_row = 2131427422;
        public static int iam_store_inventory_view = 2131427423;
        public static int iam_store_product_row = 2131427424;
        public static int iam_store_remove_ads_view = 2131427425;
        /**
         * iam_store_view (2131427426) sorts after iam_store_remove_ads_view, since 'r' comes
         * before 'v'.
         */
        public static int iam_store_view = 2131427426;
        public static int iam_watch_ad_popup_view = 2131427427;

        private layout() {
        }
    }

    /**
     * String identifiers, from 2131689513 to 2131690118. They are ints, so code that expects text
     * has to resolve them first; concatenating one directly yields the number.
     */
    public static final class string {

        public static int alert = 2131689513;
        public static int avatars = 2131689526;
        public static int board = 2131689552;
        public static int daily_rewards = 2131689645;
        public static int domino = 2131689650;
        public static int error_while_getting_product_list = 2131689665;
        public static int free = 2131689696;
        public static int gems = 2131689701;
        /**
         * gems and gems_collected are consecutive (2131689701 and 2131689702) only because their
         * names sort next to each other; the shared prefix creates no link between the values.
         */
        public static int gems_collected = 2131689702;
        public static int get_2x = 2131689703;
        public static int get_gems = 2131689704;
        public static int get_rewards = 2131689706;
        public static int give_ad_consent = 2131689708;
        public static int give_ad_consent_message = 2131689709;
        public static int insufficient_gems = 2131689721;
        public static int market_heading = 2131689764;
        public static int no_ads = 2131689876;
        public static int no_network = 2131689882;
        public static int piece = 2131689918;
        /**
         * purchase_successful (2131689954) sorts before purchased (2131689955) because '_' has a
         * lower character code than 'd'.
         */
        public static int purchase_successful = 2131689954;
        public static int purchased = 2131689955;
        public static int remove_ads = 2131689963;
        public static int watch_ad = 2131690118;

        private string() {
        }
    }

    /**
     * Style identifiers; only one entry is declared here.
     */
    public static final class style {

        /**
         * Theme_InAppMarket is 2131755578, the only value at or above 2131755578 in this class,
         * which keeps it clear of every other holder's range.
         */
        public static int Theme_InAppMarket = 2131755578;

        private style() {
        }
    }
}
