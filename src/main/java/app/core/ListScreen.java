package app.core;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * The list page of every list state. ScreenSwitcher fills it after its fetch: the tab row (the
 * lists of a state with several), entries that enter another state, notes, and the records, one
 * row each with the actions the state offers on them (chosen with left/right), then the paging
 * row when there is more than one page. listType 5 and 6 are the message pages (states 9 and 17):
 * the friend or the message chosen, an input row typed through InputForm (events 11 and 13) and
 * "发送".
 */
public final class ListScreen extends PageBase implements Runnable {
   /** 0 a plain list; 5 a message to a friend, 6 the answer to a message. */
   public static int listType;
   /** The state that shows this list; paging and the tabs enter it again, back goes to its parent. */
   public static int sourceState;
   /** The page to fetch next; 1 whenever a list is entered anew. */
   static int pageNo = 1;
   /** The tab shown by a state with several lists; 0 whenever a module is entered. */
   static int view;
   /** What a leaf page (9, 16, 17) is about: the friend, player or message chosen. */
   static Object chosen;
   /** The leaderboard chosen on state 1 or 12 (shown by 11) and the one chosen on 11 (shown by 111). */
   static Leaderboard board;
   static Leaderboard ranked;
   /** The challenge chosen on state 3 (shown by 32). */
   static ChallengeData challenge;
   /** The entry selected when the list comes back after a write, so the next one is at hand. */
   private static int selection;
   ListView list;
   public TextItem input;
   private ListRow inputRow;
   private ListRow tabRow;
   private ListItem sendItem;
   private int state = sourceState;
   private int type = listType;
   /** The write run() makes: the action's label and its record. */
   private String action;
   private Object target;

   public ListScreen() {
      this(listType == 5 ? "发消息" : "回复消息");
      this.record(chosen, null).focusable = false;
      this.inputRow = row(this.list, "内容（点击输入）：");
      this.input = new TextItem();
      this.input.marginLeft = 6;
      this.inputRow.addChild(this.input);
      this.input.setText("", Fonts.body);
      this.sendItem = new ListItem("发送");
      this.list.addItem(this.sendItem);
      this.list.setSelected(1);
   }

   ListScreen(String title) {
      this.title = title;
      this.list = new ScrollList();
      this.list.wrap = true;
      this.list.setCursorImages(rowIcons, arrowImage, cursorImage, scrollImage);
      this.addContent(this.list);
      this.list.active = true;
   }

   /** The tab row: one label per list of the state, the one shown (view) in another colour. */
   void tabs(String[] labels) {
      this.tabRow = new ListRow();
      this.tabRow.kind = 1;
      this.tabRow.width = this.list.width;
      for(int i = 0; i < labels.length; ++i) {
         ListItem label = new ListItem(labels[i]);
         if(i == view) {
            label.color = 0xcaff70;
         }

         this.tabRow.list.addItem(label);
      }

      this.tabRow.list.selectedIndex = view;
      this.list.addItem(this.tabRow);
   }

   /** An entry that enters state. */
   void entry(String text, int state) {
      ListItem item = new ListItem(text);
      item.data = new Integer(state);
      this.list.addItem(item);
   }

   /** Text that can't be chosen, centred and wrapped to the list's width. */
   void note(String text) {
      ListRow note = row(this.list, text);
      note.kind = 2;
      note.focusable = false;
      ((TextItem)note.children.elementAt(0)).align = 1;
   }

   /** The records fetched, then the hint when there are none or the paging row. */
   void records(Vector records, String[] actions) {
      for(int i = 0; records != null && i < records.size(); ++i) {
         this.record(records.elementAt(i), actions);
      }

      if(records == null || records.size() == 0) {
         this.list.addItem(UiUtil.emptyHint(this.list.width, (byte)(pageWidth / 40)));
      } else {
         UiUtil.addPagingRow(this.list, pageWidth, ApiCache.pageCount, ApiCache.currentPage);
      }

      this.list.setSelected(selection);
      if(this.list.selectedItem().kind == 2) {
         this.list.move(1);
      }

      selection = 0;
   }

   /** The row of one record, with its actions; a setting shows its check box. */
   ListRow record(Object record, String[] actions) {
      ListRow row = row(this.list, describe(record));
      row.data = record;
      if(record instanceof CfgDetail) {
         row.icons = new Image[]{"1".equals(((CfgDetail)record).value) ? GameCenter.checkOn : GameCenter.checkOff};
      }

      for(int i = 0; actions != null && i < actions.length; ++i) {
         row.list.addItem(new ListItem(actions[i]));
         row.actionRow = true;
      }

      return row;
   }

   /** Adds a row showing text (wrapped) to list. */
   static ListRow row(ListView list, String text) {
      ListRow row = new ListRow();
      row.rowHeight = 2;
      row.gap = 4;
      row.width = list.width;
      TextItem label = new TextItem();
      label.marginLeft = 6;
      row.addChild(label);
      label.setText(text, Fonts.body);
      list.addItem(row);
      return row;
   }

