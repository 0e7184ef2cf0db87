/*
 * Serves the sys_sqlinfo system table: two columns, NAME and VALUE, with one row per query
 * capability of the current connection. getRows builds the full row list from the connection
 * configuration through buildInfoRows, then narrows it only when the WHERE clause is a single
 * column-operator-literal comparison. Each row is made by makeRow, which fills a vector sized to
 * the column array and wraps it with the table's column map. The function-list helpers normalize
 * provider-supplied lists or fall back to built-in defaults.
 */
package RenvaVio;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * SQL information table (sys_sqlinfo), lists the provider's query capabilities
 */
class SqlInfoTable extends SystemTable
{
    /**
     * Index of each column in the columns array and in every row vector makeRow builds.
     */
    public static final int NAME_COLUMN = 0;
    public static final int VALUE_COLUMN = 1;

    /**
     * Parallel to AGGREGATE_KEYWORDS: the name at index i is the feature checked on the connection
     * and the keyword at the same index is what the row shows, so both arrays must keep the same
     * length and order.
     */
    public static final String[] AGGREGATE_NAMES =
    {
            "avg", "count", "max", "min", "sum", "distinct", "countdistinct"
    };

    public static final String[] AGGREGATE_KEYWORDS =
    {
            "AVG", "COUNT", "MAX", "MIN", "SUM", "DISTINCT", "COUNTDISTINCT"
    };

    public SqlInfoTable()
            throws Exception
    {
        super("sys_sqlinfo");
        // ownColumnCount and extraColumns are set before the column array is sized from them, and
        // initialize runs only after both columns exist.
        ownColumnCount = 2;

        extraColumns = new ExtraColumn[0];

        columns = new ColumnInfo[ownColumnCount + extraColumns.length];
        columns[NAME_COLUMN] = createColumn(NAME_COLUMN, "NAME", 255);
        columns[VALUE_COLUMN] = createColumn(VALUE_COLUMN, "VALUE", 2000);

        initialize();
    }

    @Override
    public List<ResultRow> getRows
            (SourceNode source, SelectStatement statement,
             QueryContext context)
            throws Exception
    {
        // The source must be a ProviderSource holding a ConnectionProperties3; any other type throws
        // ClassCastException.
        ConnectionProperties3 config = ((ProviderSource)source).getConnection();

        // The full row list is built on every call before any filtering.
        List<ResultRow> rows = buildInfoRows(config);
        SearchCondition where = statement.getWhere();

        // Any WHERE that is not a single comparison, including none, returns every row unfiltered.
        if (!(where instanceof ComparisonCondition))
        {
            return rows;
        }

        ComparisonCondition whereRelation = (ComparisonCondition)where;

        // The left side must be a column, the operator present and the right side a literal;
        // otherwise every row is returned.
        if (!(whereRelation.getLeft() instanceof ColumnReference) ||
                whereRelation.getOperator() == null ||
                !(whereRelation.getRight() instanceof Literal))
        {
            return rows;
        }

        try
        {
            // The literal is read as a string with a null default, and filterRows then applies
            // LIKE or =.
            return filterRows(whereRelation.getColumnName(),
                    whereRelation.getOperator(),
                    whereRelation.getRight().getValue().asString((String)null),
                    rows);
        }
        catch (Exception aee)
        {
            // Any failure while filtering surfaces as an ActionException with an empty source name
            // and the cause attached.
            throw new ActionException
                    ("", ExceptionText.messageOf(aee), aee);
        }
    }

