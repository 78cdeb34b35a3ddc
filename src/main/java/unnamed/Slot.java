package unnamed;

/**
 * One end of a broad-phase box on an axis: its integer value (even for a lower end, odd for an
 * upper end), the node it belongs to and the number of boxes open after it.
 */
public final class Slot {
    public int value;
    public int index;
    public int depth;

    public Slot() {
    }

    /**
     * Copies all three fields, so the copy does not follow later changes to other.
     */
    public Slot(Slot other) {
        this.value = other.value;
        this.index = other.index;
        this.depth = other.depth;
    }

    /**
     * Lower ends have even values, so the low bit alone tells them apart.
     */
    public final boolean isLower() {
        return (this.value & 1) == 0;
    }
}
