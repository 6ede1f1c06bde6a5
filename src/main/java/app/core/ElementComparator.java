package app.core;

/** Order of two elements for unnamed.MergeSorter: negative, zero or positive. */
public interface ElementComparator {
    int compare(Object a, Object b);
}