    private List<ResultRow> buildInfoRows
            (ConnectionProperties3 config)
            throws ActionException
    {
        List<ResultRow> queryInfo = new ArrayList<ResultRow>();

        // The "aggs" flag lists all seven functions; otherwise each name is checked alone, so a
        // connection supporting only count and max gives "COUNT, MAX", and one supporting none
        // gives an empty value.
        if (config.supports("aggs"))
        {
            queryInfo.add(makeRow("AGGREGATE_FUNCTIONS",
                    "AVG, COUNT, MAX, MIN, SUM, DISTINCT, COUNTDISTINCT"));
        }
        else
        {
            StringBuilder aggs = new StringBuilder();
            for (int cnt = 0; cnt < AGGREGATE_NAMES.length; cnt++)
            {
                if (config.supports(AGGREGATE_NAMES[cnt]))
                {
                    if (aggs.length() > 0)
                    {
                        aggs.append(", ");
                    }

                    aggs.append(AGGREGATE_KEYWORDS[cnt]);
                }
            }

            queryInfo.add(makeRow("AGGREGATE_FUNCTIONS", aggs.toString()));
        }

        // COUNT and most flags below read YES or NO; a few rows use lowercase true or false
        // instead.
        queryInfo.add(makeRow("COUNT",
                config.supports("count") ? "YES" : "NO"));
        // Quote characters default to [ and ] when the connection sets none.
        queryInfo.add
                (makeRow("IDENTIFIER_QUOTE_OPEN_CHAR",
                        config.getString(ConfigKey.IdentifierOpenQuote, "[")));
        queryInfo.add
                (makeRow("IDENTIFIER_QUOTE_CLOSE_CHAR",
                        config.getString(ConfigKey.IdentifierCloseQuote, "]")));

        StringBuilder buff = new StringBuilder();
        // A null operator list leaves SUPPORTED_OPERATORS empty; otherwise operators are joined
        // with a comma and a space.
        if (getSupportedOperators() != null)
        {
            for (String val : getSupportedOperators())
            {
                if (buff.length() > 0)
                {
                    buff.append(", ");
                }
                buff.append(val);
            }
        }
        queryInfo.add(makeRow("SUPPORTED_OPERATORS", buff.toString()));

        String groupBy = "NO";
        // GROUP_BY is NO without groupby; with it the value is NO_RELATION or EQUALS_SELECT, plus
        // ", SQL_GB_COLLATE" when collation is supported, for example "EQUALS_SELECT,
        // SQL_GB_COLLATE".
        if (config.supports("groupby"))
        {
            String groupByTemp = "";
            if (config.supports("groupbynorelation"))
            {
                groupBy = "NO_RELATION";
            }
            else
            {
                groupBy = "EQUALS_SELECT";
            }

            if (config.supports("groupbycollate"))
            {
                groupBy += ", SQL_GB_COLLATE";
            }
        }
        queryInfo.add(makeRow("GROUP_BY", groupBy));

        String ojcap = "";

        // joins is checked before joinsfull, so a connection with both reports the shorter LEFT,
        // RIGHT, FULL, INNER list.
        if (config.supports("joins"))
        {
            ojcap = "LEFT, RIGHT, FULL, INNER";
        }
        else if (config.supports("joinsfull"))
        {
            ojcap =
                    "NESTED, LEFT, RIGHT, INNER, NOT_ORDERED, ALL_COMPARISON_OPS";
        }

        // With neither join flag both join rows read NO.
        queryInfo.add(makeRow
                ("OJ_CAPABILITIES",
                        (!config.supports("joins") && !config.supports("joinsfull")) ? "NO" : ojcap));
        queryInfo.add(makeRow
                ("OUTER_JOINS",
                        (!config.supports("joins") && !config.supports("joinsfull")) ? "NO" : "YES"));

        String subq = "";

        // subqueriesfull wins over subqueries; with neither the row reads NO.
        if (config.supports("subqueriesfull"))
        {
            subq = "COMPARISON, EXISTS, IN, CORRELATED_SUBQUERIES, QUANTIFIED";
        }
        else if (config.supports("subqueries"))
        {
            subq = "COMPARISON, EXISTS, IN";
        }

        queryInfo.add(makeRow("SUBQUERIES", PlatformUtils.isEmpty(subq) ? "NO" : subq));

        // Each function list is the provider's list normalized, or a built-in default when the
        // provider gives none.
        queryInfo.add(makeRow
                ("STRING_FUNCTIONS", getStringFunctions
                        (config.getString(ConfigKey.StringFunctions))));
        queryInfo.add(makeRow
                ("NUMERIC_FUNCTIONS", getNumericFunctions
                        (config.getString(ConfigKey.NumericFunctions))));
        queryInfo.add(makeRow
                ("TIMEDATE_FUNCTIONS", getTimeDateFunctions
                        (config.getString(ConfigKey.TimeDateFunctions))));

        // String settings read with a null default can give rows whose VALUE is null.
        queryInfo.add(makeRow("REPLICATION_SKIP_TABLES",
                config.getString(ConfigKey.ReplicationSkipTables, (String)null)));
        queryInfo.add(makeRow("REPLICATION_TIMECHECK_COLUMNS",
                config.getString(ConfigKey.ReplicationTimeCheckColumns, (String)null)));

        queryInfo.add(makeRow("IDENTIFIER_PATTERN",
                config.getString(ConfigKey.IdentifierPattern, (String)null)));

        // supports transaction
        queryInfo.add(makeRow
                ("SUPPORT_TRANSACTION",
                        config.getBoolean(ConfigKey.SupportTransaction,
                                false) ? "YES" : "NO"));

        Object dialout = config.getRawValue(ConfigKey.Dialect);
        // The DIALECT row is added only when the raw value is not a ParseContext, and the cast then
        // requires it to be a String. The row count therefore varies.
        if (dialout != null &&
                !(dialout instanceof ParseContext))
        {
            queryInfo.add(makeRow("DIALECT", (String)dialout));
        }
        queryInfo.add(makeRow("KEY_PROPERTIES",
                config.getString(ConfigKey.KeyProperties, (String)null)));

        // Schema and catalog support default to NO when the setting is absent.
        queryInfo.add(makeRow
                ("SUPPORTS_MULTIPLE_SCHEMAS",
                        config.getBoolean(ConfigKey.SupportsMultipleSchemas,
                                false) ? "YES" : "NO"));
        queryInfo.add(makeRow
                ("SUPPORTS_MULTIPLE_CATALOGS",
                        config.getBoolean(ConfigKey.SupportsMultipleCatalogs,
                                false) ? "YES" : "NO"));

        // The row names are the product keys in upper case, DATASYNCVERSION and DATASYNCCATEGORY,
        // and their values come from static product info.
        queryInfo.add(makeRow
                ("DataSyncVersion".toUpperCase(),
                        FacebookDriverInfo.getProductInfo("DataSyncVersion")));
        queryInfo.add(makeRow
                ("DataSyncCategory".toUpperCase(),
                        FacebookDriverInfo.getProductInfo("DataSyncCategory")));

        // True when any source in the connection's source chain is a view source.
        queryInfo.add(makeRow
                ("SUPPORTSENHANCEDSQL", usesViewSource(config) ?
                        "true" : "false"));
        // YES when any one of bulk insert, update or delete is supported.
        queryInfo.add(makeRow("SUPPORTS_BATCH_OPERATIONS",
                (config.supports("bulkinsert") ||
                        config.supports("bulkupdate") ||
                        config.supports("bulkdelete")) ? "YES" : "NO"));

        // SQL_CAP, like the operator list, is read from static product info rather than from the
        // connection's settings.
        queryInfo.add(makeRow("SQL_CAP", getSqlCapabilities()));

        // The raw value is cast to String, so a value of any other type throws ClassCastException.
        queryInfo.add(makeRow
                ("PREFERRED_CACHE_OPTIONS", (String)config.getRawValue
                        (ConfigKey.PreferredCacheOptions)));

        queryInfo.add(makeRow
                ("ENABLE_EF_ADVANCED_QUERY", config.getBoolean
                        (ConfigKey.EnableEFAdvancedQuery, false) ? "YES" : "NO"));

        queryInfo.add(makeRow("PSEUDO_COLUMNS",
                config.getString(ConfigKey.PseudoColumns,
                        (String)null)));

        queryInfo.add(makeRow
                ("MERGE_ALWAYS", config.getBoolean
                        (ConfigKey.MergeAlways, false) ? "true" : "false"));

        queryInfo.add(makeRow
                ("REPLICATION_MIN_DATE_QUERY", config.getString
                        (ConfigKey.ReplicationMinDateQuery, (String)null)));

        queryInfo.add(makeRow
                ("REPLICATION_MIN_FUNCTION", config.getString
                        (ConfigKey.ReplicationMinFunction, (String)null)));

        queryInfo.add(makeRow
                ("REPLICATION_START_DATE", config.getString
                        (ConfigKey.ReplicationStartDate, (String)null)));

        queryInfo.add(makeRow
                ("REPLICATION_MAX_DATE_QUERY", config.getString
                        (ConfigKey.ReplicationMaxDateQuery, (String)null)));

        queryInfo.add(makeRow
                ("REPLICATION_MAX_FUNCTION", config.getString
                        (ConfigKey.ReplicationMaxFunction, (String)null)));

        queryInfo.add(makeRow
                ("IGNORE_INTERVALS_ON_INITIAL_REPLICATE", config.getString
                        (ConfigKey.IgnoreIntervalsOnInitialReplicate, (String)null)));

        queryInfo.add(makeRow("CHECKCACHE_USE_PARENTID", config.getBoolean
                (ConfigKey.CheckCacheUseParentId, false) ? "true" : "false"));

        String[] tempString = config.getStringArray
                (ConfigKey.CreateSchemaProcedures);

        // The procedure names are joined with a bare comma; no array gives an empty string.
        queryInfo.add(makeRow
                ("CREATE_SCHEMA_PROCEDURES", tempString != null ?
                            PlatformUtils.join(",",
                                    tempString) : ""));

        return queryInfo;
    }

