/*
 * Holds one attribute resource id in a static int that is not final, so it can be reassigned.
 */
package app.res;

public abstract class AttrIds {
    public static int attr1 = 0x7f030409;
}
