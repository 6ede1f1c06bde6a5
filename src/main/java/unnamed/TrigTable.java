package unnamed;

/**
 * Sine and cosine of whole degrees in 8-bit fixed point, so 256 stands for 1: callers multiply by
 * the result and shift right by 8. Also sorts the high-score table.
 */
final class TrigTable {

    static int sin(int degrees) {
        return (int) Math.floor(Math.sin(Math.toRadians(degrees)) * 256 + 0.5);
    }

    static int cos(int degrees) {
        return (int) Math.floor(Math.cos(Math.toRadians(degrees)) * 256 + 0.5);
    }

    /**
     * Sorts the first count entries from highest to lowest; a count outside the table, such as the
     * 0xffffffff the result screen passes, sorts all of it.
     */
    static void sortDescending(int[] values, int count) {
        if (count < 0 || count > values.length) {
            count = values.length;
        }
        for (int i = 1; i < count; i++) {
            int value = values[i];
            int j = i - 1;
            while (j >= 0 && values[j] < value) {
                values[j + 1] = values[j];
                j--;
            }
            values[j + 1] = value;
        }
    }
}
