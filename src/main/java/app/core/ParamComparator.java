package app.core;

/** Orders request parameters (NameValue) by name, for the request signature. */
public final class ParamComparator implements ElementComparator {
    public int compare(Object a, Object b) {
        return ((NameValue) a).name.compareTo(((NameValue) b).name);
    }
}
