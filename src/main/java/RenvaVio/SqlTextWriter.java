/*
 * Base for writers that turn a statement back into SQL text; each instance holds the statement to
 * write and, in options, the setting names to mask.
 */
package RenvaVio;

/**
 * Writes a parsed statement back as SQL text. The options name the connection settings whose
 * values the text masks where it writes a connection string (PlatformUtils.maskUrl): by default
 * the driver's password and secret properties.
 */
abstract class SqlTextWriter {
    StatementBase statement;
    String[] options = secretProperties();

    public abstract String toSql();

    /**
     * Joins the password properties followed by the secret properties into a new array on every
     * call, so each writer's options array is its own.
     */
    private static String[] secretProperties() {
        String[] passwords = FacebookDriverInfo.getPasswordProperties();
        String[] secrets = FacebookDriverInfo.getSecretProperties();
        String[] all = new String[passwords.length + secrets.length];
        System.arraycopy(passwords, 0, all, 0, passwords.length);
        System.arraycopy(secrets, 0, all, passwords.length, secrets.length);
        return all;
    }
}
