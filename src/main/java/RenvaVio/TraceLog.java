/*
 * A sink for leveled trace messages, each tagged with a category.
 */
package RenvaVio;

/**
 * A log that takes messages up to its level.
 */
interface TraceLog {
    int getLevel();

    boolean isEnabled();

    void write(int level, String message, String category);
}
