package com.weldarix.vshop.util;

import java.util.Collection;
import java.util.Map;

public class CollectionUtil {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    /** Size of the square video fitted into a display of displayW x displayH: {w, h}. */
    public static int[] calculateInSampleSize(int displayW, int displayH) {
        int side = Math.min(displayW, displayH);
        return new int[]{side, side};
    }
}
