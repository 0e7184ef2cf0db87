package RenvaVio;

/**
 * A source that serves views over other sources; sys_sqlinfo reports enhanced SQL when the chain
 * has one. No connection has one yet.
 */
abstract class ViewSource implements SourceNode {
}
