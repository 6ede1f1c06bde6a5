package app.core;

/** A challenge (challenger); status and message carry the reply to sponsoring one. */
public class ChallengeData {
    public String id;
    public String content;
    public String challengerUid;
    public int type;
    public String leaderboardId;
    public String status;
    public String message;
}
