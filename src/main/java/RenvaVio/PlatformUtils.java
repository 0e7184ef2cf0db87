/*
 * Collects stateless static helpers used across the program: text tests and conversions, name
 * matching that ignores case, list splitting, number and date parsing, hex and URL encoding, file
 * access through java.io.File or a FileService, and XML and certificate parsing. Many helpers
 * build on one another. sameName backs containsItem and equalsIgnoreCase, split backs toArray,
 * parseQuery and applyErrorHandling, and toLikePattern feeds PatternMatcher. I/O failures in the
 * stream and file helpers surface as CsvException, carrying the cause's message.
 */
package RenvaVio;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.regex.Pattern;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * General static helpers shared by the whole program (text, numbers, dates, files, platform facts).
 */
public final class PlatformUtils {
    /** The locale of the numbers that settings and replies write (a point for decimals). */
    public static final java.util.Locale defaultLocale = java.util.Locale.ROOT;

    private PlatformUtils() {
    }

    /** The text shortened to at most 60 characters, with "..." in place of the rest. */
    public static String abbreviate(String s) {
        // Keeping 57 characters makes the result exactly 60 with the dots: a 100-character text
        // gives its first 57 plus "...", while a 60-character text comes back unchanged.
        return s == null || s.length() <= 60 ? s : s.substring(0, 57) + "...";
    }

    /**
     * Sets how a request's reply tells of an error: the paths of its message and code, the path of a
     * sub-code that goes with the code, and the codes worth a retry (each list comma-separated).
     * HttpRequestAction reads these, matching a code exactly (EQUALS) in a JSON reply, the only
     * match and format the callers give.
     */
    public static void applyErrorHandling(ResultRow request, String messagePaths, String codePaths, String subCodePath,
            String retryCodes, String match, String retryMessages, String errorCondition, String format) {
        // Each list is split at commas and trimmed, and every item is added as its own value under
        // one name, so "a.msg, b.err" gives two ErrorMessagePath values. A null list adds nothing,
        // but an empty string adds one empty value.
        for (String path : split(messagePaths, ",", true)) request.addValue("ErrorMessagePath", path);
        for (String path : split(codePaths, ",", true)) request.addValue("ErrorCodePath", path);
        // The sub-code path is a single value, so it is set rather than added.
        request.setValue("ErrorSubCodePath", subCodePath);
        for (String code : split(retryCodes, ",", true)) request.addValue("RetryErrorCode", code);
    }

    /** Decodes Base64 text, skipping line breaks and other characters outside the alphabet. */
    public static byte[] base64Decode(byte[] text) {
        return Base64.getMimeDecoder().decode(text);
    }

    /** A file name or relative path joined to a folder (the name alone when the folder is null). */
    public static String combinePath(String folder, String name) {
        return folder == null ? name : new java.io.File(folder, name).getPath();
    }

    /** True when the list holds the item, ignoring case; false for a null list. */
    public static boolean containsItem(String[] items, String item) {
        // A null item matches only a null element, through sameName.
        if (items == null) return false;
        for (String s : items) {
            if (sameName(s, item)) return true;
        }
        return false;
    }

    public static byte[] copyOf(byte[] value) {
        return value == null ? null : value.clone();
    }

    public static String decodeAscii(byte[] value) {
        return new String(value, StandardCharsets.ISO_8859_1);
    }

    /** The UTF-8 text of count bytes from off. */
    public static String decodeRange(byte[] value, int off, int count) {
        return new String(value, off, count, StandardCharsets.UTF_8);
    }

    public static String decodeString(byte[] value, String charset) {
        return new String(value, Charset.forName(charset));
    }

    public static String decodeUtf8(byte[] value) {
        return new String(value, StandardCharsets.UTF_8);
    }

    /** The value, or the default when it is null or empty. */
    public static String defaultIfEmpty(String value, String defaultValue) {
        return isNullOrEmpty(value) ? defaultValue : value;
    }

    /** Deletes a file if there is one. */
    public static boolean deleteFile(String path) {
        // Returns false when nothing was deleted, whether the file was missing or could not be
        // removed.
        return new java.io.File(path).delete();
    }

    public static boolean directoryExists(String path) {
        return path != null && new java.io.File(path).isDirectory();
    }

