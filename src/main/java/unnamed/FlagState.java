/*
 * Holds a tag, counters and a bit mask in which bit 1 marks dirty and bit 4 marks locked; nothing
 * here clears a bit.
 */
package unnamed;

public final class FlagState {
    public Object tag;
    public int slot;
    public int count;
    public int flags;
    public int depth;

    public final void setDirty() {
        this.flags |= 1;
    }

    public final boolean isDirty() {
        return (this.flags & 1) == 1;
    }

    public final boolean isLocked() {
        return (this.flags & 4) == 4;
    }
}
