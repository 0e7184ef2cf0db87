package RenvaVio;

import java.util.ArrayList;
import java.util.List;

/**
 * INSERT INTO t [(columns)] VALUES (values); without a column list the names are null.
 */
class InsertStatement extends RequestNode {
    private final List<String> columns = new ArrayList<String>();
    private final List<Expression> values = new ArrayList<Expression>();

    public InsertStatement(ParseContext dialect, TableRef table) {
        super(dialect);
        this.table = table;
        this.tableName = table.getName();
    }

    public void addValue(String column, Expression value) {
        columns.add(column);
        values.add(value);
    }

    public List<String> getColumnNames() {
        return columns;
    }

    public List<Expression> getValues() {
        return values;
    }

    @Override
    public String toString() {
        return "INSERT INTO " + table.getFullName() + " (" + columns + ") VALUES " + values;
    }
}
