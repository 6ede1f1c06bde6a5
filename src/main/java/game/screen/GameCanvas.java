/*
 * Drives a fixed-rate game loop on a full-screen MIDP canvas and turns key and pointer events into
 * static fields that the current GameScreen reads. The event callbacks only record state. Once per
 * frame, run() converts that state into game actions, calls the screen's advance(), clears the
 * one-frame pointer flags, then repaints synchronously and sleeps out the rest of the frame.
 * paint() hands the Graphics to the screen's render(), and the loop runs until stopped is set.
 */
package game.screen;

import app.core.GameCenter;
import app.core.UiUtil;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable{
	public static boolean paused;

	public static short repeatCount;

	private static int lastKeyCode;
	private static int keyCode;
	public static int primaryInput;
	public static int secondaryInput;
	public static int pressedAction;
	public static int heldAction;
	public static boolean tapPending;
	public static boolean pointerDown;
	public static boolean releasePending;
	public static int pointerX;
	public static int pointerY;
	public static int pointerDownX;
	public static int pointerDownY;

	public static boolean dragging;
	public static int dragStartX;
	public static int dragStartY;
	public static int previousDragX;
	public static int previousDragY;
	private static int dragX;
	private static int dragY;

	public static int keyCodeRightSoft = -7;
	public static int keyCodeLeftSoft = -6;

	public static short initialHeight;
	public static short screenWidth;
	public static short screenHeight;

	private static int frameDelay=100;
	private static GameScreen currentScreen;
	public static boolean stopped;
	public static boolean loaded;
	public static boolean initialized;
	public static String hintText;

	public static Image backBuffer;

	public static Graphics graphics;
	public static boolean needsRepaint;
	public static int frameCount;
	public static long frameTime;
	public static long frameStart;
	public static MIDlet midlet;

	public static int lastKey=-1;


 
	public GameCanvas() {
		// Height is read before full-screen mode is set and is kept, so sizeChanged can tell
		// whether the size has been updated since.
		initialHeight =  (short)getHeight();
		setFullScreenMode(true);
		 
		screenWidth  = (short)getWidth();
		screenHeight = (short)getHeight();
	}

	public final void run() {
		while(!stopped) {
			frameCount++;
			try {
				
				frameStart = System.currentTimeMillis();
				primaryInput = 0;
				secondaryInput = 0;
				pressedAction = 0;
				heldAction = 0;
				if (lastKeyCode != keyCode) {
					lastKeyCode = keyCode;
					primaryInput = toGameAction(keyCode);
					repeatCount = 0;
				} else if (keyCode != 0) {
					repeatCount ++;
				} else {
					repeatCount = 0;
				}
				heldAction = toGameAction(keyCode);
				pressedAction = toGameAction(keyCode);
				secondaryInput = primaryInput != 0 ? toGameAction(keyCode) : 0;
				// Both codes are cleared after use, so a key press reaches the screen for one
				// frame unless keyPressed fires again.
				lastKeyCode = 0;
				keyCode = 0;

				if (currentScreen != null) {
					currentScreen.advance();
				}
				
				// 清除触摸状态标志
				if (tapPending) {
					// The tap flag is cleared only after advance(), so the screen gets one frame
					// in which to see a tap.
					tapPending = false;
				}
				if (releasePending) {
					releasePending = false;
				}
				if (!paused) {
					repaint();
					serviceRepaints();
				}
				// Before the sleep, frameTime is the work time: 30 ms of work with frameDelay 100
				// sleeps 70 ms. It is measured again after the sleep, so it then holds the whole
				// frame length.
				frameTime = System.currentTimeMillis() - frameStart;
				
				if (frameTime < frameDelay) {
					UiUtil.sleep(frameDelay - frameTime);
				}

				frameTime = System.currentTimeMillis() - frameStart;
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void setScreen(GameScreen s) {
		currentScreen = s;
	}

	protected final void sizeChanged(int w, int h) {
		super.sizeChanged(w, h);
		// New sizes are taken only while screenHeight still equals the height read before
		// full-screen mode; after one change, later size events are ignored.
		if (initialHeight == screenHeight) {
			screenHeight = (short)h;
			screenWidth = (short)w;
		}
	}

	public final void paint(Graphics g) {
		if (paused) return;
		if (currentScreen == null) return;

		graphics = g;
		currentScreen.render(g);
		 	
		// A non-empty callingLineId draws two fixed black text lines at y 20 and 40 over the
		// screen.
		if (GameCenter.callingLineId != null && !GameCenter.callingLineId.equals("")) {
			graphics.setColor(0x000000);
			graphics.drawString("去掉测试号码设置接口后", 0, 20, 0);
			graphics.drawString("此提示自动消失", 0, 40, 0);
		}
 
	}

	public final void hideNotify() {
		paused = true;
		heldAction = 0;
		lastKeyCode = 0;
		keyCode = 0;
	}

	public final void showNotify() {
		paused = false;
		heldAction = 0;
		lastKeyCode = 0;
		keyCode = 0;
	}

	public final void keyPressed(int k) {
		keyCode = k;
	}
	public final void keyRepeated(int k) {

	}
	public final void keyReleased(int k) {
		// Only releasing the key stored last clears the state; releasing an earlier key while
		// another is down leaves it set.
		if (k == keyCode) {
			keyCode = 0;
			lastKeyCode = 0;
		}
	}
	/**
	 * Returns 0 for no key, 98 for the right soft key, 99 for the left one and otherwise the
	 * canvas game action, so soft keys stay apart from directions.
	 */
	private int toGameAction(int k) {

		if (k == 0) return 0;
		if (k == keyCodeRightSoft) return 98;
		if (k == keyCodeLeftSoft) return 99;
			
		return getGameAction(k);
	}
	protected final void pointerPressed(int x, int y) {
		tapPending = true;
		pointerDown = true;

		pointerX = x;
		pointerY = y;

		pointerDownX = pointerX;
		pointerDownY = pointerY;

		System.out.println(")))pressed... x:" +pointerX +" y:"+pointerY);
	}
	protected final void pointerReleased(int x, int y) {
		// A release that ends a drag has releasePending cleared again, so screens can tell a tap
		// release from the end of a drag.
		releasePending = true;
		pointerDown = false;


		if (dragging) {
			dragging = false;
			releasePending = false;
		}

		System.out.println("released... x:" +x +" y:"+y);
		pointerX = x;
		pointerY = y;

		pointerDownX = pointerX;
		pointerDownY = pointerY;

	}
	protected final void pointerDragged(int x, int y) {
		// The first drag event anchors at the press point. Later events keep the previous drag
		// position in previousDragX/Y.
		if (!dragging) {

			previousDragX = dragStartX = pointerDownX;
			previousDragY = dragStartY = pointerDownY;
			System.out.println(")))dragStartX... x:" +dragStartX +" dragStartY:"+dragStartY + " pointX:"+pointerX + "  pointY:"+pointerY);
		} else {
			previousDragX = dragX;
			previousDragY = dragY;
		}
		dragX = x;
		dragY = y;
		// Dragging starts only once the pointer leaves UiUtil.withinRange of the press point, so
		// small movement during a tap keeps it a tap.
		if (!dragging && !UiUtil.withinRange(dragX, dragY, pointerDownX, pointerDownY)) {
			dragging = true;

		}

		GameScreen.reset();
	}
}
