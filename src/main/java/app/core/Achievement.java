package app.core;

/** An achievement of the game (achievement). */
public class Achievement {
    public String title;
    public String description;
    public int feint;
    public boolean unlocked;
    public String unlockDate;
}
