/*
 * Keeps color resource ids in static, non-final int fields of an abstract class that is used only
 * through its statics. The numbered fields are fixed literals, while the named fields take their
 * values from the app's generated R.color class at class initialization.
 */
package app.res;

public abstract class ColorIds {
    public static int color1 = 0x7f050024;
    public static int color2 = 0x7f050031;
    public static int color3 = 0x7f050037;
    public static int color4 = 0x7f05005d;
    public static int color5 = 0x7f05008a;
    public static int color6 = 0x7f05009c;
    public static int color7 = 0x7f05009e;
    public static int color8 = 0x7f0500a1;
    public static int color9 = 0x7f0500aa;
    public static int color10 = 0x7f05034b;
    public static int color11 = 0x7f05034c;
    public static int color12 = 0x7f05034d;
    public static int color13 = 0x7f050355;
    public static int color14 = 0x7f050365;
    public static int color15 = 0x7f050367;

    // Names the code uses, pointing at the app's resources (the type is the one each caller reads).
    public static int overlay_dim = com.dalnovia.selrivio.R.color.overlay_dim;
    /**
     * Field names need not match the entries they read; for example, avatarBorderColor reads
     * avatar_border.
     */
    public static int avatarBorderColor = com.dalnovia.selrivio.R.color.avatar_border;
    public static int count_highlight = com.dalnovia.selrivio.R.color.count_highlight;
    public static int loseText = com.dalnovia.selrivio.R.color.lose_text;
    public static int name_field_tint = com.dalnovia.selrivio.R.color.name_field_tint;
    public static int overLimit = com.dalnovia.selrivio.R.color.over_limit;
    public static int scoreColor = com.dalnovia.selrivio.R.color.score_color;
    /**
     * Reads the same R.color entry as scoreColor, so both start with one id and differ only if one
     * is reassigned.
     */
    public static int score_highlight = com.dalnovia.selrivio.R.color.score_color;
    public static int selection = com.dalnovia.selrivio.R.color.selection;
    public static int withinLimit = com.dalnovia.selrivio.R.color.within_limit;
}
