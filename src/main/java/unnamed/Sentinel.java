package unnamed;

/**
 * The null contact, returned for pairs that must not collide. It never has points.
 */
public final class Sentinel extends Widget2 {

    public void paint(Graphics2 graphics2) {
    }

    public FixedArray getSkin() {
        return new FixedArray((byte) 3, (byte) 5, 0);
    }
}
