/*
 * A tree node that keeps its children in insertion order in a list created with the node.
 */
package RenvaVio;

import java.util.ArrayList;
import java.util.List;

/**
 * A tree node with an ordered list of child nodes.
 */
abstract class CompositeNode extends TreeNode {
    private final List<TreeNode> children = new ArrayList<TreeNode>();

    public List<TreeNode> getChildren() {
        // This is the node's own list, not a copy, so a change made through it changes the node.
        return children;
    }

    public void addChild(TreeNode child) {
        children.add(child);
    }
}
