/*
 * Holds attribute-id arrays plus index, count and flag ints, all public, static and mutable.
 */
package app.res;

public abstract class StyleableIds {
    /**
     * With no initializer this starts at 0, as does unsetCount.
     */
    public static int unsetIndex;
    public static int unsetCount;
    public static int defaultFlag = 1;
    public static int[] attrsFirstPair = {0x7f030347, 0x7f030348};
    public static int[] attrsSingleA = {0x7f030409};
    public static int[] attrsSecondPair = {0x7f03044b, 0x7f03044c};
    public static int[] attrsSingleB = {0x7f030221};
}
