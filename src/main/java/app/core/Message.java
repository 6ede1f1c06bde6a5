package app.core;

/** A message to the player (message). */
public class Message {
    public String id;
    public String fromId;
    public String from;
    public String content;
    public String date;
    public int status;
}
