package app.core;

/**
 * Reloads the screen's current page off the calling thread.
 */
final class LoadThread extends Thread {
   private GameListScreen screen;

   LoadThread(GameListScreen screen) {
      this.screen = screen;
   }

   public final void run() {
      // Clearing games makes loadPages fetch again instead of keeping the cached Vector.
      this.screen.games = null;
      this.screen.loadPages();
      this.screen.widgets.removeElement(this.screen.pageList);
      this.screen.buildItems();
      this.screen.addContent(this.screen.pageList);
      this.screen.pageList.active = true;
      this.screen.pageList.reload();
      GameCenter.stopLoading();
   }
}
