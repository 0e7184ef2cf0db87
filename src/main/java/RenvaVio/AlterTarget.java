/*
 * The two kinds of ALTER that AlterStatement tells apart.
 */
package RenvaVio;

/**
 * What an ALTER statement changes.
 */
enum AlterTarget {
    USER,
    DATABASE
}