    /**
     * Rows with a null value in the named column are always dropped. LIKE matches against the
     * converted pattern, and = compares ignoring case. Any other operator keeps the row, for the
     * SELECT engine to filter.
     */
    private static List<ResultRow> filterRows
            (String columnName, String operator,
             String value,
             List<ResultRow> allRows)
            throws ActionException
    {
        // Rows keep their original order; the column name from the WHERE clause is the key looked
        // up in each row.
        List<ResultRow> rows = new ArrayList<ResultRow>();

        for (ResultRow row : allRows)
        {
            String fieldName = row.getValue(columnName);

            if (fieldName == null)
            {
                continue;
            }

            boolean isIncluded = false;

            if (operator.equalsIgnoreCase("LIKE"))
            {
                // The LIKE value is first turned into a matcher pattern by toLikePattern.
                isIncluded =
                        PatternMatcher.matches(fieldName,
                                PlatformUtils.toLikePattern(value));
            }
            else if (operator.equals("="))
            {
                isIncluded = fieldName.equalsIgnoreCase(value);
            }
            else
            {
                isIncluded = true;
            }

            if (isIncluded)
            {
                rows.add(row);
            }
        }

        return rows;
    }

    private ResultRow makeRow
            (String rowName,
             String rowValue)
    {
        // setSize fills the vector with nulls up to the column count, so set at either index is in
        // range; the vector goes into a RowValues with the table's column map and is wrapped as a
        // RequestLogEntry.
        Vector value = new Vector(columns.length);
        value.setSize(columns.length);
        value.set(NAME_COLUMN, rowName);
        value.set(VALUE_COLUMN, rowValue);

        return new RequestLogEntry(new PropertySet
                ("", new RowValues
                        (false, columnMap, value, null)), true);
    }

