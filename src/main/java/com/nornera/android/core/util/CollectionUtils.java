/*
 * A single null-skipping add helper for collections.
 */
package com.nornera.android.core.util;

import java.util.Collection;

public class CollectionUtils
{
    /**
     * Adds the item unless it is null; true when the collection changed.
     */
    public static <T> boolean addIgnoreNull(Collection<T> collection, T item)
    {
        // Short-circuits so a null item never reaches the collection; also false when a set
        // already held it.
        return item != null && collection.add(item);
    }
}
