/*
 * Base for screens run one tick per frame; state changes are queued in pendingState and applied
 * after the tick.
 */
package game.screen;

public abstract class TimedScreen {
    public int currentState=0;
    public int pendingState=-1;
    public int idleTicks;

    public abstract void switchState(int newState);

    public abstract void tick();

    public void advance() {
        tick();
        // -1 means no change is queued.
        if (pendingState != -1) {
            int newState = pendingState;
            pendingState = -1;
            switchState(newState);
            currentState = newState;
            idleTicks = 0;
        } else {
            idleTicks++;
        }
    }
}
