/*
 * Immutable singly linked chain: each node holds one table and the node after it, and a null next
 * ends the chain.
 */
package RenvaVio;

/**
 * A table linked after a FROM table (a chain of applied tables); the parser links none yet.
 */
class TableLink extends SqlNode {
    private final TableRef table;
    private final TableLink next;

    public TableLink(TableRef table, TableLink next) {
        this.table = table;
        this.next = next;
    }

    public TableRef getTable() {
        return table;
    }

    public TableLink getNext() {
        return next;
    }
}
