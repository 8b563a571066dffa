/*
 * Treats a null collection and one of size 0 alike as empty.
 */
package info.quanovan.superdownload.util.upnp.util;

import java.util.Collection;

public class CollectionUtils
{
    public static boolean isEmpty(Collection collection)
    {
        return collection == null || collection.size() == 0;
    }
}
