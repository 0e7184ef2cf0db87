/*
 * Lists the join kinds; Join prints the constant's name before JOIN.
 */
package RenvaVio;

enum JoinType {
    INNER,
    LEFT,
    RIGHT,
    FULL,
    CROSS
}
