/*
 * context puts alternating names and values into a ResultRow wrapped as an ActionContext, so each
 * call sees its inputs as an action would. rows and text parse and write CSV inside the test.
 * CsvOps supplies the separator, the file reads and writes, field escaping and value comparison.
 * The first test filters, sorts, updates and deletes rows of a file; the second checks each input
 * helper on its own.
 */
package RenvaVio;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The CSV operations are not in the code; this test joins CsvOps' parts as they would. */
class CsvOpsTest {
    @TempDir
    Path dir;

    private static ActionContext context(String... inputs) {
        ResultRow row = new ResultRow();
        // Inputs come in name-value pairs, so an odd count fails on the last name with
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < inputs.length; i += 2) row.setValue(inputs[i], inputs[i + 1]);
        return new InsightClient(null, row, null);
    }

    /** The rows of CSV text; a quoted cell may hold the separator and doubled quotes. */
    private static List<List<String>> rows(String text, String separator) {
        List<List<String>> rows = new ArrayList<>();
        // Splitting by line means a quoted cell cannot span lines; String.split drops the empty
        // entry after the final newline.
        for (String line : text.split("\r?\n")) {
            List<String> cells = new ArrayList<>();
            StringBuilder cell = new StringBuilder();
            boolean quoted = false;
            for (int i = 0; i < line.length(); i++) {
                char c = line.charAt(i);
                // Inside quotes, a doubled quote appends one quote and skips the second; any other
                // quote toggles quoting and is not kept.
                if (c == '"') {
                    if (quoted && i + 1 < line.length() && line.charAt(i + 1) == '"') cell.append(line.charAt(++i));
                    else quoted = !quoted;
                } else if (!quoted && separator.indexOf(c) == 0) {
                    // Reached only outside quotes, and only when c is the first character of the
                    // separator.
                    cells.add(cell.toString());
                    cell.setLength(0);
                } else cell.append(c);
            }
            // The last cell is added after the loop, so an empty line gives one empty cell and a
            // trailing separator gives an empty last cell.
            cells.add(cell.toString());
            rows.add(cells);
        }
        return rows;
    }

    private static String text(List<List<String>> rows, String separator) {
        // Every cell passes through escapeField before joining, and every row, the last included,
        // ends in a newline.
        return rows.stream().map(r -> r.stream().map(CsvOps::escapeField).collect(Collectors.joining(separator)))
            .collect(Collectors.joining("\n", "", "\n"));
    }

    private static boolean matches(String cell, String value, String op, Hashtable<Object, Object> cache) {
        int c = CsvOps.compareValues(cell, value, cache);
        // A criterion without an op entry passes null, which means equality; an unknown operator
        // also falls back to equality.
        switch (op == null ? "=" : op) {
            case "<>": return c != 0;
            case ">": return c > 0;
            case "<": return c < 0;
            case ">=": return c >= 0;
            case "<=": return c <= 0;
            default: return c == 0;
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    void rowsAreListedFilteredSortedUpdatedAndDeleted() throws Exception {
        Path file = Files.writeString(dir.resolve("people.csv"),
            "name,city,age\nAnn,Oslo,34\nBob,\"Bergen, Norway\",9\nCy,Oslo,100\nDi,Oslo,25\n");
        // The path is padded with spaces, so readData must trim it. Cy's 100 passes age > 30 and
        // sorts before Ann's 34 only because compareValues compares them as numbers; as strings,
        // "100" would sort below both.
        ActionContext list = context("file", " " + file + " ", "rec:city", "Oslo", "rec:age", "30", "op:age", ">",
            "sort", "-age, +name", "requireheader", "TRUE");
        String separator = CsvOps.getSeparator(list);
        List<List<String>> all = rows(CsvOps.readData(list), separator);
        List<String> header = all.get(0);
        assertEquals(true, CsvOps.isRequireHeader(list));

        Map<String, String> criteria = CsvOps.getMap(list, CsvOps.RECORD_PREFIX);
        Map<String, String> ops = CsvOps.getMap(list, CsvOps.OP_PREFIX);
        Hashtable<Object, Object> cache = new Hashtable<>();
        List<List<String>> found = all.subList(1, all.size()).stream()
            .filter(r -> criteria.entrySet().stream().allMatch(c -> matches(r.get(header.indexOf(c.getKey())), c.getValue(), ops.get(c.getKey()), cache)))
            .collect(Collectors.toList());
        String[] sort = CsvOps.getList(list, CsvOps.SORT_PARAM);
        found.sort((a, b) -> {
            for (String s : sort) {
                // substring(1) drops the leading + or -; getList has already trimmed the spaces
                // around "-age" and "+name".
                int col = header.indexOf(s.substring(1));
                int c = CsvOps.compareValues(a.get(col), b.get(col), cache);
                if (c != 0) return s.startsWith("-") ? -c : c;
            }
            return 0;
        });
        assertEquals("[[Cy, Oslo, 100], [Ann, Oslo, 34]]", found.toString());

        // Update Ann's age, delete Di, and write the file back: the cell with a comma keeps it.
        ActionContext update = context("file", file.toString(), "rec:name", "Ann", "new:age", "35");
        Object name = CsvOps.getMap(update, CsvOps.RECORD_PREFIX).get("name");
        Object age = CsvOps.getMap(update, CsvOps.NEW_PREFIX).get("age");
        // Column 0 holds the name and column 2 the age, as in this file's header.
        all.stream().filter(r -> r.get(0).equals(name)).forEach(r -> r.set(2, (String) age));
        all.removeIf(r -> r.get(0).equals("Di"));
        CsvOps.writeFile(update, text(all, separator));
        assertEquals("name,city,age\nAnn,Oslo,35\nBob,\"Bergen, Norway\",9\nCy,Oslo,100\n", Files.readString(file));
        // Reading the file again shows Bob's quoted city comes back as one cell with its comma.
        assertEquals("Bergen, Norway", rows(CsvOps.readData(update), separator).get(2).get(1));

        CsvOps.deleteFile(update);
        assertFalse(Files.exists(file));
    }

    @Test
    void inputsAreCheckedAndParsed() throws Exception {
        assertEquals("The data and file should not be both empty.",
            assertThrows(CsvException.class, () -> CsvOps.readData(context())).getMessage());
        assertEquals("a,b", CsvOps.readData(context("data", "a,b")));
        assertThrows(CsvException.class, () -> CsvOps.readData(context("file", dir.resolve("none.csv").toString())));
        assertThrows(CsvException.class, () -> CsvOps.checkNoColumnMappings(context("map:a", "b")));
        assertEquals("\t", CsvOps.getSeparator(context("separator", "tab")));
        assertThrows(CsvException.class, () -> CsvOps.getSeparator(context("separator", "pipe")));
        assertArrayEquals(new String[] {"a", "b", "c"}, CsvOps.getList(context("cols", " a, b,,c"), "cols"));
        // A reference such as C2 gives its number, while a plain column name is rejected.
        assertEquals(2, CsvOps.toColumnIndex("C2"));
        assertThrows(CsvException.class, () -> CsvOps.toColumnIndex("name"));
        assertEquals("e-mail_home_", CsvOps.sanitizeName("e-mail (home)"));
        // A field holding a quote or a comma is wrapped in quotes, and each inner quote is
        // doubled.
        assertEquals("\"say \"\"hi\"\", ok\"", CsvOps.escapeField("say \"hi\", ok"));
        // compareValues("a", null) gives 1, so a present cell compares greater than a missing
        // value.
        assertEquals(1, CsvOps.compareValues("a", null, new Hashtable<>()));
        String file = dir.resolve("utf.csv").toString();
        // Writing and reading back a non-ASCII character checks that both directions use the same
        // encoding.
        CsvOps.writeFile(context("file", file), "name\n\u00c5se\n");
        assertEquals("name\n\u00c5se\n", CsvOps.readData(context("file", file)));
    }
}
