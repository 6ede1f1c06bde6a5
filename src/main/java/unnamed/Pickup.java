package unnamed;

import javax.microedition.lcdui.Image;

public final class Pickup extends  Sprite{
	private int posX;
	private int posY;
	public int damage;
	public int speedX;
	public int speedY;
	 
 
	public int state;
	public int type;
	    public boolean visible; 
	
    public int frameIndex; 
	/**
	 * Copies state, type, visible and damage, while the Sprite part is left to super. Position,
	 * speed and frameIndex start at 0.
	 */
	public Pickup(Pickup original) {
		super(original);
		this.type = original.type;
		this.state = original.state;
 
		this.visible = original.visible;
 
		this.damage = original.damage;
		
		setOffsetX(0);
		setOffsetY(0);
	}

	public Pickup(String name, Image img) {
		super(name, img);
		setOffsetX(0);
		setOffsetY(0);
	}

	public final int getPosX() {
		return posX;
	}

	public final int getPosY() {
		return posY;
	}

	public final void setPosition(int x, int y) {
		posX = x;
		posY = y;
	}

}
