package unnamed;

/**
 * Base widget that switches between numbered states and reports each switch.
 */
public abstract class BaseScreen extends Widget {

    public int current;
    public int previous;
    private int target;
    public boolean moving;
    private boolean targetChanged;
    public boolean snapping;

    public BaseScreen(int x, int y, int width, int height, int depth) {
        super(x, y, width, height, depth);
        current = 0;
        previous = 0;
        target = 0;
        moving = false;
        targetChanged = false;
        snapping = true;
    }

    /**
     * onMoveStart fires inside advance and again on the following update, when the moving flag is
     * seen.
     */
    public final void update() {
        onStep();
        if (moving) {
            moving = false;
            onMoveStart();
        }
        if (targetChanged) {
            targetChanged = false;
            advance();
        }
    }

    protected abstract void onStep();

    public final void setTarget(int target) {
        this.target = target;
        this.targetChanged = true;
    }

    private void advance() {
        previous = current;
        current = target;
        moving = true;
        onMoveStart();
    }

    /**
     * Switches at once; the flag still set makes the next update advance again to the same target.
     */
    public final void jumpTo(int target) {
        snapping = false;
        setTarget(target);
        advance();
    }

    /**
     * Paints only when no switch is pending.
     */
    public final void paintIfStill(GraphicsContext gc) {
        if (!moving) {
            paint(gc);
            dirty = false;
        }
    }

}
