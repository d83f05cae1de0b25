package net.peldanix.support;

import org.apache.commons.lang3.ArrayUtils;

public class ArrayUtil {
    /**
     * Returns -1 when the value is absent.
     */
    public static int indexOf(int[] array, int value) {
        return ArrayUtils.indexOf(array, value);
    }

    /**
     * A null array gives null; otherwise each element is boxed.
     */
    public static Integer[] toObjectsArray(int[] array) {
        return ArrayUtils.toObject(array);
    }
}
