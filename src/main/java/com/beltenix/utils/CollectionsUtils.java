/*
 * Null-safe emptiness check: a null collection counts as empty.
 */
package com.beltenix.utils;

import java.util.Collection;

public class CollectionsUtils {
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
