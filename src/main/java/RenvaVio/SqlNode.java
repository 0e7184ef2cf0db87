/*
 * The base of every parsed and resolution node, whose text form is its SQL.
 */
package RenvaVio;

/**
 * The root of every parsed SQL node (statements, tables, expressions) and of SelectResolver's
 * resolution nodes. toString() gives the node's SQL text.
 */
abstract class SqlNode implements Cloneable {
    /** The alias that stands for "no alias"; name lookups skip it. */
    public static final String DEFAULT_ALIAS = "";

    /** A shallow copy of the node. */
    protected SqlNode copy() throws Exception {
        // Object.clone works here because the class implements Cloneable. The copy keeps the
        // runtime subclass, and its fields point at the same child objects as the original.
        return (SqlNode) super.clone();
    }
}
