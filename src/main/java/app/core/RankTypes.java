package app.core;

import java.util.Vector;

/** The leaderboard types when the game ranks by type (gameLeaderboardListResponse). */
public final class RankTypes {
    public static Vector types;
}
