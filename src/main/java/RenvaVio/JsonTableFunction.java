/*
 * Turns one JSON text into table rows: read parses the text with a shared Jackson mapper, find
 * walks the row path, and then each column is looked up inside every element by its own path.
 */
package RenvaVio;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * JSONTABLE(json[, 'path']): the rows are the elements of the array at the path (by default $, the
 * whole value), or the one value there when it is no array. A path is $ followed by .name and
 * [index] steps. A column's path, relative to the row, defaults to $.name (its own name); an object
 * or array value is given as its JSON text.
 */
class JsonTableFunction extends TableFunction {
    private static final ObjectMapper MAPPER = new ObjectMapper();
    /**
     * Matches one step: group 1 is a .name without dots or brackets, and group 2 is a [digits]
     * index.
     */
    private static final Pattern STEP = Pattern.compile("\\.([^.\\[\\]]+)|\\[(\\d+)\\]");

    public JsonTableFunction(Cursor input, int index, AppliedTable table) {
        super(input, index, table);
    }

    @Override
    protected List<String[]> read(String text) throws Exception {
        JsonNode found = find(MAPPER.readTree(text), argument(1, "$"));
        List<JsonNode> elements = new ArrayList<JsonNode>();
        // A missing node yields no rows, and a scalar or an object yields exactly one row.
        if (found != null && found.isArray()) found.forEach(elements::add);
        else if (found != null) elements.add(found);
        List<String[]> rows = new ArrayList<String[]>();
        ItemList<ColumnDefinition> columns = table.getColumnDefinitions();
        for (JsonNode element : elements) {
            String[] row = new String[columns.size()];
            for (int i = 0; i < row.length; i++) {
                ColumnDefinition c = columns.get(i);
                JsonNode v = find(element, c.getPath() != null ? c.getPath() : "$." + c.getName());
                // A missing value or JSON null gives SQL null; a scalar gives its text, so "a"
                // becomes a; an object or array gives serialized JSON such as [1,2].
                row[i] = v == null || v.isNull() ? null : v.isValueNode() ? v.asText() : v.toString();
            }
            rows.add(row);
        }
        return rows;
    }

    /** The node at a path; null when there is none. */
    private static JsonNode find(JsonNode node, String path) throws Exception {
        Matcher m = STEP.matcher(path);
        // A path that does not start with $ sets at to -1, which skips the loop and fails the
        // final check.
        int at = path.startsWith("$") ? 1 : -1;
        // For $.a[0], .a matches from 1 to 3 and [0] from 3 to 6, which is the path length, so the
        // path is accepted; $ alone skips the loop and returns the node.
        while (at > 0 && at < path.length() && m.region(at, path.length()).lookingAt()) {
            // After a step finds nothing, node stays null but parsing continues, so a malformed
            // later step still throws.
            if (node != null) node = m.group(1) != null ? node.get(m.group(1)) : node.get(Integer.parseInt(m.group(2)));
            at = m.end();
        }
        if (at != path.length()) throw ErrorFactory.create("SqlException", "The JSON path '{0}' is not valid.", new Object[] { path });
        return node;
    }
}
