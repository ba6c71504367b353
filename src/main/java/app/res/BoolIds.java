/*
 * Keeps integer resource ids in public static fields of an abstract class, so nothing is
 * instantiated and every field can be reassigned because none is final. The numbered fields carry
 * fixed literals. The named fields are copied from the app's generated R.dimen class when this
 * class initializes, so they hold dimension ids despite the class name.
 */
package app.res;

public abstract class BoolIds {
    public static int bool1 = 0x7f060073;
    public static int bool2 = 0x7f060093;
    public static int bool3 = 0x7f060094;
    public static int bool4 = 0x7f060095;
    public static int bool5 = 0x7f060096;
    public static int bool6 = 0x7f060097;
    public static int bool7 = 0x7f0600f7;
    public static int bool8 = 0x7f06010f;
    public static int bool9 = 0x7f06012f;
    public static int bool10 = 0x7f06018e;
    public static int bool11 = 0x7f06018f;
    public static int bool12 = 0x7f060190;
    public static int bool13 = 0x7f06044b;
    public static int bool14 = 0x7f06048c;
    public static int bool15 = 0x7f0604c4;
    public static int bool16 = 0x7f0604c5;
    public static int bool17 = 0x7f0604c6;
    public static int bool18 = 0x7f0604e6;
    public static int bool19 = 0x7f06050a;

    // Names the code uses, pointing at the app's resources (the type is the one each caller reads).
    public static int avatarBorderPadding = com.dalnovia.selrivio.R.dimen.avatar_border_padding;
    public static int avatarBorderWidth = com.dalnovia.selrivio.R.dimen.avatar_border_width;
    public static int board_margin = com.dalnovia.selrivio.R.dimen.board_margin;
    public static int board_padding = com.dalnovia.selrivio.R.dimen.board_padding;
    public static int controls_margin = com.dalnovia.selrivio.R.dimen.controls_margin;
    /**
     * pieceSize below reads the same R.dimen entry as piece_size, so both start with one id but
     * are separate fields: reassigning one leaves the other unchanged.
     */
    public static int piece_size = com.dalnovia.selrivio.R.dimen.piece_size;
    public static int header_margin = com.dalnovia.selrivio.R.dimen.header_margin;
    public static int highlightOffset = com.dalnovia.selrivio.R.dimen.highlight_offset;
    public static int pieceSize = com.dalnovia.selrivio.R.dimen.piece_size;
    public static int selection_size = com.dalnovia.selrivio.R.dimen.selection_size;
    public static int touch_radius = com.dalnovia.selrivio.R.dimen.touch_radius;
}
