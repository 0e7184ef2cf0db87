/*
 * Exposes only the name and the alias test that rewriters need to decide on a call.
 */
package RenvaVio;

/**
 * A function call as rewriters see it: its name and whether it has an alias.
 */
interface FunctionExpression {
    String getName();

    boolean hasAlias();
}
