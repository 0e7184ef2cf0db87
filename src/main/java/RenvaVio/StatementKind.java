/*
 * Lists the kinds a scanner reports: parse assigns SELECT through UPDATEGRAM, and unparsable text
 * gets UNPARSED.
 */
package RenvaVio;

/**
 * The kind of a scanned statement. UNPARSED text is kept as it is; SP is a procedure name given to
 * a call without the {call ...} escape.
 */
enum StatementKind {
    UNPARSED,
    SP,
    SELECT,
    INSERT,
    UPDATE,
    DELETE,
    EXEC,
    CALL,
    CREATE,
    ALTER,
    USE,
    UPDATEGRAM
}
