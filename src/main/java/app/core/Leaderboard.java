package app.core;

/** A leaderboard or game level (leaderboard, levels). */
public class Leaderboard {
    public String id;
    public String parent;
    public String title;
    public String type;
}
