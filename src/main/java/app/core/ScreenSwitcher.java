package app.core;

import java.util.Vector;

/**
 * Loads the page of a state off the canvas thread: fetches through the GameCenter call that feeds
 * the state and puts the page into screens[0], with the loading indicator on meanwhile.
 */
final class ScreenSwitcher implements Runnable {
   private GameCenter center;
   private byte state;

   ScreenSwitcher(GameCenter center, byte state) {
      this.center = center;
      this.state = state;
      new Thread(this).start();
   }

   public final void run() {
      GameCenter.startLoading();
      try {
         Screen page = this.build();
         if(page != null) {
            GameCenter.setScreen(page);
         }
      } catch (Throwable e) {
         e.printStackTrace();
      }

      GameCenter.stopLoading();
   }

   private Screen build() {
      int pageNo = ListScreen.pageNo;
      Vector list;
      String title;
      switch(this.state) {
      case 1:
         // Without leaderboard types this moves on to state 12 by itself.
         GameCenter.loadLeaderboardTypes();
         if(!GameCenter.rankByType) {
            return null;
         }
         list = RankTypes.types;
         title = "排行榜";
         break;
      case 2:
         list = GameCenter.getAchievementList();
         title = "成就";
         break;
      case 3:
         list = GameCenter.getChallengerArenaList(pageNo, 10);
         title = "挑战";
         break;
      case 5:
         list = GameCenter.getFriendList(pageNo, 10);
         title = "好友";
         break;
      case 6:
         list = GameCenter.getMessageList(pageNo, 10);
         title = "消息";
         break;
      case 7:
         if(this.center.listScreen == null) {
            this.center.listScreen = new GameListScreen();
         }
         return this.center.listScreen;
      case 8:
         list = GameCenter.getSettingList();
         title = "我的账户";
         break;
      case 11:
         list = GameCenter.getGameLevels();
         title = "关卡排行";
         break;
      case 12:
         // loadLeaderboardTypes has fetched them, with their page numbers
         ApiCache.cachedList = ApiCache.leaderboards;
         ListScreen.listType = 0;
         ListScreen.sourceState = 12;
         return new ListScreen("排行榜");
      case 32:
         list = GameCenter.getChallengerResultList(pageNo, 10);
         title = "挑战记录";
         break;
      case 53:
         SettingsScreen form = SettingsScreen.last;
         list = GameCenter.findPlayers(form.nickField.value, form.telField.value, pageNo, 10);
         title = "查找结果";
         break;
      case 111:
         list = GameCenter.getHighScores(pageNo, 10);
         title = "总排行";
         break;
      case 112:
         list = GameCenter.getFriendScores(pageNo, 10);
         title = "好友排行";
         break;
      default:
         return null;
      }

      ApiCache.cachedList = list;
      ApiCache.pageCount = GameCenter.pageCount;
      ApiCache.currentPage = GameCenter.currentPage;
      ListScreen.listType = 0;
      ListScreen.sourceState = this.state;
      return new ListScreen(title);
   }
}
