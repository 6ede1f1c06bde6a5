package sdk.core.api;

/**
 * The host game's side of the online module: the host hands itself to
 * GameCenter.start(MIDlet, AppConfig). Nothing is called on it yet.
 */
public interface AppConfig {
}
