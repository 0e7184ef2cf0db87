/*
 * Throws IllegalStateException when a condition that the SQL layer relies on is false.
 */
package RenvaVio;

/**
 * Internal consistency checks of the SQL layer.
 */
final class Checks {
    private Checks() {
    }

    public static void check(boolean condition) {
        require(condition, "Internal error in the SQL engine.");
    }

    public static void require(boolean condition, String message) {
        if (!condition) throw new IllegalStateException(message);
    }
}
