/*
 * Builds the page for one GameCenter state on a thread of its own, which the constructor starts.
 * run turns the loading indicator on, lets build choose the title, tabs, list and row actions for
 * the state, then refreshes and installs the page, and turns the indicator off even when building
 * throws. build reads ListScreen.pageNo and view as the page and tab to fetch, and leaves the
 * fetched list and its paging in ApiCache.
 */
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
      // The thread starts inside the constructor, after both fields are set, so creating a
      // ScreenSwitcher is enough to begin loading.
      new Thread(this).start();
   }

   public final void run() {
      GameCenter.startLoading();
      try {
         Screen page = this.build();
         // build gives null when there is nothing to show: an unknown state, or state 1 without
         // leaderboard types.
         if(page != null) {
            ((PageBase)page).refresh();
            GameCenter.setScreen(page);
         }
      } catch (Throwable e) {
         e.printStackTrace();
      }

      GameCenter.stopLoading();
   }

   private Screen build() {
      // Read once before the switch, so every fetch of one build uses the same page number and
      // tab.
      int pageNo = ListScreen.pageNo;
      int view = ListScreen.view;
      Vector list;
      String[] actions = null;
      ListScreen.listType = 0;
      ListScreen.sourceState = this.state;
      ListScreen page;
      switch(this.state) {
      case 1:
         // Without leaderboard types this moves on to state 12 by itself.
         GameCenter.loadLeaderboardTypes();
         if(!GameCenter.rankByType) {
            return null;
         }
         list = RankTypes.types;
         page = new ListScreen("排行榜");
         break;
      case 2:
         page = new ListScreen("成就");
         page.tabs(new String[]{"成就", "成就排行", "好友排行"});
         // View 0 lists the achievements; any other view fetches the rank list, with "0" for view
         // 1 and "1" otherwise.
         list = view == 0 ? GameCenter.getAchievementList() : GameCenter.getAchievementRankList(view == 1 ? "0" : "1", pageNo, 10);
         break;
      case 3:
         String[] record = GameCenter.getUserChallenger();
         page = new ListScreen("挑战");
         page.tabs(new String[]{"擂台", "战绩"});
         String text = "";
         // Label i pairs with record[i], so a record starting {"5", "2"} gives "胜5 负2".
         for(int i = 0; i < record.length; ++i) {
            // getUserChallenger gives three null entries when the request failed: shown empty
            text += new String[]{"胜", " 负", " 胜率", " 荣誉"}[i] + (record[i] == null ? "" : record[i]);
         }
         page.note(text);
         list = view == 0 ? GameCenter.getChallengerArenaList(pageNo, 10) : GameCenter.getChallengerResultList(pageNo, 10);
         actions = view == 0 ? new String[]{"应战", "详情", "删除"} : new String[]{"详情", "删除"};
         break;
      case 5:
         page = new ListScreen("好友");
         page.tabs(new String[]{"好友", "请求", "动态"});
         page.entry("查找好友", 52);
         // View 0 fetches friends, view 1 requests, and any other view the activity feed, whose
         // rows get no actions.
         list = view == 0 ? GameCenter.getFriendList(pageNo, 10) : view == 1 ? GameCenter.getFriendApplyList(pageNo, 10) : GameCenter.getFriendMovementList(pageNo, 10);
         actions = view == 0 ? new String[]{"资料", "消息", "挑战", "删除"} : view == 1 ? new String[]{"接受", "忽略"} : null;
         break;
      case 6:
         page = new ListScreen("消息");
         page.tabs(new String[]{"消息", "系统消息", "动态"});
         list = view == 0 ? GameCenter.getMessageList(pageNo, 10) : view == 1 ? GameCenter.getSysMessageList(pageNo, 10, true) : GameCenter.getMovementList(pageNo, 10);
         actions = view == 0 ? new String[]{"回复", "删除"} : view == 1 ? new String[]{"删除"} : null;
         break;
      case 7:
         // State 7 reuses the one GameListScreen kept in center.listScreen and returns it without
         // touching ApiCache.
         if(this.center.listScreen == null) {
            this.center.listScreen = new GameListScreen();
         }
         return this.center.listScreen;
      case 8:
         list = GameCenter.getSettingList();
         page = new ListScreen("我的账户");
         if(GameCenter.currentUser != null) {
            page.record(GameCenter.currentUser, null);
         }
         page.note("设置（选择即切换）");
         break;
      case 11:
         list = GameCenter.getGameLevels();
         page = new ListScreen(ListScreen.board.title);
         page.record(ListScreen.board, null);
         page.entry("好友排行", 112);
         page.note("关卡排行");
         break;
      case 12:
         // loadLeaderboardTypes has fetched them, with their page numbers
         list = ApiCache.leaderboards;
         page = new ListScreen("排行榜");
         page.records(list, null);
         // Returns before the shared ApiCache fields are written, so they keep their earlier
         // values.
         return page;
      case 32:
         list = GameCenter.getChallengerSituationList(pageNo, 10, ListScreen.challenge.id);
         page = new ListScreen("挑战详情");
         page.note(ListScreen.challenge.content);
         break;
      case 53:
         SettingsScreen form = SettingsScreen.last;
         // Searches with the fields of the form built last, which set SettingsScreen.last.
         list = GameCenter.findPlayers(form.nickField.value, form.telField.value, pageNo, 10);
         page = new ListScreen("查找结果");
         actions = new String[]{"资料", "加好友"};
         break;
      case 111:
         Leaderboard board = ListScreen.ranked;
         // A leaderboard without a type is requested with an empty type.
         list = GameCenter.getHighScoresFor(board.id, board.type == null ? "" : board.type, pageNo, 10);
         page = new ListScreen(board.title);
         break;
      case 112:
         list = GameCenter.getFriendScores(pageNo, 10);
         page = new ListScreen("好友排行");
         break;
      default:
         return null;
      }

      // The page count and current page come from GameCenter after the fetch just made.
      ApiCache.cachedList = list;
      ApiCache.pageCount = GameCenter.pageCount;
      ApiCache.currentPage = GameCenter.currentPage;
      page.records(list, actions);
      return page;
   }
}
