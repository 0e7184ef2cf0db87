/*
 * Gives each statement resolver its session, its statement node and its place in a tree of nested
 * resolvers. init derives the nesting level from the outer resolver and joins the outer resolver's
 * children. resolve then resets those children, resolves the statement's tables and calls the
 * bindResult hook. By default the only table in scope is the node's own table.
 */
package RenvaVio;

import java.util.ArrayList;
import java.util.List;

/**
 * The frame of a statement resolver: the session, the statement node, the outer resolver and the
 * nesting level. resolve() resets the state, resolves the statement and binds the result.
 */
abstract class BaseResolver<S> implements ChildResolver<S> {
    private final S session;
    private final RequestNode node;
    private final BaseResolver<S> outer;
    private final List<ChildResolver<S>> children = new ArrayList<ChildResolver<S>>();
    private int level;

    protected BaseResolver(S session, RequestNode node, BaseResolver<S> outer) {
        this.session = session;
        this.node = node;
        this.outer = outer;
    }

    /** Takes the level below the outer resolver and registers with it. */
    protected void init() {
        // A top-level resolver sits at level 0 and each nested one is one deeper, so a subquery
        // inside a top-level statement gets 1. init must run before resolve; otherwise the level
        // stays 0 and the outer resolver never resets this child.
        level = outer == null ? 0 : outer.getLevel() + 1;
        if (outer != null) outer.children.add(this);
    }

    public int getLevel() {
        return level;
    }

    public BaseResolver<S> getOuter() {
        return outer;
    }

    /** The scope that function lookups use: the nesting level. */
    public int getScope() {
        return level;
    }

    public S getSession() {
        return session;
    }

    public void resolve(ResolvedStatement targetStatement) throws Exception {
        resetState(children);
        // Children are reset before each resolve. The table list that resolveStatement returns is
        // dropped here, and bindResult gets this resolver's own level.
        resolveStatement(targetStatement, node);
        bindResult(level, targetStatement);
    }

    @Override
    public void resetState() {
        resetState(children);
    }

    protected void resetState(List<ChildResolver<S>> children) {
        for (ChildResolver<S> child : children) child.resetState();
    }

    /** The tables in scope: the root table of the statement, when it has one. */
    protected ArrayList<TableRef> resolveStatement(ResolvedStatement targetStatement, RequestNode request) throws Exception {
        ArrayList<TableRef> list = new ArrayList<TableRef>();
        TableRef root = resolveRoot(request);
        if (root != null) list.add(root);
        return list;
    }

    /**
     * Does nothing here; a subclass can override it to bind the result.
     */
    protected void bindResult(int level, ResolvedStatement targetStatement) throws Exception {
    }

    protected TableRef resolveRoot(RequestNode request) {
        return request.getTable();
    }
}
