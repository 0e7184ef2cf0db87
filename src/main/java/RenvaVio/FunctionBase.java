/*
 * Fixes every such aggregate at exactly one argument and records whether its group's values arrive
 * sorted, which sortsValues reports.
 */
package RenvaVio;

/**
 * An aggregate of one argument that picks from the values of its group: they come without their
 * NULLs and, when the function sorts them, largest first.
 */
abstract class FunctionBase extends FunctionBinding {
    private final boolean sortAttributes;

    protected FunctionBase(String name, int type, boolean sortAttributes) {
        super(name, type, 1, 1);
        this.sortAttributes = sortAttributes;
    }

    public boolean sortsValues() {
        return sortAttributes;
    }
}
