package app.core;

/** Receives the events of a form, e.g. GameCenter those of its InputForm. */
public interface GameListener {
    void handleEvent(Object source, int event);
}
