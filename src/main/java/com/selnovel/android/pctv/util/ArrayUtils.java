package com.selnovel.android.pctv.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ArrayUtils {

    private ArrayUtils() {
    }

    /**
     * A copy of the array without the items equal to item.
     */
    public static String[] removeItem(String[] array, String item) {
        List<String> list = new ArrayList<String>(Arrays.asList(array));
        list.removeAll(Arrays.asList(item));
        return list.toArray(new String[list.size()]);
    }
}
