package app.core;

/** A game of the game lists (game, gameInfo, userGame). */
public class GameInfo {
    public String title;
    public String iconUrl;
    public String playerCount;
    public String url;
}
