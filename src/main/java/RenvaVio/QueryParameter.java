/*
 * Immutable name, value and quoted flag of one updategram parameter; the value is kept as text in
 * both cases.
 */
package RenvaVio;

/**
 * A named value of an updategram's before or after list; quoted tells a string from a number.
 */
class QueryParameter {
    public final String name;
    public final String value;
    public final boolean quoted;

    public QueryParameter(String name, String value, boolean quoted) {
        this.name = name;
        this.value = value;
        this.quoted = quoted;
    }
}
