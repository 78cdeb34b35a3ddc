package unnamed;

/**
 * Binary tree node holding a widget entry and a motion.
 */
public final class TreeNode {
    public Widget2 entry;
    public Motion element;
    public TreeNode left;
    public TreeNode right;
}
