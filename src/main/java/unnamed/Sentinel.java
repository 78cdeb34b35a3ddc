package unnamed;

/**
 * The null contact, returned for pairs that must not collide. It never has points.
 */
public final class Sentinel extends Widget2 {

    /**
     * Does nothing: the null contact has no points to evaluate.
     */
    public void evaluate(Graphics2 listener) {
    }

    public FixedArray getManifolds() {
        return new FixedArray((byte) 3, (byte) 5, 0);
    }
}
