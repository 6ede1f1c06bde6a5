/*
 * Shows a modal dialog on a canvas and runs it as a four-state machine, stepped by update() and
 * drawn by paint(). showDialog picks the text and the target size. State 0 grows the box from the
 * screen centre, state 1 waits for a key, state 2 waits on worker threads or on the connection,
 * and state 3 shows the outcome. Key and pointer events only set bit masks, which update reads and
 * then clears. The listener's onConfirm or onCancel ends the dialog.
 */
package app.ui;

import app.core.GameCenter;

import sdk.core.api.AppConfig;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import unnamed.ConnectionCheck;

public final class GameCanvas extends Canvas implements AppConfig, Strings {

    private MIDlet midlet;
	/**
	 * setFullScreenMode runs before getWidth and getHeight, so the stored size matches the chosen
	 * mode. That size is static and shared by every instance.
	 */
	public GameCanvas(MIDlet midlet, int leftSoftKey, int rightSoftKey, boolean fullScreen)  
	{  
	    setFullScreenMode(fullScreen);
	    screenWidth=this.getWidth();  
	    screenHeight=this.getHeight();  
	    this.midlet = midlet;
	    String encodeKey = "YOUR_API_KEY";
	    String appKey = "YOUR_GAME_ID";
	    int applicationId = 10156;
	    GameCenter.setKeys(applicationId, appKey, encodeKey);
        GameCenter.setSoftKeys(-6, -7);
        GameCenter.debugMode = true;
        // getGameAction may throw for a code the device does not know, so the probe is guarded.
        // When -6 reports DOWN, mapKey treats -6 as down rather than as the first button.
        try {  
            if (getGameAction(-6) == DOWN) {
                leftSoftIsDown = true;
            }
        } catch (Exception e) {
        }  
	}  
	      
	public final void launch() {  
	    GameCenter.start(midlet);
	}

	public final void attach() {
	    GameCenter.start(midlet, this);
	    System.out.println("执行OO");
	}
	
	// 伙伴挑战的触发处理
	public final void onChallenge(String playerId) {
	    System.out.println("doChallenge " + playerId);
	}

	private static final int DIALOG_MENU   = 0;
	private static final int DIALOG_CHOICE = 1;
	// frame counter, reused for animations
	private int animFrame;

	private byte state;
	private byte mode;
	private String[] lines;
	private int boxX;
	private int boxY;
	private int boxWidth;
	private int boxHeight;
	private int targetWidth;
	private int targetHeight;
	private int score;
	private String[] reply;
	private boolean answered;
	private boolean leftSoftIsDown;	
	private DialogListener listener;

	// key bits: held down, pressed since the last update, released since the last update
	private long pressedKeys, frameKeys, releasedKeys;
	private static int screenWidth;
	private static int screenHeight;
	
	public final void showDialog(byte type, int score, DialogListener listener) {
		this.listener = listener;
		this.mode = type;
		this.score = score;
		animFrame = 0;
		switch (mode) {
		case DIALOG_MENU:{
			// If a connection already exists, the menu is not needed: onCancel fires at once and
			// the box and state are left as they were.
			if(ConnectionCheck.isConnected()){
				this.listener.onCancel();
				return;
			}
               this.lines = TextUtil.wrapText(messages[0], null,(screenWidth>>2)*3);
               break;
		}
		case DIALOG_CHOICE:
			this.lines = TextUtil.wrapText(messages[1]	+ score	+ messages[2], null,(screenWidth>>2)*3);
			break;
		}
		// The box starts at zero size in the screen centre, and state 0 then grows it.
		this.boxX = screenWidth >> 1;
		this.boxY = screenHeight >> 1;
		this.boxWidth = 0;
		this.boxHeight = 0;
		this.targetWidth = (screenWidth >> 2) * 3;
		// This must follow wrapText, because getLineCount returns the count from its latest call.
		// Each line takes lineHeight+10 pixels, one extra row holds the buttons and 10 is the top
		// margin: 2 lines at 12 pixels give 22*3+10 = 76.
		this.targetHeight = (TextUtil.getLineHeight()+ 10)* (TextUtil.getLineCount() + 1) + 10;
		state = 0;
	}	
	/**
	 * Clearing every key bit on hide and show stops a key released off screen from staying held.
	 */
	protected final void hideNotify() {
		resetKeys();
		
	}

	protected final void showNotify() {
		resetKeys();
		
	}

