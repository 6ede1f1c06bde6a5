package unnamed;

import javax.microedition.lcdui.Image;

public final class Pickup extends  Sprite{
	private int velocityX;
	private int velocityY;
	public int lifetime;
	public int speedX;
	public int speedY;
	 
 
	public int posX;
	public int posY;
	    public boolean collected; 
	
    public int frameIndex; 
	/**
	 * Copies position, collected and lifetime, while the Sprite part is left to super. Velocity,
	 * speed and frameIndex start at 0.
	 */
	public Pickup(Pickup original) {
		super(original);
		this.posY = original.posY;
		this.posX = original.posX;
 
		this.collected = original.collected;
 
		this.lifetime = original.lifetime;
		
		setOffsetX(0);
		setOffsetY(0);
	}

	public Pickup(String name, Image img) {
		super(name, img);
		setOffsetX(0);
		setOffsetY(0);
	}

	public final int getVelocityX() {
		return velocityX;
	}

	public final int getVelocityY() {
		return velocityY;
	}

	public final void setVelocity(int vx, int vy) {
		velocityX = vx;
		velocityY = vy;
	}

}
