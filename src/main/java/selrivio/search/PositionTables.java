/*
 * Converts between board indices 0..23 and positions numbered 1..24 through two lookup tables, so
 * index 5 gives position 6 and back. lookupZeroBased maps negative input to 0 and lookupOneBased
 * maps input below 1 to -1; larger indices throw ArrayIndexOutOfBoundsException.
 */
package selrivio.search;

public abstract class PositionTables {

    // board index (0..23) -> wire position (1..24)
    private static int[] valuesFromZero = {
            1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24
    };

    // wire position (1..24) -> board index (0..23); wire 0 is none
    private static int[] valuesFromOne = {
            -1, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23
    };

    public static int lookupZeroBased(int index) {
        if (index < 0) {
            return 0;
        }
        return PositionTables.valuesFromZero[index];
    }

    public static int lookupOneBased(int index) {
        if (index < 1) {
            return -1;
        }
        return PositionTables.valuesFromOne[index];
    }

}
