/*
 * Upper-case names, matching the upper-cased names that AggregateFunctionNode keeps and compares
 * against. The private constructor keeps the class from being instantiated.
 */
package RenvaVio;

/**
 * The names of the aggregate functions.
 */
final class AggregateNames {
    public static final String COUNT = "COUNT";
    public static final String SUM = "SUM";
    public static final String AVG = "AVG";
    public static final String MIN = "MIN";
    public static final String MAX = "MAX";
    public static final String STDEV = "STDEV";
    public static final String STDEVP = "STDEVP";
    public static final String VAR = "VAR";
    public static final String VARP = "VARP";
    public static final String COUNT_BIG = "COUNT_BIG";
    public static final String CHECKSUM_AGG = "CHECKSUM_AGG";

    private AggregateNames() {
    }
}
