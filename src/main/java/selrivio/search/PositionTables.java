package selrivio.search;

public abstract class PositionTables {

    private static int[] valuesFromZero = {

    };

    private static int[] valuesFromOne = {
                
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
