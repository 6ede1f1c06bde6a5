package app.core;

import java.util.Vector;

/**
 * The list page of every list state: the records of ApiCache.cachedList, one row each, with the
 * paging row when there is more than one page. listType 5 and 6 add an input row on top, typed
 * through InputForm (events 11 and 13).
 */
public final class ListScreen extends PageBase {
   /** 0 a plain list; 5, 6 a list with an input row. */
   public static int listType;
   /** The state that shows this list; paging enters it again, back goes to its parent. */
   public static int sourceState;
   /** The page to fetch next; 1 whenever a list is entered anew. */
   static int pageNo = 1;
   ListView list;
   public TextItem input;
   private ListRow inputRow;
   private int state = sourceState;
   private int type = listType;

   public ListScreen() {
      this(null);
   }

   ListScreen(String title) {
      this.title = title;
      this.list = new ScrollList();
      this.list.wrap = true;
      this.list.setCursorImages(rowIcons, arrowImage, cursorImage, scrollImage);
      if(this.type != 0) {
         this.inputRow = this.row("（点击输入）");
         this.input = (TextItem)this.inputRow.children.elementAt(0);
      }

      Vector records = ApiCache.cachedList;
      for(int i = 0; records != null && i < records.size(); ++i) {
         this.row(describe(records.elementAt(i))).data = records.elementAt(i);
      }

      if(records == null || records.size() == 0) {
         this.list.addItem(UiUtil.emptyHint(this.list.width, (byte)(pageWidth / 40)));
      } else {
         UiUtil.layoutList(this.list, pageWidth, ApiCache.pageCount, ApiCache.currentPage);
      }

      this.addContent(this.list);
      this.list.active = true;
      this.list.setSelected(0);
   }

   private ListRow row(String text) {
      ListRow row = new ListRow();
      row.rowHeight = 2;
      row.width = this.list.width;
      TextItem label = new TextItem();
      label.marginLeft = 6;
      row.addChild(label);
      label.setText(text, Fonts.body);
      this.list.addItem(row);
      return row;
   }

   /** One line of text for a record fetched by GameCenter. */
   static String describe(Object o) {
      if(o instanceof PlayerInfo) {
         return ((PlayerInfo)o).name + "  " + ((PlayerInfo)o).score;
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
         return ((CfgDetail)o).name + "：" + ((CfgDetail)o).value;
      } else {
         return String.valueOf(o);
      }
   }

   public void onItemSelected(Object source, int index) {
      ListItem item = this.list.selectedItem();
      if(item == this.inputRow) {
         GameCenter.getInputForm().open(this.type == 5 ? 11 : this.type == 6 ? 13 : 14, this.title, null, null, "内容", "");
      } else if(item.kind == 1) {
         ListRow row = (ListRow)item;
         if(((ListItem)row.list.items.elementAt(row.list.selectedIndex)).text.equals("上一页")) {
            --pageNo;
         } else {
            ++pageNo;
         }

         GameCenter.instance.pendingState = this.state;
      }
   }

   /** Back to the parent state (12 -> 1, 53 -> 5; 0 is the main page). */
   public void onBack() {
      pageNo = 1;
      GameCenter.instance.pendingState = this.state == 12 && !GameCenter.rankByType ? 0 : this.state / 10;
   }
}
