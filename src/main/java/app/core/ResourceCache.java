package app.core;

import java.util.Hashtable;

/** Built pages and loaded icons; GameCenter.start clears them. */
public final class ResourceCache {
    public static Hashtable pageCache;
    public static Hashtable iconCache;
}
