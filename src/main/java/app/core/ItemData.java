package app.core;

/** A news item of the movement lists. */
public class ItemData {
    public String text;
}
