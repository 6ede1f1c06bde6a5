package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Actor extends  Sprite{
	private int velocityX;
	private int velocityY;
	private int velocityZ;

	public boolean onGround;
	public int hitPoints;
	public int coins;
	public int lives;
	public int score;
	public int level;

	public Actor(String name, Image img) {
		super(name, img);
		setOffsetX(0);
		setOffsetY(0);
	}

	public final void addVelocity(int dx, int dy, int dz) {
		velocityX += dx;
		velocityY += dy;
		velocityZ += dz;
	}

	public final int getVelocityX() {
		return velocityX;
	}

	public final int getVelocityY() {
		return velocityY;
	}

	public final int getVelocityZ() {
		return velocityZ;
	}

	/**
	 * Every jump sets velocityZ to -30, whatever the power.
	 */
	public final void jump(int power) {
		velocityZ = -30;
	}

	public final void setVelocity(int vx, int vy) {
		velocityX = vx;
		velocityY = vy;
	}

	/**
	 * A fresh jump draws the sprite at y - 30.
	 */
	public final void draw(Graphics g, int x, int y) {
		// Render with Z-axis offset for jump/fall animation
		super.draw(g, x, y + velocityZ);
	}
}
