/*
 * Splits store paths at a slash.
 */
package RenvaVio;

/**
 * Splits store paths ("bucket/rel/path").
 */
public final class ObjectPath {
    private ObjectPath() {
    }

    /** Puts the text before the first "/" (or the last, when atFirst is false) in first and the rest in rest. */
    public static void split(String path, XmlStringBuilder first, XmlStringBuilder rest, boolean atFirst) {
        // For "b/x/y", atFirst gives "b" and "x/y", otherwise "b/x" and "y"; a path with no slash
        // goes whole into first and rest gets "".
        int i = atFirst ? path.indexOf('/') : path.lastIndexOf('/');
        first.set(i < 0 ? path : path.substring(0, i));
        rest.set(i < 0 ? "" : path.substring(i + 1));
    }
}
