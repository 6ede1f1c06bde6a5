package app.core;

/**
 * State 100: builds the game list off the canvas thread. GameCenter moves to state 7 once
 * listScreen is set.
 */
final class LoadingThread extends Thread {
   private GameCenter center;

   LoadingThread(GameCenter center) {
      this.center = center;
   }

   public final void run() {
      this.center.listScreen = new GameListScreen();
   }
}
