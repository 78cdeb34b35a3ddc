/*
 * Line segment between two points, always stored as fresh Vec2 copies, so later changes to a
 * source point do not affect it.
 */
package unnamed;

public final class Segment {
    public Vec2 start;
    public Vec2 end;

    public Segment() {
        this.start = new Vec2();
        this.end = new Vec2();
    }

    public Segment(Segment value) {
        this(value.start, value.end);
    }

    private Segment(Vec2 start, Vec2 end) {
        this.start = new Vec2();
        this.end = new Vec2();
        this.start.x = start.x;
        this.start.y = start.y;
        this.end.x = end.x;
        this.end.y = end.y;
    }

    public final String toString() {
        return "" + this.start + " -> " + this.end;
    }

    /**
     * Valid only when end lies at or right of and at or below start in both axes, and both points
     * are finite. For example, start (0,0) and end (3,-1) fails.
     */
    public final boolean isValid() {
        Vec2 d = this.end.subtract(this.start, new Vec2());
        return (d.x >= 0.0f && d.y >= 0.0f) && this.start.isFinite() && this.end.isFinite();
    }
}
