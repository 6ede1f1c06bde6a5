package app.core;

import java.util.Vector;

/**
 * The main page: the current player on top (choose it to change the nickname), then an entry for
 * every module that GameCenter.modulesEnabled turns on. Choosing an entry enters the state that
 * shows the module.
 */
public final class FeedPage extends PageBase {
   /** modulesEnabled index, name and state of each module entry. */
   private static final int[] MODULES = new int[]{0, 1, 2, 3, 5, 6, 7};
   private static final String[] NAMES = new String[]{"排行榜", "成就", "挑战", "好友", "消息", "逛逛", "我的账户"};
   private static final int[] STATES = new int[]{1, 2, 3, 5, 6, 7, 8};
   ListView list;
   public Vector items;
   public Panel playerPanel;

   public FeedPage() {
      title = "游戏中心";
      softKeys = new String[]{"确定", "返回游戏"};
      this.list = new ScrollList();
      this.list.setCursorImages(rowIcons, arrowImage, cursorImage, scrollImage);
      this.items = this.list.items;
      this.buildHeader();
      this.reloadPlayerPage(this.playerPanel);

      for(int i = 0; i < MODULES.length; ++i) {
         if(GameCenter.modulesEnabled[MODULES[i]]) {
            ListRow row = new ListRow();
            row.data = new Integer(STATES[i]);
            row.rowHeight = 2;
            row.gap = 6;
            row.icons = rowIcons;
            row.width = this.list.width;
            TextItem label = new TextItem();
            label.marginTop = 8;
            label.marginLeft = 2;
            row.addChild(label);
            label.setText(NAMES[i], Fonts.body);
            this.list.addItem(row);
         }
      }

      this.addContent(this.list);
      this.list.active = true;
      this.list.setSelected(0);
   }

   /** Builds playerPanel from GameCenter.currentUser: avatar, nickname, score. */
   public void buildHeader() {
      PlayerInfo user = GameCenter.currentUser;
      this.playerPanel = new Panel();
      this.playerPanel.padding = 4;
      this.playerPanel.gapX = 6;
      this.playerPanel.setIcon(GameCenter.avatar);
      this.playerPanel.width = this.list.width;
      TextItem label = new TextItem();
      this.playerPanel.addChild(label);
      if(user == null) {
         label.setText("未登录", Fonts.body);
      } else {
         UiUtil.addLabel(label, user.name, label.width, 5876190);
         label.setText("积分：" + user.score, Fonts.body);
         label.addAction("修改昵称", 16729344);
         label.rows.addElement(label.lines.lastElement());
         label.dirty = false;
      }

      label.layout(0);
      this.playerPanel.addChild(label);
   }

   /** Puts panel back on top of the page. */
   public void reloadPlayerPage(Panel panel) {
      this.items.insertElementAt(panel, 0);
      this.list.refresh();
   }

   public void onItemSelected(Object source, int index) {
      ListItem item = this.list.selectedItem();
      if(item == this.playerPanel) {
         if(GameCenter.currentUser != null) {
            GameCenter.getInputForm().open(1, "修改昵称", "昵称", GameCenter.currentUser.name, null, null);
         }
      } else {
         ListScreen.pageNo = 1;
         ListScreen.view = 0;
         GameCenter.instance.pendingState = ((Integer)item.data).intValue();
      }
   }
}
