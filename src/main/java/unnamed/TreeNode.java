package unnamed;

/**
 * Binary tree node holding a widget entry and a motion.
 */
public final class TreeNode {
    public Widget2 owner;
    public Motion other;
    public TreeNode parent;
    public TreeNode next;
}
