/*
 * Rewriters are asked with canRewrite first; the registry calls rewrite only for the calls they
 * accept.
 */
package RenvaVio;

/**
 * Rewrites a function call into another form that the function registry evaluates.
 */
interface FunctionRewriter {
    boolean canRewrite(FunctionExpression fct);

    Expression rewrite(FunctionExpression fct) throws Exception;
}
