package app.core;

/** A player as the server describes one (auto_reg, users, highScores, challengeUser). */
public class PlayerInfo {
    public String uid;
    public String ub;
    public String name;
    public int score;
    public int rank;
    public String feint;
    public String picUrl;
    public String province;
    public String city;
    public String mood;
    public String completeDate;
    public String achievementNum;
}
