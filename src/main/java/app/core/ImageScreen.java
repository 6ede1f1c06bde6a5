package app.core;

/**
 * State 16: the record chosen on the list page it came from (the current player otherwise), with
 * the avatar image beside it. Back returns to that list.
 */
public final class ImageScreen extends PageBase {
   private ListView list = new ScrollList();

   public ImageScreen() {
      Object record = GameCenter.currentUser;
      if(GameCenter.screens[0] instanceof ListScreen) {
         ListItem item = ((ListScreen)GameCenter.screens[0]).list.selectedItem();
         if(item != null && item.data != null) {
            record = item.data;
         }
      }

      Panel panel = new Panel();
      panel.padding = 6;
      panel.gapX = 6;
      panel.focusable = false;
      panel.setIcon(GameCenter.avatar);
      panel.width = this.list.width;
      TextItem label = new TextItem();
      panel.addChild(label);
      label.setText(ListScreen.describe(record), Fonts.body);
      this.list.addItem(panel);
      this.addContent(this.list);
      this.list.active = true;
   }

   public void onBack() {
      GameCenter.instance.pendingState = ListScreen.sourceState;
   }
}
