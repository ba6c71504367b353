/*
 * Holds one style resource id in a static int field that can be reassigned.
 */
package app.res;

public abstract class StyleIds {
    public static int style1 = 0x7f10019c;
}