	// maps a key code to the key bit checked in update()
	private int mapKey(int keyCode) {
		// -21/21, and -6 without leftSoftIsDown, give 524288, the bit update treats as the first
		// button. -22/-7/22 give 1048576. Unknown codes fall back to game actions, and otherwise
		// to 0.
		switch (keyCode) {
		case -22:
		case -7:
		case 22:
			return 1048576;
		case -21:
		case 21:
			return 524288;
		case -11:
		case -8:
			return 262144;
		// leftSoftIsDown comes from the probe in the constructor.
		case -6:
			if (leftSoftIsDown) {
				return 16384;
			}
			return 524288;
		case KEY_POUND:
		case 106:
			return 4096;
		case KEY_STAR:
		case 117:
			return 2048;
		case KEY_NUM0:
		case 109:
			return 2;
		case KEY_NUM1:
		case 114:
			return 4;
		case KEY_NUM2:
		case 116:
			return 8;
		case KEY_NUM3:
		case 121:
			return 16;
		case KEY_NUM4:
		case 102:
			return 32;
		case KEY_NUM5:
		case 103:
			return 64;
		case KEY_NUM6:
		case 104:
			return 128;
		case KEY_NUM7:
		case 118:
			return 256;
		case KEY_NUM8:
		case 98:
			return 512;
		case KEY_NUM9:
		case 110:
			return 1024;
		default:
			// update checks only the 524288 and 1048576 bits, so the other bits returned here do
			// not steer the dialog.
			switch (super.getGameAction(keyCode)) {
			case UP:
				return 8192;
			case LEFT:
				return 32768;
			case RIGHT:
				return 65536;
			case DOWN:
				return 16384;
			case FIRE:
				return 131072;
			default:
				return 0;
			}
		}
	}

	/**
	 * A tap in the bottom strip of the box acts as a key. Within the width of 确定 from the left
	 * edge it sends -21, the first button; within the width of 取消 from the right edge it sends
	 * -22.
	 */
	public final void pointerPressed(int x, int y) {
		if (y > this.boxY + this.boxHeight - TextUtil.getLineHeight()) {
			if (x > this.boxX
					&& x < this.boxX
							+ TextUtil.font.stringWidth("确定")) {
				this.keyPressed(-21);
				return;
			}
			if (x > this.boxX
					+ this.boxWidth
					- TextUtil.font.stringWidth("取消")
					&& x < this.boxX + this.boxWidth) {
				this.keyPressed(-22);
				return;
			}

		}
	}

	/**
	 * Sets the key both as held and as pressed this frame; hasFlag reads only the frame bit.
	 */
	public final void keyPressed(int keyCode) {
		int k = mapKey(keyCode);
		pressedKeys |= k;
		frameKeys |= k;
	}

	/**
	 * Drops the held bit and records the release until the next update clears it.
	 */
	public final void keyReleased(int keyCode) {
		int k = mapKey(keyCode);
		pressedKeys &= ~k;
		releasedKeys |= k;
	}

