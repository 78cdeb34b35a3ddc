package unnamed;

/**
 * Buffered pair of proxy indexes, with package-private fields.
 */
public final class PairKey {
    int indexA;
    int indexB;
}
