package app.core;

/** One name=value parameter of a request. */
public class NameValue {
    public String name;
    public String value;
}
