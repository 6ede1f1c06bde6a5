package app.core;

import java.util.Hashtable;
import java.util.Vector;

/** Fetched messages, lists and images; GameCenter.start clears them. */
public final class CacheStore {
    public static Vector messageCache;
    public static Vector listCache;
    public static Hashtable imageCache;
}
