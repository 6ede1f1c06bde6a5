package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The .sprite reader and animation state, on the hero's file /Sprite/s0.sprite (no sheet image needed). */
public class SpriteTest {
    private final ResourceCache hero = new ResourceCache("/Sprite/s0.sprite", null);

    @Test
    public void readsFramesThroughAnimationsWithBoxesFromTheBottomCentreAnchor() {
        hero.setAnimation(72); // the highest animation the game selects (the intro coin)
        assertEquals(1, hero.getFrameCount());
        hero.setAnimation(8); // frames 0, 5, 6, 7, 8, 9
        assertEquals(6, hero.getFrameCount());
        assertEquals(28, hero.getWidth());
        assertEquals(44, hero.getHeight());
        // box 0 covers the frame: left x - w/2, top y - h
        assertEquals(86, hero.getBoundX(100, 0));
        assertEquals(156, hero.getBoundY(200, 0));
        assertEquals(28, hero.getHitWidth(0));
        assertEquals(44, hero.getHitHeight(0));
        // box 1, the feet against the map: {-12, -12, 24, 12}
        assertEquals(88, hero.getBoundX(100, 1));
        assertEquals(188, hero.getBoundY(200, 1));
        assertEquals(24, hero.getHitWidth(1));
        assertEquals(12, hero.getHitHeight(1));
        hero.nextFrame(); // index 1 shows frame 5, 28 x 37
        assertEquals(37, hero.getHeight());
        assertEquals(163, hero.getBoundY(200, 2));
    }

    @Test
    public void advancesOneFramePerStepAndStartsOverAfterTheLast() {
        hero.setAnimation(2); // frames 0, 1, 1, 0
        hero.nextFrame();
        assertEquals(1, hero.getFrameIndex());
        assertEquals(30, hero.getWidth());
        hero.nextFrame();
        hero.nextFrame();
        assertEquals(3, hero.getFrameIndex());
        hero.nextFrame();
        assertEquals(0, hero.getFrameIndex());
    }

    /** The game re-selects an animation every tick and waits for its last frame. */
    @Test
    public void reselectingTheCurrentAnimationKeepsItsFrame() {
        hero.setAnimation(8);
        int ticks = 0;
        while (hero.getFrameIndex() != hero.getFrameCount() - 1 && ticks < 10) {
            hero.nextFrame();
            hero.setAnimation(8);
            ticks++;
        }
        assertEquals(5, ticks);
        hero.setAnimation(2);
        assertEquals(0, hero.getFrameIndex());
    }

    @Test
    public void overlapNeedsSharedAreaOfNonEmptyBoxes() {
        // box 1 anchored at (100, 100) spans x 88-112, y 88-100
        assertTrue(hero.overlaps(100, 100, 110, 95, 10, 10, 1, 1));
        assertTrue(hero.overlaps(100, 100, 0, 0, 500, 500, 1, 1));
        assertFalse(hero.overlaps(100, 100, 112, 88, 10, 12, 1, 1)); // touching each edge
        assertFalse(hero.overlaps(100, 100, 78, 88, 10, 12, 1, 1));
        assertFalse(hero.overlaps(100, 100, 88, 100, 24, 5, 1, 1));
        assertFalse(hero.overlaps(100, 100, 88, 78, 24, 10, 1, 1));
        assertFalse(hero.overlaps(100, 100, 200, 200, 10, 10, 1, 1));
        assertFalse(hero.overlaps(100, 100, 95, 90, 0, 5, 1, 1)); // empty box inside
        assertFalse(hero.overlaps(100, 100, 95, 90, 5, 0, 1, 1));
    }

    @Test
    public void drawsTheFrameWithItsBottomCentreAtTheAnchor() {
        final int[] args = new int[7];
        hero.setAnimation(8);
        hero.nextFrame(); // frame 5: region (149, 0, 28, 37)
        hero.draw(new Graphics() {
            public void drawRegion(Image src, int x, int y, int w, int h, int transform, int dx, int dy, int anchor) {
                int[] a = {x, y, w, h, transform, dx, dy};
                System.arraycopy(a, 0, args, 0, 7);
            }
        }, 100, 200);
        assertEquals("149 0 28 37 0 86 163", args[0] + " " + args[1] + " " + args[2] + " " + args[3] + " " + args[4] + " " + args[5] + " " + args[6]);
    }
}
