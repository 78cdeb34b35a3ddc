package unnamed;

/**
 * Contact listener: counts the contact points added, kept and removed, and the points reported
 * after each solve (resultCount). A game may extend it to react to the events.
 */
public class Graphics2 {
    public int newCount;
    public int matchedCount;
    public int removedCount;
    public int resultCount;

    /**
     * A subclass that overrides this has to call super to keep removedCount counting.
     */
    public void onRemoved() {
        this.removedCount++;
    }
}
