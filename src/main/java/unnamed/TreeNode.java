package unnamed;

/**
 * Contact edge: the contact (owner) and the other body, linked in a body's contact list.
 */
public final class TreeNode {
    public Widget2 owner;
    public Motion other;
    public TreeNode parent;
    public TreeNode next;
}
