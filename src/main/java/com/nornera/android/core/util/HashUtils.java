/*
 * Groups values into per-key lists inside a SparseArray.
 */
package com.nornera.android.core.util;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public class HashUtils
{
    /**
     * Appends the value to the list under the key, creating the list when the key has none.
     */
    public static <V> void put(SparseArray<List<V>> map, int key, V value)
    {
        // Example: put(map, 3, a) then put(map, 3, b) leaves key 3 holding [a, b] in one list.
        List<V> values = map.get(key);
        if (values == null)
        {
            values = new ArrayList<>();
            map.put(key, values);
        }
        values.add(value);
    }
}
