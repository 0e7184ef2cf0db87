/*
 * Checks that SourceContent renders the rows pushed into a StatementVisitor, read through a
 * ContentSource, in the format named by an HttpResponseContext. It also checks that getSize
 * reports the number of source rows. For a format no writer accepts, the writer's ActionException
 * arrives as the cause of a RuntimeException and the output stays empty.
 */
package RenvaVio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class SourceContentTest {
    @Test
    void writesTheRowsRenderedInTheResponseFormatAndGivesTheSourceLengthAsItsSize() throws Exception {
        StatementVisitor run = new StatementVisitor(null);
        ContentSource source = new ContentSource(run);
        // The same ResultRow is pushed twice with its name changed between the pushes. The
        // expected output holds both names, so the test relies on push keeping each row's values
        // as they were when it was pushed.
        ResultRow table = new ResultRow();
        table.setValue("odata:name", "Posts");
        table.setValue("odata:kind", "EntitySet");
        run.push(table);
        table.setValue("odata:name", "Comments");
        run.push(table);

        PropertySet options = new PropertySet();
        options.setValue("odata:defaultversion", "2.0");
        HttpResponseContext response = new HttpResponseContext("dsdefault_json", "utf-8", options);
        SourceContent content = new SourceContent(response, source);
        content.writeContent();
        assertEquals("{\"d\":{\"EntitySets\":[\"Posts\",\"Comments\"]}}", response.getOutput().getString());
        // The size is 2, the number of rows pushed, not the byte length of the JSON written.
        assertEquals(2, content.getSize());

        // A format no writer takes: nothing is written, and the writer's error is the cause.
        HttpResponseContext other = new HttpResponseContext("rss", "utf-8", null);
        RuntimeException error = assertThrows(RuntimeException.class, () -> new SourceContent(other, source).writeContent());
        assertInstanceOf(ActionException.class, error.getCause());
        // The empty output shows that nothing partial was written before the failure.
        assertEquals(0, other.getOutput().size());
    }
}
