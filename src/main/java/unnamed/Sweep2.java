package unnamed;

/**
 * Motion of a body's centre over a step: from c0/angle0 at time alpha to c/angle at time 1.
 */
public final class Sweep2 {
    public Vec2 localCenter = new Vec2();
    public Vec2 c0 = new Vec2();
    public Vec2 c = new Vec2();
    public float angle0;
    public float angle;
    public float alpha;

    /**
     * Moves the start of the sweep forward to time t.
     */
    public final void step(float t) {
        // Moves only forward in time. It is skipped when alpha is within float epsilon of 1, which
        // would divide by almost zero.
        if (this.alpha < t && 1.0f - this.alpha > 1.1920929e-07f) {
            // Example: alpha 0.25 and t 0.5 give a = 0.25 / 0.75 = 1/3, so c0 moves a third of the
            // way to c.
            float a = (t - this.alpha) / (1.0f - this.alpha);
            this.c0.x = (1.0f - a) * this.c0.x + a * this.c.x;
            this.c0.y = (1.0f - a) * this.c0.y + a * this.c.y;
            this.angle0 = (1.0f - a) * this.angle0 + a * this.angle;
            this.alpha = t;
        }
    }
}
