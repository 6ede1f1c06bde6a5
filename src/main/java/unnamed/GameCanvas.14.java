/*
 * Draws a game canvas's mission-result screen and its digit-strip numbers, and manages one looping
 * background music player. drawResult picks how many score rows to show from comboCounter and uses
 * drawNumber, which splits a value into digits that drawDigit cuts out of hudImages[0] through
 * drawImageClip. The music helpers share bgmPlayer and volumeControl: loadMusic fills them,
 * playMusic and pauseMusic use them, and releaseMusic clears them, each tolerating a null player.
 * hideNotify and showNotify pause the music whenever the canvas loses or regains the screen, and
 * reset menu state when phase is 10.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class GameCanvas extends Canvas implements Runnable
{
    private GameMain.Handler canvas;
    private boolean running;
    /**
     * Static, so shutdown can clear it without an instance.
     */
    private static boolean running2 = true;

    private static int screenWidth, screenHeight;
    private static int frameCounter3 = 0;

    /**
     * Only the value 10 is tested here, in hideNotify and showNotify.
     */
    private static byte phase = 1;
    public byte currentState;

    public static int totalScore;
    public static int bonus;
    public static int bonusPoints;
    public static int bombCount;
    private static byte mode2;

    private int scrollX;

    private Image[] hudImages;

    private int stateTimer;
    private int stateDelay;
    private int stateValue;

    private boolean active = true;
    private boolean inGame = false;
    private byte menuState;
    private byte menuCursor;
    private boolean exitOpen = false;
    private int score;
    private byte comboCounter;

    /**
     * Passed to VolumeControl.setLevel, which takes 0 to 100, so 100 is full volume.
     */
    private static byte volumeLevel = 100;
    private boolean soundEnabled2 = true;

    private void drawResult( Graphics g )
    {
        drawLetterbox( g, this.scrollX );

        // Nothing more is drawn unless exitOpen is set.
        if ( this.exitOpen )
        {
            clearScreen( g, 0x000000 );
            drawFrame( g );

            final String TEXT_TITLE;
            
            TEXT_TITLE = "任务成功";
            // Centres the title: with screenWidth 240 and a text width of 80, x is (240 - 80) >> 1
            // = 80. Anchor 20 is Graphics.TOP | LEFT, as in every text call below.
            TextUtil.drawOutlinedText( g, 0xeedd66, 0xaa7722, TEXT_TITLE, 0 + ( screenWidth - TextUtil.font.stringWidth( TEXT_TITLE ) >> 1 ), 20, 20 );
        
            g.setFont( TextUtil.font );
            
            // comboCounter sets how many rows appear, from 0 to 4. Each row's label sits 30 pixels
            // below the last, and its number is drawn 5 pixels above the label's y. The row that
            // comes last always shows score, except in case 4.
            switch ( ( int ) this.comboCounter )
            {
            case 0:
                TextUtil.drawOutlinedText( g, 0xeedd66, 0xaa7722, "射击得分：", 20, 55, 20 );
                drawNumber( g, 120, 50 , this.score );
                // Puts the bottom prompt 7 pixels above the screen's lower edge, one font height
                // tall.
                TextUtil.drawOutlinedText( g, 0xeedd66, 0xaa7722, "确定", 10, 0 + screenHeight - 7 - TextUtil.font.getHeight(), 20 );
	            break;
	            
	        case 1:
	            TextUtil.drawOutlinedText( g, 0xeedd66, 0xaa7722, "射击得分：", 20, 55, 20 );
                drawNumber( g, 120, 50, this.bonus );
                TextUtil.drawOutlinedText( g, 0xeedd66, 0xaa7722, "杀敌得分：", 20, 85, 20 );
                drawNumber( g, 120, 80, this.score );
                TextUtil.drawOutlinedText( g, 0xeedd66, 0xaa7722, "确定", 10, 0 + screenHeight - 7 - TextUtil.font.getHeight(), 20 );
	            break;
         
	        case 2:
	            TextUtil.drawOutlinedText( g, 0xeedd66, 0xaa7722, "射击得分：", 20, 55, 20 );
                drawNumber( g, 120, 50, this.bonus );
                TextUtil.drawOutlinedText( g, 0xeedd66, 0xaa7722, "杀敌得分：", 20, 85, 20 );
                drawNumber( g, 120, 80, this.bonusPoints );
                TextUtil.drawOutlinedText( g, 0xeedd66, 0xaa7722, "BOSS得分：", 20, 115, 20 );
                drawNumber( g, 120, 110, this.score );
                TextUtil.drawOutlinedText( g, 0xeedd66, 0xaa7722, "确定", 10, 0 + screenHeight - 7 - TextUtil.font.getHeight(), 20 );
                break;
         
	        case 3:
	            TextUtil.drawOutlinedText( g, 0xeedd66, 0xaa7722, "射击得分：", 20, 55, 20 );
                drawNumber( g, 120, 50, this.bonus );
                TextUtil.drawOutlinedText( g, 0xeedd66, 0xaa7722, "杀敌得分：", 20, 85, 20 );
                drawNumber( g, 120, 80, this.bonusPoints );
                TextUtil.drawOutlinedText( g, 0xeedd66, 0xaa7722, "BOSS得分：", 20, 115, 20 );
                drawNumber( g, 120, 110, this.bombCount );
             	TextUtil.drawOutlinedText( g, 0xeedd66, 0xaa7722, "游戏总分：", 20, 145, 20 );
                drawNumber( g, 120, 140, this.score );
                TextUtil.drawOutlinedText( g, 0xeedd66, 0xaa7722, "确定", 10, 0 + screenHeight - 7 - TextUtil.font.getHeight(), 20 );
	            break;
	            
	        case 4:
	            TextUtil.drawOutlinedText( g, 0xeedd66, 0xaa7722, "射击得分：", 20, 55, 20 );
                drawNumber( g, 120, 50, this.bonus );
                TextUtil.drawOutlinedText( g, 0xeedd66, 0xaa7722, "杀敌得分：", 20, 85, 20 );
                drawNumber( g, 120, 80, this.bonusPoints );
                TextUtil.drawOutlinedText( g, 0xeedd66, 0xaa7722, "BOSS得分：", 20, 115, 20 );
                drawNumber( g, 120, 110, this.bombCount );
             	TextUtil.drawOutlinedText( g, 0xeedd66, 0xaa7722, "游戏总分：", 20, 145, 20 );
                drawNumber( g, 120, 140, this.totalScore );
                // Case 4 uses totalScore instead of score and adds a reward line.
                TextUtil.drawOutlinedText( g , 0xeedd66, 0xaa7722, "奖励手雷10枚！", 20, 175, 20 );
                TextUtil.drawOutlinedText( g, 0xeedd66, 0xaa7722, "进入下一关", 10, 0 + screenHeight - 7 - TextUtil.font.getHeight(), 20 );
	            break;            
         
        }
        }
    }
    
    private Player bgmPlayer = null;
    private VolumeControl volumeControl;

    public static void shutdown()
    {
        running2 = false;
       
        // Only requests a collection; running2 is the flag that changes.
        System.gc();
    }

  /**
   * Fills the whole screen with one colour, using the static screen size.
   */
  private static void clearScreen( final Graphics g, final int color )
  {    	
  		g.setColor( color );
        g.fillRect( 0, 0, screenWidth, screenHeight );
  }  
 
    // Draws the number centred around cx, one 8x14 digit per place.
    private void drawNumber( final Graphics graphics, final int cx, final int cy, int value )
    {
        // Always 1; it adds a one-pixel gap between neighbouring 8-pixel digits.
        int expCount;

        // Negative values show a single 0.
        if ( value < 0 )
        {
            drawDigit( graphics, cx, cy, 0 );
            return;
        }

        if ( value < 10 )
        {
            drawDigit( graphics, cx, cy, value );
            return;
        }

        if ( value < 100 )
        {
            expCount = 1;
            // Two digits sit 5 pixels either side of cx: 47 draws 4 at cx-5 and 7 at cx+5.
            drawDigit( graphics, cx - 4 - expCount, cy, value / 10 );
            drawDigit( graphics, cx + 4 + expCount, cy, value % 10 );
            return;
        }

        if ( value < 1000 )
        {
            expCount = 1;
            drawDigit( graphics, cx - 8 - expCount, cy, value / 100 );
            // value / 10 can exceed 9 here, but drawDigit keeps only its last digit: 123 / 10 = 12
            // shows 2.
            drawDigit( graphics, cx, cy, value / 10 );
            drawDigit( graphics, cx + 8 + expCount, cy, value % 10 );
            return;
        }

        if ( value < 10000 )
        {
            expCount = 1;
            // Four digits at cx-14, cx-5, cx+5 and cx+14, spaced 9 or 10 pixels apart.
            drawDigit( graphics, cx - 8 - expCount - 4 - expCount, cy, value / 1000 );
            drawDigit( graphics, cx - 4 - expCount, cy, value / 100 );
            drawDigit( graphics, cx + 4 + expCount, cy, value / 10 );
            drawDigit( graphics, cx + 8 + expCount + 4 + expCount, cy, value % 10 );
            return;
        }

        if ( value < 100000 )
        {
            expCount = 1;
            drawDigit( graphics, cx - 8 - expCount - 8 - expCount, cy, value / 10000 );
            drawDigit( graphics, cx - 8 - expCount, cy, value / 1000 );
            drawDigit( graphics, cx, cy, value / 100 );
            drawDigit( graphics, cx + 8 + expCount, cy, value / 10 );
            drawDigit( graphics, cx + 8 + expCount + 8 + expCount, cy, value % 10 );
            return;
        }

        // Values of 100000 or more use six slots; any digit past the sixth is lost, because value
        // / 100000 is also cut to its last digit.
        expCount = 1;
        drawDigit( graphics, cx - 16 - expCount - 4 - expCount, cy, value / 100000 );
        drawDigit( graphics, cx - 8 - expCount - 4 - expCount, cy, value / 10000 );
        drawDigit( graphics, cx - 4 - expCount, cy, value / 1000 );
        drawDigit( graphics, cx + 4 + expCount, cy, value / 100 );
        drawDigit( graphics, cx + 8 + expCount + 4 + expCount, cy, value / 10 );
        drawDigit( graphics, cx + 16 + expCount + 4 + expCount, cy, value % 10 );
    }

    private void drawDigit( final Graphics graphics, final int cx, final int cy, final int digit )
    {
        final int DIGIT;

        // Keeps only the ones digit of what the caller passed, which lets drawNumber pass
        // unreduced quotients.
        DIGIT = digit % 10;
        // The strip in hudImages[0] holds the digits side by side, 8 pixels wide from x 0: digit 7
        // starts at 7 << 3 = 56.
        drawImageClip( graphics, this.hudImages[ 0 ], cx, cy, DIGIT << 3, 0, 8, 14 );
    }
    
    // Draws one region of the image at (x, y) by clipping, then restores the full-screen clip.
    private static void drawImageClip( final Graphics graphics, final Image image, final int x, final int y, final int clipX, final int clipY, final int clipWidth, final int clipHeight )
    {
        graphics.setClip( x, y, clipWidth, clipHeight );
        // Shifts the image so that source point (clipX, clipY) lands at (x, y), so only that
        // region shows through the clip.
        graphics.drawImage( image, x - clipX, y - clipY, Graphics.LEFT | Graphics.TOP );
        // Resets the clip to the full screen so that later drawing is not cut off.
        graphics.setClip( 0, 0, screenWidth, screenHeight );
    }


  private static void drawShadedTriangleDown( final Graphics graphics, final int cx, final int cy, final int x, final int imgTopY, final int lineY )
       {
           // Two triangles meet on the vertical line at x: the darker one on the left, the lighter
           // on the right. The apex is at imgTopY and the base is 5 pixels lower, from x-5 to x+5.
           graphics.setColor( 0x448888 );
           graphics.fillTriangle( x, imgTopY, x - 5, imgTopY + 5, x, imgTopY + 5 );
           graphics.setColor( 0x559999 );
           graphics.fillTriangle( x, imgTopY, x, imgTopY + 5, x + 5, imgTopY + 5 );
       }
       
       private static void drawShadedTriangleUp( final Graphics graphics, final int cx, final int cy, final int x, final int imgBottomY, final int lineY )
       {
           graphics.setColor( 0x448888 );
           // Same two-tone shape with the apex at imgBottomY and a base 4 pixels above it, from
           // x-4 to x+4.
           graphics.fillTriangle( x, imgBottomY, x - 4, imgBottomY - 4, x, imgBottomY - 4 );
           graphics.setColor( 0x559999 );
           graphics.fillTriangle( x, imgBottomY, x, imgBottomY - 4, x + 4, imgBottomY - 4 );
       }

	private void loadMusic( final String path, final String mime )
	{
		try{
			// Realizing then prefetching gets the player ready to start quickly. A loop count of
			// -1 makes it repeat indefinitely.
			this.bgmPlayer = Manager.createPlayer( this.getClass().getResourceAsStream( path ), mime );
			this.bgmPlayer.stop();
			this.bgmPlayer.realize();
			this.bgmPlayer.prefetch();
			this.bgmPlayer.setLoopCount( -1 );
			// Any exception in these steps is swallowed. If createPlayer throws, bgmPlayer keeps
			// its previous value, so every other music method checks for null.
			this.volumeControl = ( VolumeControl ) ( ( Controllable ) this.bgmPlayer ).getControl( "VolumeControl" );
			this.volumeControl.setLevel( volumeLevel );
		}catch ( Exception e ){
		}
	}
	
	private void playMusic(){
		// Starts only when a player exists and soundEnabled2 is set. Start failures are ignored.
		if ( this.bgmPlayer != null && this.soundEnabled2 ){
	        try {
	        	this.bgmPlayer.start();
	        }catch ( Exception me ) {
	        }
		}
	}

	private void pauseMusic(){
		try{
			if ( this.bgmPlayer != null ){
				this.bgmPlayer.stop();
			}
		}catch ( MediaException e ){
		}
	}

	private void releaseMusic(){
		try{
			// Stops and closes the player, then drops both references. After this, playMusic does
			// nothing until loadMusic runs again.
			if ( this.bgmPlayer != null ){
				this.bgmPlayer.stop();
				this.bgmPlayer.close();
				this.bgmPlayer = null;
			}
			if ( this.volumeControl != null ){
				this.volumeControl = null;
			}
			System.gc();
			return;
		}catch ( MediaException e ){
			e.printStackTrace();
			return;
		}
	}

    protected final void hideNotify()
    {
        // In phase 10, hiding the canvas clears keys, pauses music, sets active false, puts the
        // menu at state 0 with cursor 1, and sets inGame. Other phases only pause the music.
        if ( GameCanvas.phase == 10 )
        {
            clearKeys();
            pauseMusic();
            this.active = false;
            this.menuState = 0;
            this.menuCursor = 1;
            this.inGame = true;
            return;
        }
        pauseMusic();
    }

    protected final void showNotify()
    {
        // Mirrors hideNotify, so becoming visible also pauses the music. Music is not restarted
        // here.
        if ( GameCanvas.phase == 10 )
        {
            clearKeys();
            pauseMusic();
            this.active = false;
            this.menuState = 0;
            this.menuCursor = 1;
            this.inGame = true;
            return;
        }
        pauseMusic();
    }
}
