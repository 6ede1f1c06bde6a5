package app.core;

import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * State 16: the page of the player chosen on a list page (ListScreen.chosen): the picture loaded
 * from the player's profilePictureUrl (the avatar when there is none), name, score, rank and
 * achievements, then the player's games and news. They are fetched off the canvas thread, with
 * the loading indicator on meanwhile. Back returns to the list the player was chosen on.
 */
public final class ImageScreen extends PageBase implements Runnable {
   ListView list = new ScrollList();
   private PlayerInfo player = (PlayerInfo)ListScreen.chosen;
   private int source = ListScreen.sourceState;

   public ImageScreen() {
      this.title = this.player.name;
      this.list.wrap = true;
      this.list.setCursorImages(rowIcons, arrowImage, cursorImage, scrollImage);
      this.addContent(this.list);
      this.list.active = true;
      GameCenter.startLoading();
      new Thread(this).start();
   }

   public void run() {
      Image picture = GameCenter.loadImage(this.player.picUrl);
      Panel panel = new Panel();
      panel.padding = 6;
      panel.gapX = 6;
      panel.focusable = false;
      panel.setIcon(picture == null ? GameCenter.avatar : UiUtil.fitImage(picture, 40, 40));
      panel.width = this.list.width;
      TextItem label = new TextItem();
      panel.addChild(label);
      label.setText(this.player.name + "\n积分：" + this.player.score + "\n排名：" + this.player.rank
            + "\n成就：" + (this.player.achievementNum == null ? "0" : this.player.achievementNum), Fonts.body);
      this.list.addItem(panel);
      this.add("TA的游戏", GameCenter.getUserGameList(this.player.uid, 1, 10));
      this.add("TA的动态", GameCenter.getUserMovementList(this.player.uid, 1, 10));
      this.refresh();
      GameCenter.stopLoading();
   }

   /** A heading, then one row per record (the hint when there are none). */
   private void add(String heading, Vector records) {
      ListItem note = new ListItem(heading);
      note.kind = 2;
      note.focusable = false;
      this.list.addItem(note);
      for(int i = 0; i < records.size(); ++i) {
         ListScreen.row(this.list, ListScreen.describe(records.elementAt(i)));
      }

      if(records.size() == 0) {
         this.list.addItem(UiUtil.emptyHint(this.list.width, (byte)1));
      }
   }

   public void onBack() {
      GameCenter.instance.pendingState = this.source;
   }
}
