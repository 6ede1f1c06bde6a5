package app.core;

/** One of the player's settings (cfgDetails). */
public class CfgDetail {
    public String id;
    public String name;
    public String value;
}
