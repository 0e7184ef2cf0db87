/*
 * A composite tree node with a fixed arity that cloning keeps.
 */
package RenvaVio;

class ArityNode extends CompositeNode {
    private int arity;

    public ArityNode(int arity) {
        this.arity = arity;
    }

    @Override
    public Object clone() {
        ArityNode clone = new ArityNode(this.arity);
        for (TreeNode subTree : this.getChildren()) {
            // Children are cloned one by one, in order, rather than shared.
            clone.addChild((TreeNode)subTree.clone());
        }
        clone.copyFrom((TreeNode)this);
        return clone;
    }

    public int getArity() {
        return this.arity;
    }
}
