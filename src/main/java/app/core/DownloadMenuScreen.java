package app.core;

/**
 * State 100: the page shown while LoadingThread builds the game list; GameCenter names its soft
 * keys ("下载", "返回游戏").
 */
public final class DownloadMenuScreen extends PageBase {
   public DownloadMenuScreen() {
      style = 2;
      title = "精品推荐";
   }
}
