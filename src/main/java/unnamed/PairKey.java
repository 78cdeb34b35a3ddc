package unnamed;

/**
 * Plain row and column pair with package-private fields.
 */
public final class PairKey {
    int indexA;
    int indexB;
}
