/*
 * Application entry that shows a MenuScreen at construction, creates a fresh GameCanvas each time
 * a level starts, passes URLs to the platform and tears the game down on exit. The canvas and the
 * menu are kept in static fields, so each startLevel replaces the previous canvas.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet
{
    private static GameCanvas  gameScreen;
    public static boolean musicOn = true;
    private static MenuScreen  menuScreen;
    public String pendingUrl = null;
    public GameMIDlet()
    {   
        new StringBuffer()
                .append("Total Memory = ").append(Runtime.getRuntime().totalMemory() / 1024L)
                .append("(K byte)")
                .toString();

        menuScreen = new MenuScreen(this, false);
        Display.getDisplay(this).setCurrent(menuScreen);
    }

     
    /**
     * The level byte is written to both musicSetting and musicCursor, and gameOver is cleared
     * before the canvas is shown.
     */
    public final void startLevel(byte level) {
        gameScreen = new GameCanvas(this);
        // The level byte sets both musicSetting and musicCursor.
        gameScreen.musicSetting=(level);
        gameScreen.musicCursor=(level);
        gameScreen.gameOver = false;  
         

        Display.getDisplay(this).setCurrent(gameScreen);
    }

    public final void openUrl(String url) {
        try {
            platformRequest(url);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public final void startApp()
    {
        new StringBuffer()
                .append("App Start Free Memory = ").append(Runtime.getRuntime().freeMemory() / 1024L)
                .append("(K byte)")
                .toString();
    }

    public final void pauseApp(){} 

    public final void destroyApp(boolean unconditional)
    {
        new StringBuffer()
                .append("App End Free Memory = ").append(Runtime.getRuntime().freeMemory() / 1024L)
                .append("(K byte)")
                .toString();
        notifyDestroyed();
    }

    /**
     * Shuts the canvas down before clearing the display, then destroyApp calls notifyDestroyed to
     * end the MIDlet.
     */
    public final void exitGame()
    {
        GameCanvas.shutdown();
		Display.getDisplay(this).setCurrent(null);

        destroyApp(true);
    }

}
