package app.core;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Text entry over the canvas. A page opens it for an event; OK hands the event to owner
 * (GameCenter.handleEvent reads primaryField, or secondaryField for list input) and both commands
 * go back to the screen that was showing.
 */
public final class InputForm extends Form implements CommandListener {
   public GameListener owner;
   private TextField primary = new TextField("", "", 32, TextField.ANY);
   private TextField secondary = new TextField("", "", 140, TextField.ANY);
   private Command okCommand = new Command("确定", Command.OK, 1);
   private Command backCommand = new Command("返回", Command.BACK, 1);
   private int event;
   private Displayable previous;

   public InputForm() {
      super("");
      this.addCommand(this.okCommand);
      this.addCommand(this.backCommand);
      this.setCommandListener(this);
   }

   public TextField primaryField() {
      return this.primary;
   }

   public TextField secondaryField() {
      return this.secondary;
   }

   /**
    * Shows the form for event: the primary field when primaryLabel is set, the secondary one when
    * secondaryLabel is set, each starting with its text.
    */
   final void open(int event, String title, String primaryLabel, String primaryText, String secondaryLabel, String secondaryText) {
      this.event = event;
      this.setTitle(title);
      this.deleteAll();
      if(primaryLabel != null) {
         this.primary.setLabel(primaryLabel);
         this.primary.setString(primaryText);
         this.append(this.primary);
      }

      if(secondaryLabel != null) {
         this.secondary.setLabel(secondaryLabel);
         this.secondary.setString(secondaryText);
         this.append(this.secondary);
      }

      Display display = Display.getDisplay(GameCenter.midlet);
      this.previous = display.getCurrent();
      display.setCurrent(this);
   }

   public void commandAction(Command c, Displayable d) {
      Display.getDisplay(GameCenter.midlet).setCurrent(this.previous);
      if(c == this.okCommand) {
         this.owner.handleEvent(this, this.event);
      }
   }
}
