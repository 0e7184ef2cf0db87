/*
 * Extends TraceLog with three callbacks, for a mask check, a driver event, and a per-statement
 * record carrying elapsed nanoseconds.
 */
package RenvaVio;

public interface DebugSink extends TraceLog {
	void onMask(int mask, int eventType, boolean[] isMasked);
	void onEvent(String stack, String driver, String version, int eventClass, String reason, String text);
	void onRecord(String server, String database, String connId, String cursorId, int severity, String message, String extra, long elapsedNanos, String sql, boolean truncated);
}
