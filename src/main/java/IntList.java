/**
 * Growable list of ints, used by BitmapFont.wrapText to collect line starts.
 */
public final class IntList {
    int[] items = new int[16];
    int count;

    public final void add(int value) {
        // When the array is full, the 17th add grows it from 16 to 32 slots, keeping the first
        // count values.
        if (count == items.length) {
            int[] grown = new int[count * 2];
            System.arraycopy(items, 0, grown, 0, count);
            items = grown;
        }
        items[count++] = value;
    }

    /**
     * With count 0 this reads index -1 and throws ArrayIndexOutOfBoundsException, so callers must
     * check isEmpty first.
     */
    public final int last() {
        return items[count - 1];
    }

    public final boolean isEmpty() {
        return count == 0;
    }

    public final int size() {
        return count;
    }

    public final int[] toArray() {
        // The copy holds only count values, so later adds do not change the returned array.
        int[] result = new int[count];
        System.arraycopy(items, 0, result, 0, count);
        return result;
    }
}
