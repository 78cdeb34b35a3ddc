package unnamed;

/**
 * The largest separation of one polygon's edges from another polygon, and the edge that has it.
 */
public final class EdgeSeparation {
    public float separation;
    /**
     * The index of the first polygon's vertex and normal for that edge.
     */
    public int index;
}
