package app.core;

/**
 * State 52: the search form of the friends module. The nickname and phone fields are typed
 * through InputForm (events 3 and 6); "查找" shows what GameCenter.findPlayers finds (state 53).
 */
public final class SettingsScreen extends PageBase {
   /** The form the search of state 53 reads. */
   static SettingsScreen last;
   public ListItem nickField = new ListItem("昵称");
   public ListItem telField = new ListItem("手机号");
   private ListItem searchItem = new ListItem("查找");
   ListView list = new ScrollList();

   public SettingsScreen() {
      last = this;
      title = "查找好友";
      this.nickField.value = "";
      this.telField.value = "";
      this.list.setCursorImages(rowIcons, arrowImage, cursorImage, scrollImage);
      this.list.addItem(this.nickField);
      this.list.addItem(this.telField);
      this.list.addItem(this.searchItem);
      this.addContent(this.list);
      this.list.active = true;
      this.list.setSelected(0);
   }

   public void onItemSelected(Object source, int index) {
      ListItem item = this.list.selectedItem();
      if(item == this.nickField) {
         GameCenter.getInputForm().open(3, title, "昵称", this.nickField.value, null, null);
      } else if(item == this.telField) {
         GameCenter.getInputForm().open(6, title, "手机号", this.telField.value, null, null);
      } else {
         ListScreen.pageNo = 1;
         GameCenter.instance.pendingState = 53;
      }
   }

   public void onBack() {
      GameCenter.instance.pendingState = 5;
   }
}
