/*
 * The two joining operators; their names are upper-cased when printed as SQL.
 */
package RenvaVio;

enum LogicalOperator {
    And,
    Or
}
