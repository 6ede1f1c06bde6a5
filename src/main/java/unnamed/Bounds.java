/*
 * Holds a box size, position, draw offsets and shake state; the four-argument constructor stores
 * only width and height.
 */
package unnamed;

public class Bounds {
	public short width;
	public short height;
	public boolean shaking;
	 
    public int shakeFrames;
	 
  	 
	public int posX;
	public int posY;


	public short offsetX = 0;
	public short offsetY = 0;

	public Bounds(int x, int y, int w, int h) {
 
		width = (short)w;
		height = (short)h;
	}
	public Bounds() {

	}
}
