/*
 * Builds NamedNode, ArityNode and RowSetBatch by hand and checks three things: how a node takes
 * its name, that cloning copies the whole tree, and how a batch puts its items into the trees it
 * visits.
 */
package RenvaVio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

/** The tree nodes that no driver path builds (ArityNode, NamedNode, RowSetBatch), through their own API. */
class TreeNodesTest {
    @Test
    void namedNodeTakesItsNameFromTheTokenAfterTheOneItSkips() throws Exception {
        // "Posts" follows "TABLE", and both getName and the table report it.
        NamedNode node = new NamedNode(new SqlTokenizer("DROP TABLE Posts"), new ParseContext());
        assertEquals("Posts", node.getName());
        assertEquals("Posts", node.getTable().getName());
        assertEquals("Posts", ((NamedNode) node.clone()).getName());
    }

    @Test
    void arityNodeCloneCopiesEveryLevelOfItsTree() {
        ArityNode root = new ArityNode(2);
        ArityNode child = new ArityNode(1);
        child.addChild(new ArityNode(0));
        root.addChild(child);
        root.addChild(new ArityNode(0));
        // The copy's child and grandchild are new objects, and each keeps the arity it was built
        // with.
        ArityNode copy = (ArityNode) root.clone();
        assertEquals(2, copy.getArity());
        assertEquals(2, copy.getChildren().size());
        ArityNode copiedChild = (ArityNode) copy.getChildren().get(0);
        assertNotSame(child, copiedChild);
        assertEquals(1, copiedChild.getArity());
        assertNotSame(child.getChildren().get(0), copiedChild.getChildren().get(0));
    }

    @Test
    void rowSetBatchBindsTheLeavesThatItsItemsComputeInTheirOwners() throws Exception {
        AggregateItem key = new AggregateItem(new ColumnReferenceNode(new ColumnReference("Region"), null, null));
        RowSetBatch batch = new RowSetBatch(Collections.singletonList(key));
        NamedFunctionNode owner = new NamedFunctionNode("CONCAT", null);
        ColumnReferenceNode other = new ColumnReferenceNode(new ColumnReference("Name"), owner, null);
        // With null as the old child, replaceChild adds the node. The index checks below show the
        // order: "region" at 0 and other at 1.
        owner.replaceChild(null, new ColumnReferenceNode(new ColumnReference("region"), owner, null));
        owner.replaceChild(null, other);
        batch.start(new QueryPlan((SqlCommand) null));
        // The lower-case "region" leaf is replaced by the key item, whose column is "Region", so
        // the match ignores case; "Name" is left in place.
        batch.visitAll(Arrays.<QueryNode>asList(owner));
        assertSame(key, owner.getChildren().get(0));
        assertSame(other, owner.getChildren().get(1));
        // toSql now prints the key's spelling of the column.
        assertEquals("CONCAT(Region, Name)", owner.toSql());
    }
}
