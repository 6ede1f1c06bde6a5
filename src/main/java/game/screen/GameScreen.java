package game.screen;

import javax.microedition.lcdui.Graphics;

/**
 * 对 {@code TimedScreen} 的扩展，提供基于 {@code Graphics} 的绘制接口。
 *
 * <p>由 {@code GameCanvas} 的循环驱动：{@code paint()} 将图形上下文传递给 {@code render()}。</p>
 */
public abstract class GameScreen extends TimedScreen {
    public static int instanceCount;
    public int viewHeight;
    public int viewWidth;
     

    public static int defaultSpeed = 10;
    
    public abstract void drawScreen(Graphics graphics);
	/**
	 * GameCanvas calls this on every pointer drag event.
	 */
	public static void reset() {
		
	}
    
    public abstract void onStateEntered(int stateId);

    /**
     * View size is copied at construction, so later size changes do not reach existing screens.
     */
    public GameScreen()
	{
		this.viewWidth = GameCanvas.screenWidth;
		this.viewHeight = GameCanvas.screenHeight;
	}
    public final void advance() {
        super.advance();


    }
    /**
     * currentState still holds the old state here. TimedScreen.advance updates it after this
     * returns.
     */
    public final void switchState(int stateId) {
        onStateEntered(stateId);
    }

    /**
     * 在给定的图形上下文中渲染此界面。
     * 由 {@code GameCanvas.paint()} 在每帧调用；状态为 -1 时只打印提示。
     *
     * @param graphics 绘制目标图形上下文
     */
    public final void render(Graphics graphics) {
        if (currentState == -1) {
        	System.out.println("  myscreen  尚未初始化  !!!!");
            return;
        }
        drawScreen(graphics);
    }
 
}
