/*
 * The base of tree nodes, each of which a subclass clones deeply; copyFrom is the hook for state
 * kept beside the children and does nothing here.
 */
package RenvaVio;

/**
 * A node of a tree: clone() copies it together with everything below it.
 */
abstract class TreeNode implements Cloneable {
    @Override
    public abstract Object clone();

    /** Takes over what the other node holds beside its children; a node that holds nothing more takes nothing. */
    protected void copyFrom(TreeNode other) {
    }
}
