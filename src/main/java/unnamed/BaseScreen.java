/*
 * Drives a two-step state switch: changeState only records a target, and the next update applies
 * it through advance, which keeps the old state in returnState, sets stateEntered and asks for a
 * repaint. setState applies the target at once and clears finished. While stateEntered is set,
 * paintIfStill skips painting, and the following update clears the flag after onStep.
 */
package unnamed;

/**
 * Base widget that switches between numbered states and reports each switch.
 */
public abstract class BaseScreen extends Widget {

    public int state;
    public int returnState;
    private int target;
    public boolean stateEntered;
    private boolean targetChanged;
    public boolean finished;

    public BaseScreen(int x, int y, int width, int height, int depth) {
        super(x, y, width, height, depth);
        state = 0;
        returnState = 0;
        target = 0;
        stateEntered = false;
        targetChanged = false;
        finished = true;
    }

    /**
     * requestRepaint fires inside advance and again on the following update, when the stateEntered flag is
     * seen.
     */
    public final void update() {
        onStep();
        if (stateEntered) {
            stateEntered = false;
            requestRepaint();
        }
        if (targetChanged) {
            targetChanged = false;
            advance();
        }
    }

    /**
     * Runs before either pending flag is handled, so it still sees the state and stateEntered left
     * by the last switch.
     */
    protected abstract void onStep();

    public final void changeState(int target) {
        this.target = target;
        this.targetChanged = true;
    }

    private void advance() {
        returnState = state;
        state = target;
        stateEntered = true;
        requestRepaint();
    }

    public final void setState(int target) {
        finished = false;
        changeState(target);
        advance();
    }

    public final void paintIfStill(GraphicsContext gc) {
        if (!stateEntered) {
            paint(gc);
            dirty = false;
        }
    }

}
