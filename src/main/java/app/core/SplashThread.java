package app.core;

/**
 * State 99: registers the player, asks which modules are on and builds the main page. GameCenter
 * moves to state 0 once feedPage is set.
 */
final class SplashThread extends Thread {
   private GameCenter center;

   SplashThread(GameCenter center) {
      this.center = center;
   }

   public final void run() {
      GameCenter.autoRegister();
      GameCenter.loadModulesEnabled();
      this.center.feedPage = new FeedPage();
   }
}
