package app.core;

import java.util.Vector;

/** The leaderboards and the list last fetched, with their paging. */
public final class ApiCache {
    public static Vector leaderboards;
    public static Vector cachedList;
    public static int pageCount;
    public static int currentPage;
    public static int lastPage;
}
