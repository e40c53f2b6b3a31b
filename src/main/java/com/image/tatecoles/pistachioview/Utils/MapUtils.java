/*
 * Zips two lists into a HashMap by index, or returns null if their sizes differ; a repeated key
 * keeps its last value.
 */
package com.image.tatecoles.pistachioview.Utils;

import java.util.HashMap;
import java.util.List;

public class MapUtils {
    public static <T, U> HashMap<T, U> hashMapZip(List<T> keys, List<U> values) {
        int n = keys.size();
        if (n != values.size()) {
            return null;
        }
        HashMap<T, U> map = new HashMap<>();
        for (int i = 0; i < n; ++i) {
            map.put(keys.get(i), values.get(i));
        }
        return map;
    }
}