    private static String[] getSupportedOperators()
    {
        return FacebookDriverInfo.getOperators();
    }

    /**
     * Trims each comma-separated name, uppercases it and rejoins without spaces, so " ltrim,
     * rtrim" gives "LTRIM,RTRIM"; the numeric and time-date helpers below work the same way with
     * their own defaults.
     */
    private static String getStringFunctions
            (String list)
    {
        if (!PlatformUtils.isEmpty(list))
        {
            StringBuilder buffer = new StringBuilder();
            String[] functions = PlatformUtils.split(list, ",");
            for (String funcName : functions)
            {
                funcName = funcName.trim();
                if (buffer.length() > 0)
                {
                    buffer.append(",");
                }
                buffer.append(funcName.toUpperCase());
            }
            return buffer.toString();
        }

        // default when the provider lists none
        return
                "ASCII,CHAR,CONCAT,LEFT,LTRIM,REPLACE,RIGHT,RTRIM,SOUNDEX,SPACE,SUBSTRING";
    }

    private static String getNumericFunctions
            (String list)
    {
        if (!PlatformUtils.isEmpty(list))
        {
            StringBuilder buffer = new StringBuilder();
            String[] functions = PlatformUtils.split(list, ",");
            for (String funcName : functions)
            {
                funcName = funcName.trim();
                if (buffer.length() > 0)
                {
                    buffer.append(",");
                }
                buffer.append(funcName.toUpperCase());
            }
            return buffer.toString();
        }

        return
                "ABS,ACOS,ASIN,ATAN,CEILING,COS,COT,DEGREES,EXP,FLOOR,LOG,LOG10,PI,POWER,RADIANS,RAND,ROUND,SIGN,SIN,SQRT,TAN";
    }

    private static String getTimeDateFunctions
            (String list)
    {
        if (!PlatformUtils.isEmpty(list))
        {
            StringBuilder buffer = new StringBuilder();
            String[] functions = PlatformUtils.split(list, ",");
            for (String funcName : functions)
            {
                funcName = funcName.trim();
                if (buffer.length() > 0)
                {
                    buffer.append(",");
                }
                buffer.append(funcName.toUpperCase());
            }
            return buffer.toString();
        }

        return "CURRENT_DATE,CURRENT_TIMESTAMP,MONTH,YEAR";
    }

    private static boolean usesViewSource
            (ConnectionProperties3 config)
    {
        boolean hasViews = false;

        // Walks the whole chain through getNextSource; an exception ends the walk and keeps what
        // was found so far, and a null starting source gives false.
        SourceNode currentSource = config.getSource();
        while (currentSource != null)
        {
            if (currentSource instanceof ViewSource)
            {
                hasViews = true;
            }
            try
            {
                currentSource = currentSource.getNextSource();
            }
            catch (Exception anex)
            {
                break;
            }
        }

        return hasViews;
    }

    private static String getSqlCapabilities()
    {
        return FacebookDriverInfo.getSupportedActions();
    }
}
