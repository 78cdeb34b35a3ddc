package unnamed;

/**
 * A convex shape that the distance search can walk: a first point and the support point in a
 * direction, both in world space.
 */
public interface Curve {
    /**
     * xf places the shape in the world; support takes the same transform.
     */
    Vec2 pointAt(Transform2D xf);

    Vec2 support(Transform2D xf, Vec2 d);
}
