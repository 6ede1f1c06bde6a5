/*
 * Sprite with a logical position kept apart from a vertical draw offset; draw adds that offset to
 * y, so the sprite can appear raised above its spot.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Actor extends  Sprite{
	private int posX;
	private int posY;
	private int drawOffset;

	public boolean visible;
	public int state;
	public int stepX;
	public int stepY;
	public int speed;
	public int arcStep;

	public Actor(String name, Image img) {
		super(name, img);
		setOffsetX(0);
		setOffsetY(0);
	}

	/**
	 * dz accumulates into drawOffset: after a jump sets it to -30, five moves with dz 6 bring it
	 * back to 0.
	 */
	public final void move(int dx, int dy, int dz) {
		posX += dx;
		posY += dy;
		drawOffset += dz;
	}

	public final int getPosX() {
		return posX;
	}

	public final int getPosY() {
		return posY;
	}

	public final int getDrawOffset() {
		return drawOffset;
	}

	/**
	 * Every jump sets drawOffset to -30, whatever the power.
	 */
	public final void jump(int power) {
		drawOffset = -30;
	}

	public final void setPosition(int x, int y) {
		posX = x;
		posY = y;
	}

	public final void draw(Graphics g, int x, int y) {
		// Render with Z-axis offset for jump/fall animation
		super.draw(g, x, y + drawOffset);
	}
}
