package app.core;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * List of games fetched from GameCenter. The first game is shown as an icon panel and every later
 * game as a plain row, one list item per entry in games.
 */
public final class GameListScreen extends PageBase {
   public ListView pageList;
   /**
    * Static, so the page number outlives this screen. After each fetch, loadPages overwrites it
    * with the page GameCenter reports.
    */
   private static int pageIndex = 1;
   private static int pageSize = 10;
   public Vector games;
   private static int pageCount;
   private static int currentPage;
   private Image thumbnail = null;

   public GameListScreen() {
      super.style = 2;
      title = "逛逛";
      if(!GameCenter.fullStart) {
         title = "精品推荐";
         softKeys = new String[]{"", "返回游戏"};
      }

      // Order matters: buildItems reads games and thumbnail, which loadPages fills.
      this.loadPages();
      this.buildItems();
      this.addContent(this.pageList);
      this.pageList.active = true;
      this.pageList.setSelected(0);
   }

   /**
    * Creates a new pageList on every call. Before calling again, LoadThread removes the old list
    * from the widgets.
    */
   final void buildItems() {
      this.pageList = new ScrollList();
      this.pageList.setCursor(cursorImage);
      this.pageList.wrap = true;
      this.pageList.setCursorImages(rowIcons, arrowImage, cursorImage, scrollImage);
      int i = 0;

      for(int count = this.games.size(); i < count; ++i) {
         GameInfo info = (GameInfo)this.games.elementAt(i);
         // Only index 0 is a Panel. onItemSelected depends on this when it casts item 0 to Panel
         // and all other items to ListRow.
         if(i == 0) {
            // the first game gets a panel with its icon
            Panel panel = new Panel();
            panel.type = 6;
            panel.gapX = 0;
            panel.gapY = 0;
            panel.padding = 0;
            panel.focusable = false;
            panel.setIcon(UiUtil.fitImage(this.thumbnail, 40, 40));
            panel.width = this.pageList.width;
            TextItem label;
            (label = new TextItem()).align = 0;
            label.marginTop = 2;
            label.marginBottom = 2;
            label.marginLeft = 2;
            label.wrap = 0;
            label.font = Fonts.body;
            label.shadow = false;
            panel.addChild(label);
            UiUtil.addLabel(label, info.title, label.width, 5876190);
            label.setText("有" + info.playerCount + "人在玩", Fonts.body);
            label.addAction("下载", 16729344);
            label.rows.addElement(label.lines.lastElement());
            label.dirty = false;
            label.layout(0);
            panel.addChild(label);
            this.pageList.addItem(panel);
            panel.addChild(label);
         } else {
            ListRow row = new ListRow();
            row.rowHeight = 6;
            row.gap = 0;
            row.width = this.pageList.width;
            TextItem label;
            (label = new TextItem()).marginTop = 2;
            label.marginBottom = 6;
            label.marginLeft = 6;
            label.wrap = 0;
            label.font = Fonts.body;
            label.shadow = false;
            row.addChild(label);
            UiUtil.addLabel(label, info.title, label.width, 5876190);
            label.setText("有" + info.playerCount + "人在玩", Fonts.body);
            label.addAction("下载", 16729344);
            label.rows.addElement(label.lines.lastElement());
            label.dirty = false;
            label.layout(0);
            row.addChild(label);
            this.pageList.addItem(row);
            row.icons = rowIcons;
            row.addChild(label);
         }
      }

      // With no games, the list holds a single hint item and the paging layout is skipped.
      if(this.games.size() == 0) {
         this.pageList.addItem(UiUtil.emptyHint(this.pageList.width, (byte)(pageWidth / 40)));
      } else {
         UiUtil.addPagingRow(this.pageList, pageWidth, pageCount, currentPage);
      }
   }

   /**
    * Fetching runs on a separate thread. LoadThread ends the loading state with
    * GameCenter.stopLoading.
    */
   private void reloadPage() {
      GameCenter.startLoading();
      new LoadThread(this).start();
   }

   /**
    * Fetches only while games is null, so callers clear games to force a reload. Logs in first if
    * there is no current user.
    */
   final void loadPages() {
      if(GameCenter.currentUser == null) {
         GameCenter.autoRegister();
      }

      if(this.games == null) {
         this.games = GameCenter.getMoreGame(pageIndex, pageSize);
         pageCount = GameCenter.pageCount;
         pageIndex = currentPage = GameCenter.currentPage;
         // thumbnail is set only when at least one game came back. buildItems reads it only for
         // item 0.
         if(this.games.size() > 0) {
            String iconUrl = ((GameInfo)this.games.elementAt(0)).iconUrl;
            System.out.println(iconUrl);

            Image image;
            // If the icon load throws or returns null, panel is used instead.
            try {
               image = GameCenter.loadImage(iconUrl);
            } catch (Exception e) {
               image = null;
            }

            if(image != null) {
               this.thumbnail = image;
            } else {
               this.thumbnail = GameCenter.panel;
            }
         }

      }
   }

   public final void onShow() {
      super.onShow();
      this.pageList.active = true;
      this.pageList.refresh();
   }

   public final void onItemSelected(Object source, int index) {
      super.onItemSelected(source, index);
      if(source == this.pageList) {
         ListItem item;
         switch((item = this.pageList.selectedItem()).kind) {
         case 0:
            // List index equals the index into games because buildItems adds items in the same
            // order. Only the inner entry at index 0 opens the game's url.
            if(this.pageList.selectedIndex == 0) {
               if(((Panel)this.pageList.selectedItem()).list.selectedIndex == 0) {
                  String url = ((GameInfo)this.games.elementAt(this.pageList.selectedIndex)).url;
                  UiUtil.startLink(GameCenter.midlet, url);
               }
            } else if(((ListRow)this.pageList.selectedItem()).list.selectedIndex == 0) {
               String url = ((GameInfo)this.games.elementAt(this.pageList.selectedIndex)).url;
               UiUtil.startLink(GameCenter.midlet, url);
            }
            break;
         // In a kind 1 row, the entry labelled "上一页" decrements pageIndex and any other entry
         // increments it. Both then refetch.
         case 1:
            ListRow row;
            if(((ListItem)(row = (ListRow)item).list.items.elementAt(row.list.selectedIndex)).text.equals("上一页")) {
               --pageIndex;
               this.reloadPage();
            } else {
               ++pageIndex;
               this.reloadPage();
            }
         }

      }
   }

   /**
    * On first launch this only sets pendingState to 0. Otherwise control goes back to the game.
    */
   public final void onBack() {
      if(GameCenter.fullStart) {
         GameCenter.instance.pendingState = 0;
      } else {
         GameCenter.restore();
      }
   }
}