   /** One line of text for a record fetched by GameCenter. */
   static String describe(Object o) {
      if(o instanceof PlayerInfo) {
         PlayerInfo p = (PlayerInfo)o;
         return (p.rank > 0 ? p.rank + ". " : "") + p.name + "  " + p.score;
      } else if(o instanceof Leaderboard) {
         return ((Leaderboard)o).title;
      } else if(o instanceof Achievement) {
         Achievement a = (Achievement)o;
         return a.title + (a.unlocked ? "（已解锁）" : "") + "\n" + a.description;
      } else if(o instanceof ChallengeData) {
         return ((ChallengeData)o).content;
      } else if(o instanceof Message) {
         return ((Message)o).from + "：" + ((Message)o).content;
      } else if(o instanceof ItemData) {
         return ((ItemData)o).text;
      } else if(o instanceof CfgDetail) {
         return ((CfgDetail)o).name + "：" + ("1".equals(((CfgDetail)o).value) ? "开" : "关");
      } else if(o instanceof GameInfo) {
         return ((GameInfo)o).title + "  有" + ((GameInfo)o).playerCount + "人在玩";
      } else {
         return String.valueOf(o);
      }
   }

   public void onItemSelected(Object source, int index) {
      ListItem item = this.list.selectedItem();
      if(item == this.inputRow) {
         GameCenter.getInputForm().open(this.type == 5 ? 11 : this.type == 6 ? 13 : 14, this.title, null, null, "内容", this.input.text());
      } else if(item == this.sendItem) {
         this.write("发送", chosen);
      } else if(item == this.tabRow) {
         view = this.tabRow.list.selectedIndex;
         pageNo = 1;
         GameCenter.instance.pendingState = this.state;
      } else if(item.kind == 1) {
         ListRow row = (ListRow)item;
         if(((ListItem)row.list.items.elementAt(row.list.selectedIndex)).text.equals("上一页")) {
            --pageNo;
         } else {
            ++pageNo;
         }

         GameCenter.instance.pendingState = this.state;
      } else if(item.data instanceof Integer) {
         pageNo = 1;
         GameCenter.instance.pendingState = ((Integer)item.data).intValue();
      } else if(item.data != null) {
         ListItem action = ((Panel)item).list.selectedItem();
         this.open(item.data, action == null ? "" : action.text);
      }
   }

   /** What choosing a record does: the action chosen on it, or, without actions, its page. */
   private void open(Object record, String action) {
      int next = -1;
      if(action.equals("资料") || action.length() == 0 && record instanceof PlayerInfo) {
         chosen = record;
         next = 16;
      } else if(action.equals("消息")) {
         chosen = record;
         next = 9;
      } else if(action.equals("回复")) {
         chosen = record;
         next = 17;
      } else if(action.equals("详情")) {
         challenge = (ChallengeData)record;
         next = 32;
      } else if(action.equals("应战")) {
         // the game uploads its next score to this challenge too (hasChallenger)
         GameCenter.challengerId = ((ChallengeData)record).id;
         GameCenter.leaderboardId = ((ChallengeData)record).leaderboardId;
         GameCenter.restore();
      } else if(record instanceof Leaderboard && this.state == 11) {
         ranked = (Leaderboard)record;
         next = 111;
      } else if(record instanceof Leaderboard) {
         board = (Leaderboard)record;
         next = 11;
      } else if(action.length() > 0 || record instanceof CfgDetail) {
         this.write(action, record);
      }

      if(next != -1) {
         pageNo = 1;
         GameCenter.instance.pendingState = next;
      }
   }

   /** Makes the write of action on record off the canvas thread, then shows the list again. */
   private void write(String action, Object record) {
      this.action = action;
      this.target = record;
      GameCenter.startLoading();
      new Thread(this).start();
   }

   public void run() {
      Object o = this.target;
      String uid = o instanceof PlayerInfo ? ((PlayerInfo)o).uid : null;
      if(this.action.equals("发送")) {
         GameCenter.sendMessage(o instanceof Message ? ((Message)o).fromId : uid, this.input.text());
      } else if(this.action.equals("挑战")) {
         // three tries within 24 hours on the overall leaderboard, the one the game uploads to
         ChallengeData c = GameCenter.sponsorChallenge(3, "24", uid, "0");
         if(c != null && !"0".equals(c.status)) {
            GameCenter.showToast(c.message);
         }
      } else if(this.action.equals("删除")) {
         if(o instanceof Message) {
            GameCenter.deleteMessage(((Message)o).id);
         } else if(o instanceof ChallengeData) {
            GameCenter.deleteChallenger(((ChallengeData)o).id);
         } else {
            GameCenter.deleteFriend(uid);
         }
      } else if(this.action.equals("接受")) {
         GameCenter.acceptFriend(uid);
      } else if(this.action.equals("忽略")) {
         GameCenter.ignoreFriend(uid);
      } else if(this.action.equals("加好友")) {
         GameCenter.addFriend(uid);
      } else if(o instanceof CfgDetail) {
         GameCenter.updateUserSetting(((CfgDetail)o).id, "1".equals(((CfgDetail)o).value) ? "0" : "1");
      }

      selection = this.type == 0 ? this.list.selectedIndex : 0;
      GameCenter.stopLoading();
      GameCenter.instance.pendingState = this.type == 0 ? this.state : parent(this.state);
   }

   /** Back to the parent state. */
   public void onBack() {
      pageNo = 1;
      GameCenter.instance.pendingState = parent(this.state);
   }

   /** 9 -> 5 (friends), 17 -> 6 (messages), 12 -> 0 when it stands for 1; otherwise state / 10 (0 is the main page). */
   static int parent(int state) {
      return state == 9 ? 5 : state == 17 ? 6 : state == 12 && !GameCenter.rankByType ? 0 : state / 10;
   }
}
