/*
 * Lists the units an INTERVAL counts, from years down to seconds.
 */
package RenvaVio;

/**
 * The date parts that an INTERVAL counts.
 */
enum DatePart {
    YEAR,
    MONTH,
    DAY,
    HOUR,
    MINUTE,
    SECOND
}