	private boolean hasFlag(int flag) {
		if ((frameKeys & flag) != 0) {
			return true;
		}

		return false;
	}
	private void resetKeys() {
		pressedKeys = frameKeys = releasedKeys = 0;
	}
	
	
	/**
	 * Text appears only after the box has finished growing. Lines start 10 pixels below the top
	 * and sit lineHeight+10 apart, matching the targetHeight formula.
	 */
	public final void paint(Graphics g) {
		// draw the background box
		drawBox(g, this.boxX, this.boxY, boxWidth, boxHeight, 2441285, 4882827);
		switch (state) {
		case 0:
			// not done growing, don't draw any text
			break;
		case 1:
			g.setColor(7653880);
			for (int i = 0; i < lines.length; i++) {
				g.drawString(	lines[i], 	screenWidth >> 1,
						this.boxY + 10+ (10 +  TextUtil.getLineHeight()) * i,
						Graphics.HCENTER | Graphics.TOP);
			}
			g.setColor(7653880);
			// draw yes/no
			g.drawString("是", this.boxX +  2,
					this.boxY + this.boxHeight -  TextUtil.getLineHeight(),
					Graphics.TOP | Graphics.LEFT);

			g.drawString("否", this.boxX + this.boxWidth - 2,
				this.boxY + this.boxHeight - TextUtil.getLineHeight(),
				Graphics.TOP | Graphics.RIGHT);
			break;
		case 2:
			// draw connecting animation
			g.setColor(7653880);
			// animFrame rises by one each update, so the dots cycle through one, two and three.
			if(animFrame % 3 == 0){
				g.drawString("正在链接网络。",  screenWidth >> 1,
						this.boxY + 10, Graphics.HCENTER
								| Graphics.TOP);
			}else if(animFrame % 3 == 1){
				g.drawString("正在链接网络。。", 
						screenWidth >> 1,
						this.boxY + 10,Graphics.HCENTER | Graphics.TOP);
			}else if(animFrame % 3 == 2){
				g.drawString("正在链接网络。。。", 
						screenWidth >> 1,
						this.boxY + 10,Graphics.HCENTER | Graphics.TOP);
			}
			// draw cancel
			g.drawString("取消", this.boxX + this.boxWidth - 2,
					this.boxY + this.boxHeight - TextUtil.getLineHeight(),
					Graphics.TOP | Graphics.RIGHT);
			break;
		case 3:
			g.setColor(7653880);
			for ( int i = 0; i < lines.length; i++) {
				g.drawString(lines[i],screenWidth >> 1,
						this.boxY + 10+ (10 +  TextUtil.getLineHeight()) * i,
						Graphics.HCENTER | Graphics.TOP);
			}
			// draw ok
			g.drawString("确定", this.boxX + 2,
					this.boxY + this.boxHeight -  TextUtil.getLineHeight(),
					Graphics.TOP | Graphics.LEFT);

			break;
		default:
			break;
		}
	}
	public final void update() {
		animFrame++;

		switch (state) {
		case 0:
			// Each step adds a fifth of the target size and moves the corner left and up by half
			// that, so the box stays centred. With screenWidth 240, targetWidth is 180 and boxX
			// goes 120, 102 … 30 over five steps. Integer division can leave the height short, so
			// reaching the width snaps all four fields to exact centred values.
			this.boxWidth += targetWidth/ 5;
			this.boxHeight += targetHeight / 5;
			this.boxX -= (targetWidth/ 5) >> 1;
			this.boxY -= (targetHeight / 5) >> 1;
			// see if we're done growing
			if (this.boxWidth >= targetWidth) {
				// set the frame limits and move it to the intermediate state
				this.boxX = (screenWidth - targetWidth) >> 1;
				this.boxY = (screenHeight - targetHeight) >> 1;
				this.boxWidth = targetWidth;
				this.boxHeight = targetHeight;
				state = 1;
			}
			// Caps the height if it reaches its target before the width does.
			if (this.boxHeight >= targetHeight) {
				// vertical box coordinates don't need to be set
				this.boxHeight = targetHeight;
			}
			break;
		case 1:
			// wait for the user to hit a button
			if (hasFlag(524288)) {
				// The first button starts the background work for the mode and moves to state 2 in
				// both modes.
				switch (this.mode) {
				case DIALOG_MENU:{
					new Thread (new PrepareTask(this)).start();  
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					break;
				}
				case DIALOG_CHOICE:{
					// answered is cleared before the threads start, so state 2 waits for this
					// upload's reply, delivered through setReply and setAnswered.
					answered=false;
					new  Thread (new UploadTask(this,score)).start();
					new Thread (new ScoreReportTask(this,score)).start();  
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					break;
				}
				}
				state = 2;
			}
			// In states 1 and 2 the second button calls onConfirm.
			if (hasFlag(1048576)) {
				listener.onConfirm();
			}
			break;
		case 2:
			// check to see if we have an answer
			switch (this.mode) {
			case DIALOG_MENU:
				// Menu mode leaves state 2 only through the listener. Once the login in
				// PrepareTask makes the check pass, onCancel fires on each update in this state.
				if(ConnectionCheck.isConnected()){
					 listener.onCancel();
				}
				break;
			case DIALOG_CHOICE:{
				// Once answered, the reply text reply[1] replaces the question. The height is
				// recomputed for its new line count.
				if (answered && "0".equals(reply[0])) {
					this.lines = TextUtil.wrapText(reply[1], null,(screenWidth>>2)*3);
					this.targetHeight = (TextUtil.getLineHeight()+ 10)* (TextUtil.getLineCount() + 1)+ 10;
					this.state = 3;
				} 
				// A failed upload shows the dialog's failure text instead.
				if (answered && !"0".equals(reply[0])) {
					this.lines = TextUtil.wrapText(messages[3], null,(screenWidth>>2)*3);
					this.state = 3;
				}
			}
			break;
			}
			if (hasFlag(1048576)) {
				listener.onConfirm();
			}
			break;
		case 3:
			// wait for the user to hit OK
			if (hasFlag(524288)) {
				// In state 3 the first button ends the dialog through onCancel.
				listener.onCancel();
			}
			break;
		}
		// Clearing the per-frame bits here means only one update sees each press.
		frameKeys = 0;
		releasedKeys = 0;
	}

	private static void drawBox(Graphics g, int x, int y, int width,
			int height, int fillColor, int borderColor) {
		// fill the box
		g.setColor(fillColor);
		g.fillRect(x, y, width, height);

		// draw the border
		g.setColor(borderColor);

		// drawRect outlines a rectangle one pixel wider and taller than the filled area.
		g.drawRect(x, y, width, height);

	}


	/**
	 * UploadTask runs on its own thread and uses these static setters to hand over the reply and
	 * the answered flag. State 2 reads reply[0] equal to "0" as success and shows reply[1].
	 */
	static String[] setReply(GameCanvas canvas, String[] reply) {
		canvas.reply = reply;
		return canvas.reply;
	}

	static boolean setAnswered(GameCanvas canvas,boolean answered) {
		canvas.answered = true;
		return canvas.answered;
	}

}