    /** Percent-encodes a URL path as UTF-8: every byte but the unreserved characters and "/". */
    public static String encodeUrlPath(String path) {
        StringBuilder out = new StringBuilder();
        for (byte b : path.getBytes(StandardCharsets.UTF_8)) {
            // Masking turns each signed byte into 0 to 255, so a UTF-8 byte above 0x7F is escaped
            // with its real value: "a b/é" gives "a%20b/%C3%A9".
            char c = (char) (b & 0xFF);
            if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || "-_.~/".indexOf(c) >= 0)
                out.append(c);
            else
                out.append('%').append(String.format("%02X", b & 0xFF));
        }
        return out.toString();
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return sameName(a, b);
    }

    /** The extension of a file name with its dot (".jpg"); "" when it has none or no name is given. */
    public static String extensionOf(String path) {
        if (path == null) return "";
        // The name is cut after the last slash of either kind first, so a dot in a folder does not
        // count: "dir.v2/file" gives "". "archive.tar.gz" gives ".gz", and ".bashrc" gives
        // ".bashrc".
        String name = path.substring(Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) + 1);
        return name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.'));
    }

    public static boolean fileExists(String path) {
        return path != null && new java.io.File(path).isFile();
    }

    /**
     * Fills the placeholders {0}, {1}, ... of a pattern with the arguments, in order. A placeholder
     * with no argument stays as it is; quotes have no special meaning.
     */
    public static String format(String pattern, Object... args) {
        // There is one pass per argument, replacing every copy of its placeholder. Text brought in
        // by an argument is seen by later passes, so format("{0}", "{1}", "x") gives "x". A null
        // argument is written as "null".
        if (pattern == null || args == null) return pattern;
        String result = pattern;
        for (int i = 0; i < args.length; i++) {
            result = result.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return result;
    }

    /** An int as decimal text. */
    public static String formatInt(int value) {
        return Integer.toString(value);
    }

    /** The folder that holds a file, or null. */
    public static String getBasePath(String path) {
        // A bare name such as "file.txt" has no parent folder and gives null.
        return path == null ? null : new java.io.File(path).getParent();
    }

    /** The bytes of a text in the charset; null gives null. */
    public static byte[] getBytes(String text, String charset) {
        return text == null ? null : text.getBytes(Charset.forName(charset));
    }

    /** The name a component is registered under: a formatter's short name, else the class name. */
    public static String getDisplayName(Object component) {
        return FormatterLoader.getShortName(component.getClass());
    }

    public static String getErrorMessage(Throwable e) {
        return ExceptionText.getMessage(e);
    }


    /**
     * The values of a row whose names match a mask such as "param:*", by their names without the
     * mask's part before the '*' ("param:auth_type" gives "auth_type").
     */
    public static java.util.Hashtable<String, String> getMatchingParams(ResultRow row, String mask) {
        java.util.Hashtable<String, String> params = new java.util.Hashtable<String, String>();
        // Without a '*' the prefix is empty and names are kept whole; with "param:*" the prefix is
        // "param:".
        String prefix = mask.substring(0, Math.max(0, mask.indexOf('*')));
        for (String name : row == null ? new String[0] : row.getNamesWithPrefix(mask)) {
            // Hashtable rejects null values, so names whose value is null are left out.
            if (row.getValue(name) != null) {
                // The min guards a name shorter than the prefix, which then maps to "".
                params.put(name.substring(Math.min(prefix.length(), name.length())), row.getValue(name));
            }
        }
        return params;
    }

    /**
     * The operating system's name, with every system that is neither Windows nor Mac OS reported as
     * "Unix", so that matches("Unix", getOsName()) holds on Linux and the other Unix systems.
     */
    public static String getOsName() {
        String name = System.getProperty("os.name", "");
        // The test is a substring match that ignores case: "Windows 10" and "Mac OS X" come back
        // as they are, while "Linux", or a missing property read as "", gives "Unix".
        if (matches("Windows", name) || matches("Mac", name)) return name;
        return "Unix";
    }

    /** The text of a SQL file (see isSqlString). */
    public static String getSqlString(String path) {
        try {
            // The whole file is read as UTF-8. An IOException is rethrown unchecked, so callers
            // need not declare it.
            return new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(path)), java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    /** A table name without the square brackets that may quote it: "[Customers]" gives "Customers". */
    public static String getTableName(String name) {
        // Every bracket is removed, not only an outer pair: "[dbo].[T]" gives "dbo.T".
        return name == null ? null : name.replace("[", "").replace("]", "");
    }

    /** HTML-encodes &, <, >, " and, with escapeSpaces, each space (&nbsp;). */
    public static String htmlEncode(String text, boolean escapeSpaces) {
        // The & is replaced first. If it came later, the & of each new entity would itself be
        // turned into &amp;, so "<" would give "&amp;lt;".
        String html = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
        return escapeSpaces ? html.replace(" ", "&nbsp;") : html;
    }

    /** The position of a text in a list, ignoring case; -1 when it is not there. */
    public static int indexOf(String[] list, String text) {
        for (int i = 0; i < list.length; i++) {
            // A null element throws NullPointerException, and a null text never matches.
            if (list[i].equalsIgnoreCase(text)) return i;
        }
        return -1;
    }

    /** True for null, an empty text or one of white space only. */
    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    /** True when the exception, or one of its causes, is of the class. */
    public static boolean isCausedBy(Throwable e, Class<? extends Throwable> c) {
        // The walk runs from e outward through getCause() and stops at null or at a cause that is
        // the throwable itself; a null e gives false.
        for (Throwable t = e; t != null; t = t.getCause() == t ? null : t.getCause()) {
            if (c.isInstance(t)) return true;
        }
        return false;
    }

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static boolean isEqual(Object a, Object b) {
        return java.util.Objects.equals(a, b);
    }

    public static boolean isNullOrEmpty(String s) {
        return isEmpty(s);
    }

    /** Whether the text is a decimal number (an optional sign, digits and at most one point). */
    public static boolean isNumeric(String text) {
        // After trimming, "3.", ".5" and "+12" pass, while ".", "1e5", "1.2.3" and "" fail.
        return text != null && text.trim().matches("[-+]?([0-9]+[.]?[0-9]*|[.][0-9]+)");
    }

    /** True for the path of a SQL file (.sql), whose text stands for a script. */
    public static boolean isSqlString(String path) {
        return path != null && path.toLowerCase().endsWith(".sql");
    }

    /** True for "true", "yes", "on" or "1" (any case); the default for null. */
    public static boolean isTruthy(String value, boolean defaultValue) {
        // The whole trimmed text must match, so " ON " is true and "Y" or "enabled" is false.
        return value == null ? defaultValue : value.trim().matches("(?i)true|yes|on|1");
    }

    /** The items joined with the separator. */
    public static String join(String separator, String[] items) {
        return String.join(separator, items);
    }

    /** An enumeration over a copy of the map's keys, so that the map may change while it runs. */
    public static <K> java.util.Enumeration<K> keys(java.util.Map<K, ?> map) {
        return java.util.Collections.enumeration(new java.util.ArrayList<K>(map.keySet()));
    }

    /** The names of the files of a folder that match a mask such as "*.dll". */
    public static String[] listFiles(String folder, String mask) {
        // File.list gives null when the folder is missing or is no directory; that becomes an
        // empty array.
        String[] names = new java.io.File(folder).list((dir, name) -> matchesWildcard(name, mask));
        return names == null ? new String[0] : names;
    }

    /**
     * A connection string (Key=Value; pairs, optionally after a jdbc:...: prefix) with the values of
     * the named settings, matched ignoring case, written as *****.
     */
    public static String maskUrl(String url, String[] names) {
        if (url == null) return null;
        for (String name : names) {
            // The key must start the string or follow ';' or ':' with optional spaces, and the
            // value runs to the next ';'. So with "Password", "jdbc:x:User=a;Password=p;" gives
            // "jdbc:x:User=a;Password=*****;", while "OldPassword=p" is left alone. The name is
            // quoted, so characters in it are taken literally.
            url = url.replaceAll("(?i)((?:^|[;:])\\s*" + java.util.regex.Pattern.quote(name) + "\\s*=)[^;]*", "$1*****");
        }
        return url;
    }

    /** True when the text contains the needle, ignoring case (the platform test: matches("Mac", os)). */
    public static boolean matches(String needle, String text) {
        return needle != null && text != null && text.toLowerCase().contains(needle.toLowerCase());
    }

    /** True when the text matches an SQL LIKE pattern as a whole, ignoring case. */
    public static boolean matchesPattern(String like, String text) {
        return PatternMatcher.matches(text, toLikePattern(like));
    }

    /** True when the text matches the mask as a whole, ignoring case; "*" stands for any run of characters, "?" for one. */
    public static boolean matchesWildcard(String text, String mask) {
        // The mask is quoted as a whole, and each wildcard closes the quote, inserts its
        // expression and reopens it: "*.dll" becomes \Q\E.*\Q.dll\E. The (?is) flags add
        // case-insensitivity and let "." match line breaks.
        String regex = ("\\Q" + mask + "\\E").replace("*", "\\E.*\\Q").replace("?", "\\E.\\Q");
        return text != null && text.matches("(?is)" + regex);
    }

    /** Renames a file; false when it could not be moved. */
    public static boolean moveFile(String from, String to) {
        return new java.io.File(from).renameTo(new java.io.File(to));
    }

    /** Hex digits only, in upper case ("12:3a" gives "123A"). */
    public static String normalizeHex(String hex) {
        // A null text gives "" rather than null.
        return hex == null ? "" : hex.replaceAll("[^0-9A-Fa-f]", "").toUpperCase();
    }

    /** An HTTP method name in capitals; "" for null. */
    public static String normalizeMethod(String method) {
        return nullToEmpty(method).trim().toUpperCase();
    }

    /** A path with either slash as separator, made absolute; the flag keeps a trailing separator. */
    public static String normalizePath(String path, boolean trailingSeparator) {
        if (path == null) return null;
        // Backslashes become '/' first, so a Windows-style path also works elsewhere. A relative
        // path is made absolute against the working folder, and "." or ".." parts are not
        // resolved.
        String p = new java.io.File(path.replace('\\', '/')).getAbsolutePath();
        // The separator is added only when it is missing, so "C:\data\" is not doubled.
        return trailingSeparator && !p.endsWith(java.io.File.separator) ? p + java.io.File.separator : p;
    }

    /** The text, or "" for null. */
    public static String nullToEmpty(String text) {
        return (text == null) ? "" : text;
    }

    /** Opens a file of a file service for reading; failures are the operation error. */
    public static java.io.InputStream openInputStream(FileService service, String path) throws ActionException {
        try {
            return service.open(path, "r", false);
        } catch (java.io.IOException e) {
            throw new CsvException("Cannot open file: " + getErrorMessage(e));
        }
    }

    /** Creates (or, with overwrite, replaces) a file of a file service for writing. */
    public static java.io.OutputStream openOutputStream(FileService service, String path, boolean overwrite) throws ActionException {
        try {
            return service.create(path, "w", overwrite);
        } catch (java.io.IOException e) {
            throw new CsvException("Cannot open file: " + getErrorMessage(e));
        }
    }

    /** The value, or the default when it is null. */
    public static String orDefault(String value, String defaultValue) {
        return value == null ? defaultValue : value;
    }

    /**
     * The code of a certificate store type's name: 0 (the default) for none; the driver knows no
     * named store types (no part of it signs with a stored certificate), so a name gives -1.
     */
    public static int parseCertStoreType(String name) {
        return isNullOrEmpty(name) ? 0 : -1;
    }

    /** A date read in the format, or in a detected one when the format is null; the base for an empty value. */
    public static DateTimeValue parseDate(String value, DateTimeValue base, String format) throws ActionException {
        // An empty value returns the base without parsing.
        return isNullOrEmpty(value) ? base : new DateTimeValue(ToDateFormatter.parse(value, format));
    }

    /** A number in the conventions of a locale, or the default when the text is no number. */
    public static double parseDouble(String text, double defaultValue, java.util.Locale locale) {
        try {
            // Trimming is needed because NumberFormat.parse fails on a leading space. It reads the
            // number at the start and ignores what follows, so "12abc" gives 12 rather than the
            // default.
            return isNullOrEmpty(text) ? defaultValue : java.text.NumberFormat.getInstance(locale).parse(text.trim()).doubleValue();
        } catch (java.text.ParseException e) {
            return defaultValue;
        }
    }

    /** A decimal int; a text that is no number throws (NumberFormatException). */
    public static int parseInt(String text) {
        return Integer.parseInt(text.trim());
    }

    /** A decimal int, or the default when the text is no number. */
    public static int parseInt(String text, int defaultValue) {
        try {
            // Catching RuntimeException covers both a malformed number and the
            // NullPointerException of a null text, so null also gives the default.
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    /** A decimal long, or the default when the text is no number. */
    public static long parseLong(String text, long defaultValue) {
        try {
            return Long.parseLong(text.trim());
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    /** Adds the names and values of a URL query ("a=1&b=x%20y") to the two lists, decoded, in order. */
    public static void parseQuery(String query, java.util.Vector names, java.util.Vector values) {
        // Empty pairs from "a=1&&b=2" or a trailing '&' are skipped. A pair without '=' gets the
        // value "", and only the first '=' splits, so "k=a=b" gives the value "a=b". A '+' is
        // decoded as a space.
        for (String pair : split(nullToEmpty(query), "&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            names.add(java.net.URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8));
            values.add(eq < 0 ? "" : java.net.URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** Reads a stream to its end and closes it. */
    public static byte[] readAll(java.io.InputStream in) throws ActionException {
        // Try-with-resources closes the stream whether reading succeeds or fails.
        try (java.io.InputStream stream = in) {
            return stream.readAllBytes();
        } catch (java.io.IOException e) {
            throw new CsvException("Read error: " + getErrorMessage(e));
        }
    }

    /** The count bytes at off, read as one big-endian unsigned number. */
    public static long readNumber(byte[] value, int off, int count) {
        long n = 0;
        // Each byte shifts the total left by 8 bits, so {0x01, 0x02} gives 0x0102 = 258. With a
        // count above 8, the earliest bytes shift out of the 64-bit long.
        for (int i = off; i < off + count; i++) n = (n << 8) | (value[i] & 0xFF);
        return n;
    }

    /** A relative path resolved against a base folder, normalized as by normalizePath. */
    public static String resolvePath(String base, String path, boolean trailingSeparator) {
        return normalizePath(combinePath(base, path), trailingSeparator);
    }

    /** The text with each occurrence of a part replaced; null stays null. */
    public static String replace(String text, String part, String replacement) {
        return text == null ? null : text.replace(part, replacement);
    }

    /** Whether two names are equal, ignoring case; null equals only null. */
    public static boolean sameName(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /** Splits at each occurrence of the separator, taken literally; empty parts are kept, null gives none. */
    public static String[] split(String text, String separator) {
        return split(text, separator, false);
    }

    /** Like split(text, separator), with each part trimmed when trim is set. */
    public static String[] split(String text, String separator, boolean trim) {
        if (text == null)
            return new String[0];
        // Quoting makes "." or "|" literal separators, and the limit -1 keeps trailing empty
        // parts: "a,,b," gives "a", "", "b", "". An empty text gives one empty part.
        String[] parts = text.split(Pattern.quote(separator), -1);
        if (trim)
            for (int i = 0; i < parts.length; i++)
                parts[i] = parts[i].trim();
        return parts;
    }

    /**
     * A comma-separated list, split at the commas outside braces, brackets and parentheses (so
     * "a{b,c},d" has two items), each item trimmed when trim is set.
     */
    public static String[] splitList(String text, boolean trim) {
        java.util.List<String> items = new java.util.ArrayList<String>();
        int depth = 0, start = 0;
        // The loop runs one step past the end with a virtual ',' so that the last item is added
        // too. The depth counts all three bracket kinds alike, and an empty text gives one empty
        // item.
        for (int i = 0; i <= text.length(); i++) {
            char c = i < text.length() ? text.charAt(i) : ',';
            if (c == '{' || c == '(' || c == '[') depth++;
            else if (c == '}' || c == ')' || c == ']') depth--;
            else if (c == ',' && depth <= 0) {
                items.add(trim ? text.substring(start, i).trim() : text.substring(start, i));
                start = i + 1;
            }
        }
        return items.toArray(new String[0]);
    }

    /** The text without one period at its end; null stays null. */
    public static String stripTrailingPeriod(String text) {
        // Only one period is removed: "end.." gives "end.".
        return text != null && text.endsWith(".") ? text.substring(0, text.length() - 1) : text;
    }

    /** The items of a comma-separated list, trimmed. */
    public static String[] toArray(String list) {
        return split(list, ",", true);
    }

    /** true/yes/1 or false/no/0, ignoring case; the default for an empty or unparsable value. */
    public static boolean toBoolean(String text, boolean defaultValue) {
        // Unlike isTruthy, "on" is not accepted, and the false words are listed, so "maybe" or ""
        // falls back to the default.
        String t = text == null ? "" : text.trim().toLowerCase();
        if (t.equals("true") || t.equals("yes") || t.equals("1")) return true;
        if (t.equals("false") || t.equals("no") || t.equals("0")) return false;
        return defaultValue;
    }

    public static byte[] toBytes(byte[] value) {
        // Returns the same array; copyOf is the one that clones.
        return value;
    }

    /** The UTF-8 bytes of a string. */
    public static byte[] toBytes(String value) {
        return value.getBytes(StandardCharsets.UTF_8);
    }

    /** A parser factory that reads no external entities or DTDs, for XML that comes from data. */
    public static DocumentBuilderFactory newDocumentBuilderFactory() throws ParserConfigurationException {
        // A factory for which setFeature cannot take one of these names throws
        // ParserConfigurationException here rather than returning.
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Turns off reading of external general entities.
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        // Turns off reading of external parameter entities.
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        // Turns off loading of an external DTD, a feature name of the Apache Xerces parser.
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        return factory;
    }

    /** Parses the DER bytes of an X.509 certificate. */
    public static X509Certificate toChainEntry(byte[] der) throws CertificateException {
        // The cast holds because an X.509 certificate factory yields X509Certificate objects.
        return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
    }

    /** A value as a column name: every character that is not a letter, digit or _ becomes _. */
    public static String toColumnName(String value) {
        // Non-ASCII letters are replaced too: "Order Date" gives "Order_Date", and "Größe" gives
        // "Gr__e".
        return value == null ? null : value.replaceAll("[^A-Za-z0-9_]", "_");
    }

    /** Lower-case hex digits of the bytes. */
    public static String toHex(byte[] value) {
        StringBuilder out = new StringBuilder();
        for (byte b : value == null ? new byte[0] : value) {
            // The high nibble is written first, and masking with 0xF removes sign extension, so
            // the byte -1 gives "ff". A null array gives "".
            out.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return out.toString();
    }

    /** A number as hex of at least the given digits, in upper case when upper is set. */
    public static String toHex(int value, int digits, boolean upper) {
        // The digit count is a minimum width and longer values are not cut. toHex(255, 1, true)
        // gives "FF", and -1 gives "FFFFFFFF" in two's complement.
        return String.format("%0" + digits + (upper ? "X" : "x"), value);
    }

    /** A number of the given count of bytes as hex, two digits a byte, in upper case when upper is set. */
    public static String toHex(long value, int bytes, boolean upper) {
        // The width is two digits per byte: toHex(10L, 2, false) gives "000a".
        return String.format("%0" + (2 * bytes) + (upper ? "X" : "x"), value);
    }

    /**
     * The regular expression of an SQL LIKE pattern, for PatternMatcher: % matches any text, _ any one
     * character, and everything else stands for itself.
     */
    public static String toLikePattern(String like) {
        StringBuilder sb = new StringBuilder();
        int start = 0;
        for (int i = 0; i < like.length(); i++) {
            char c = like.charAt(i);
            if (c == '%' || c == '_') {
                // Literal runs between wildcards are quoted, so "a.b%" becomes \Qa.b\E.* and the
                // dot stands for itself. There is no escape character, so '%' and '_' are always
                // wildcards. An empty pattern matches only empty text.
                if (i > start) sb.append(java.util.regex.Pattern.quote(like.substring(start, i)));
                sb.append(c == '%' ? ".*" : ".");
                start = i + 1;
            }
        }
        if (start < like.length()) sb.append(java.util.regex.Pattern.quote(like.substring(start)));
        return sb.toString();
    }

    /** The text in lower case; null stays null. */
    public static String toLowerCase(String text) {
        // ROOT avoids locale-specific case rules such as the Turkish dotless i.
        return text == null ? null : text.toLowerCase(java.util.Locale.ROOT);
    }

    public static String toText(byte[] value) {
        return decodeUtf8(value);
    }

    /** The text without leading and trailing white space; null stays null. */
    public static String trim(String text) {
        return text == null ? null : text.trim();
    }

    /** A name with its %xx escapes decoded. */
    public static String unescapeName(String name) throws java.io.IOException {
        try {
            // URLDecoder throws IllegalArgumentException on a bad escape such as "%zz" or a
            // trailing "%". It is rethrown as IOException, so callers handle it as an I/O failure.
            return java.net.URLDecoder.decode(name, "UTF-8");
        } catch (IllegalArgumentException e) {
            throw new java.io.IOException(e.getMessage(), e);
        }
    }

    /** The text encoded for a URL query (UTF-8, a space as +); "" for null. */
    public static String urlEncode(String text) {
        // Form encoding: "a b&c" gives "a+b%26c".
        return text == null ? "" : java.net.URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

    /** Writes text (UTF-8) to a file of the context's file service, replacing it, or after its end when append is set. */
    public static void writeFile(ActionContext context, String text, String path, boolean append) throws ActionException {
        FileService files = (FileService) context.getService("file.service");
        // The path is resolved through the context before the file is opened. Mode "a" appends and
        // "w" writes from the start, and try-with-resources closes the stream on both success and
        // failure.
        try (java.io.OutputStream out = files.create(context.resolvePath(path), append ? "a" : "w", true)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (java.io.IOException e) {
            throw new CsvException("Cannot write file: " + getErrorMessage(e));
        }
    }
}
