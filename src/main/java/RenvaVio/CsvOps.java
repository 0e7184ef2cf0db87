/*
 * Static helpers for a CSV service that reads its settings from an ActionContext: they fetch and
 * trim inputs, split comma lists, collect prefixed inputs into maps, and check column names. They
 * also load or write the CSV text through the context's "file.service", pick the separator, and
 * quote fields for output. Sort code can compare cell values as numbers, dates or text, with a
 * shared cache of parsed values. Every helper is static and keeps no state between calls except
 * the cache the caller passes in. Failures are raised as CsvException.
 */
package RenvaVio;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

public class CsvOps {
	// Service-specific inputs and outputs.
	public static final String NAMESPACE_DECLARATION = "<ns prefix=csv name=http://www.vendor.example/ns?CsvOps/v2/>";

	public static final String TAG_NAME = "rsb:csv";

	public static final String FILE_PARAM = "file";

	public static final String DATA_PARAM = "data";

	public static final String FROM_ROW_PARAM = "fromrow";

	public static final String MAX_ROWS_PARAM = "maxrows";

	/**
	 * Prefix constants end in "*", and getMappings strips the prefix with length() - 1, so only
	 * the part before the "*" (for example "rec:") is removed from input names.
	 */
	public static final String RECORD_PREFIX = "rec:*";
	
	public static final String NEW_PREFIX = "new:*";

	public static final String OP_PREFIX = "op:*";

	public static final String COLS_PARAM = "cols";

	public static final String COLNAMES_PARAM = "colnames";

	public static final String SORT_PARAM = "sort";

	public static final String MAP_PREFIX = "map:*";
	
	public static final String UNIT_TEST_FLAG = "thisisunittestflg";

	public static final String SEPARATOR_PARAM = "separator";
	
	public static final String REQUIRE_HEADER_PARAM = "requireheader";

	public static final String WILDCARD = "*";

	public static final int DEFAULT_FROM_ROW = 0;
	
	/**
	 * -1 is the "no limit" value named in the maxrows input description below.
	 */
	public static final int DEFAULT_MAX_ROWS = -1;

	/**
	 * Each *_INPUT_XML string declares one service input with its name, description and, where
	 * given, its allowed values and default.
	 */
	public static final String FILE_INPUT_XML = "<input name=file desc='The path to the comma delimited file.'/>";

	public static final String DATA_INPUT_XML = "<input name=data desc='The data of the comma delimited file.' style='multiline'/>";

	public static final String FROM_ROW_INPUT_XML = "<input name=fromrow desc='Number of rows to skip from start. Default (0) starts at the first row.' default='0'/>";

	public static final String MAX_ROWS_INPUT_XML = "<input name=maxrows desc='Maximum number of rows to return from the database. Default (-1) gets all of the results.' default='-1'/>";

	public static final String RECORD_INPUT_XML = "<input name=rec:* desc='The record attributes that will be used for searching.'/>";
	
	public static final String NEW_INPUT_XML = "<input name=new:* desc='The record attributes that will be used for the update.' required=true/>";

	public static final String OP_INPUT_XML = "<input name=op:* desc='The operator used to filter rows as per criteria specified using rec:*.' "
			+ "values='=,<>,>,<,>=,<=,LIKE' default='='/>";

	public static final String COLS_INPUT_XML = "<input name=cols desc='The columns that will constitute the result. These can be comma separated. Default (*) includes all columns.' default='*' required=true/>";

	public static final String COLNAMES_INPUT_XML = "<input name=colnames desc='The column names that will be used for the result. These can be comma separated.' />";

	public static final String SORT_INPUT_XML = "<input name=sort desc='The columns used to sort the result preceded with +/- for ascending or descending. These can be comma separated.'/>";

	public static final String SEPARATOR_INPUT_XML = "<input name=separator desc='The separator used to seperate columns.' values='comma,tab' default='comma' />";

	public static final String REQUIRE_HEADER_INPUT_XML = "<input name=requireheader desc='The boolean value that indicates whether the first row of data was treated as column header. If FALSE, use generic column names (i.e. c1, c2, etc)." 
	+ "' values='TRUE,FALSE' default='TRUE' />";
	
	public static final String OUTPUT_XML = "<output name=* desc='Output varies based upon the cols parameter and table definition.' />";

	private static final String FILE_SERVICE_KEY = "file.service";
	
	/**
	 * Both reading and writing use this encoding, so a file written here reads back with the same
	 * characters.
	 */
	private static String CHARSET = "UTF-8";

	public static int toInt(Object obj) {
		// Expects an Integer; any other type fails the cast with ClassCastException.
		return ((Integer) obj).intValue();
	}
	
	public static boolean isEmpty(String value) {
		return (value == null || value.length() <= 0);
	}

	/**
	 * Inline data takes priority: the file is read only when the data input is empty and the unit
	 * test flag is not set. With the flag set, the empty data is returned as it is, and no file is
	 * touched.
	 */
	public static String readData(ActionContext context) throws ServiceException {
		String file = getParam(context, FILE_PARAM);
		String data = context.getInput(DATA_PARAM);
		
		if(isEmpty(data) && isEmpty(context.getInput(UNIT_TEST_FLAG))) {
			if(isEmpty(file)) {
				throw new CsvException("The data and file should not be both empty.");
			}
			file = context.resolvePath(file);
		
			StringBuffer strBuf = new StringBuffer();
			InputStream in = null;
			InputStreamReader reader = null;
	
			try {
				in = getFileService(context).open(file, "r", false);
				reader = new InputStreamReader(in, CHARSET);
				int i;
				// Reads one char at a time until -1, so the whole file ends up in memory as one
				// string.
				while ((i = reader.read()) != -1) {
					strBuf.append((char) i);
				}
				data = strBuf.toString();
			} catch (Throwable e) {
				// Any failure to open or read is reported as a CsvException that carries the
				// resolved path.
				throw new CsvException("Unable to read the file " + file + ". Error: " + e.getMessage());
			} finally {
				// The reader is closed before the stream it wraps.
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						throw new CsvException(e.getMessage());
					}
				}
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						throw new CsvException(e.getMessage());
					}
				}
			}
		}
		return data;
	}

	/**
	 * A blank file input makes this a silent no-op, not an error, so callers working only on
	 * inline data can call it unconditionally.
	 */
	public static void writeFile(ActionContext context, String data) throws ServiceException {
		String file = getParam(context, FILE_PARAM);
		if (isEmpty(file)) {
			return;
		}
		file = context.resolvePath(file);
		// write file

		OutputStream out = null;
		OutputStreamWriter outWriter = null;
		try {
			out = getFileService(context).create(file, "w", true);
			outWriter = new OutputStreamWriter(out, CHARSET);

			outWriter.write(data);

		} catch (Throwable e) {
			throw new CsvException("Failed to create new file: " + file + ". "
					+ e.getMessage());
		} finally {
			// Closing the writer first flushes its buffered chars into the stream before the
			// stream itself closes.
			if (outWriter != null) {
				try {
					outWriter.close();
				} catch (IOException e) {
					throw new CsvException( e.getMessage());
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					throw new CsvException(e.getMessage());

				}
			}
		}

	}

	/**
	 * As with writeFile, nothing happens when no file input is given.
	 */
	public static void deleteFile(ActionContext context) throws ServiceException {
		String file = getParam(context, FILE_PARAM);
		if (isEmpty(file)) {
			return;
		}
		file = context.resolvePath(file);

		try {
			getFileService(context).delete(file);
		} catch (IOException e) {
			throw new CsvException("Unable to delete " + file + ". Error: "
					+ e.getMessage());
		}
	}

	/**
	 * Returns "" rather than null for a missing or zero-length input, so callers can always test
	 * the result with isEmpty. Non-empty values are trimmed.
	 */
	public static String getParam(ActionContext context, String name) throws ServiceException {
		String value = context.getInput(name);
		if (isEmpty(value)) {
			return "";
		}
		return value.trim();
	}

	public static String[] getList(ActionContext context, String key) throws ServiceException {
		return getListParam(context, key, true);
	}

	public static String[] getListParam(ActionContext context, String key, boolean checkEmpty) throws ServiceException {
		return parseList(context, key, checkEmpty, false, null);

	}

	/**
	 * Splits the trimmed input on commas. Returns null when the input is blank, or when checkEmpty
	 * is set and no piece remains. Java's split already drops trailing empty pieces, so "a,b,"
	 * gives two entries.
	 */
	public static String[] parseList(ActionContext context, String key, boolean checkEmpty, boolean checkColumnExists,
			Vector colNames) throws ServiceException {
		String val = getParam(context, key);
		if (isEmpty(val)) {
			return null;
		}
		String[] list = val.split(",");
		// Only zero-length pieces such as the middle of "a,,b" are dropped here. A piece made only
		// of spaces passes this filter and becomes "" after the trim below.
		if (checkEmpty) {
			Vector vector = new Vector();
			for (int i = 0; i < list.length; i++) {
				if (!isEmpty(list[i])) {
					vector.add(list[i]);
				}
			}
			if (vector.size() == 0) {
				return null;
			}
			list = new String[vector.size()];
			vector.toArray(list);
		}
		for (int i = 0; i < list.length; i++) {
			list[i] = list[i].trim();
			if (checkColumnExists) {
				checkColumnExists(list[i], colNames, key);
			}
		}
		return list;

	}

	public static Hashtable getMap(ActionContext context, String prefix) throws ServiceException {
		return getMappings(context, prefix, false, null);
	}

	/**
	 * Builds a map from each input named with the prefix to its value. The key is the name with
	 * the prefix stripped, so "rec:city" becomes "city". Returns null when no such input exists.
	 */
	public static Hashtable getMappings(ActionContext context, String prefix, boolean checkColumn, Vector colNames)
			throws ServiceException {
		String[] names = context.getInputs().getNamesWithPrefix(prefix);
		if (names == null || names.length <= 0) {
			return null;
		}
		Hashtable map = new Hashtable();
		for (int i = 0; i < names.length; i++) {
			String name = names[i];
			if (checkColumn) {
				// The column check lowercases its argument, but the key stored below keeps its
				// original case.
				checkColumnExists(name.substring(prefix.length() - 1), colNames, name);
			}
			map.put(name.substring(prefix.length() - 1), context.getInput(name));
		}
		return map;
	}

	public static void checkColumn(String column, Vector colNames) throws ServiceException {
		checkColumnExists(column, colNames, null);
	}

	/**
	 * colNames is expected to hold lowercase names, because the column is lowercased before the
	 * lookup.
	 */
	public static void checkColumnExists(String column, Vector colNames, String msg) throws ServiceException {
		if (column != null)
			column = column.toLowerCase();
		if (!colNames.contains(column))
			throw new CsvException("The column name " + column + " could not be found in the data. " + msg);
	}

	/**
	 * Maps generic column names to their number, for example "C3" to 3. The name is compared
	 * without case, and the number is returned exactly as parsed, with no range check. Any name
	 * without a leading "c" followed by an integer ends in the exception below.
	 */
	public static int toColumnIndex(String column) throws ServiceException {
		if (!isEmpty(column)) {
			column = column.toLowerCase();
			if (column.startsWith("c")) {
				column = column.substring("c".length());
				try {
					return parseInt(column);
				} catch (Exception e) {
					// Do nothing.
				}
			}
		}
		throw new CsvException("The column name " + column + " could not be found in the data. ");
	}

	public static int parseInt(String val) throws NumberFormatException {
		return Integer.parseInt(val);
	}
	
	public static FileService getFileService(ActionContext context) throws ServiceException {
		// The file helpers above all reach storage only through this service. Without it
		// registered they all fail here.
		FileService service = (FileService)context.getService(FILE_SERVICE_KEY);
		if (service == null) {
			throw new CsvException("The Service 'file.service' can not be found.");
		}
		return service;
	}

	/**
	 * Rejects the request as soon as any map:* input is present.
	 */
	public static void checkNoColumnMappings(ActionContext context) throws ServiceException {
		String[] names = context.getInputs().getNamesWithPrefix(MAP_PREFIX);
		if (names != null && names.length > 0) {
			throw new CsvException("Column mappings are not supported in this version.");
		}
	}
	
	public static String replacePattern(String source, String pattern, String replace) {
		return source.replaceAll(pattern, replace);
	}

	/**
	 * Turns a column name into a safe identifier. Letters, digits, '-', '_' and ':' are kept. Each
	 * run of other characters collapses into one '_'. A ':' stays only before any valid character
	 * has been seen or right after a '_'. Example: "my col:x" becomes "my_col_x", while ":a" keeps
	 * its colon.
	 */
	public static String sanitizeName(String name) {

		StringBuffer sb = new StringBuffer();
		boolean validStart = false;
		char lastc = '.'; // any character other than _ will do
		char c[] = name.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (!(Character.isLetterOrDigit(c[i]) || c[i] == '-' || c[i] == '_' || c[i] == ':')) {
				// just append a _ if the last character appearded is not a _
				if (lastc != '_') {
					sb.append('_');
					lastc = '_';
				}
			} else {
				// a : is kept only at the start or right after a _; elsewhere it becomes _
				if (c[i] == ':' && validStart && lastc != '_') {
					sb.append('_');
					lastc = '_';
				} else {
					validStart = true;
					lastc = c[i];
					sb.append(c[i]);
				}
			}
		}
		// just a bit more clean up
		return replacePattern(sb.toString(), "__", "_");
	}

	/**
	 * A blank input defaults to comma. Only the exact words "comma" and "tab" are accepted;
	 * anything else throws.
	 */
	public static String getSeparator(ActionContext context) throws ServiceException {
		String separator = getParam(context, SEPARATOR_PARAM);
		if (isEmpty(separator)) {
			separator = "comma";
		}
		if ("comma".equals(separator)) {
			return ",";
		}
		if ("tab".equals(separator)) {
			return "\t";
		}
		throw new CsvException("Invalid operator " + separator);
	}
	
	public static boolean getBooleanParam(ActionContext context, String key) throws ServiceException {
		String value = getParam(context, key);
		// Only the exact text "TRUE" after trimming counts as true, so "true" or "yes" give false.
		return "TRUE".equals(value);
	}

	public static boolean isRequireHeader(ActionContext context) throws ServiceException {
		return getBooleanParam(context, REQUIRE_HEADER_PARAM);
	}
	
	/**
	 * Tries a number first, then a date in the default locale's default style, and otherwise keeps
	 * the raw text.
	 */
	private static Object parseValue(String cellvalue) {
		try {
			return new Double(Double.parseDouble(cellvalue));
		} catch (Exception e) {
		}
		try {
			return DateFormat.getDateInstance().parse(cellvalue);
		} catch (Exception e) {
		}
		return cellvalue;
	}

	/**
	 * Nulls sort before any value. Two numbers compare numerically, so "9" comes before "10". Two
	 * dates compare by time. Mixed or other pairs fall back to plain string order. The cache maps
	 * each raw string to its parsed value, so repeated comparisons during one sort parse each cell
	 * once.
	 */
	public static int compareValues(String v1, String v2, Hashtable cache) {
		int ret = 0;
		if (v1 == null) {
			if (v2 != null) {
				ret = -1;
			}
		} else if (v2 == null) {
			ret = 1;
		} else {
			Object o1 = cache.containsKey(v1) ? cache.get(v1) : parseValue(v1);
			Object o2 = cache.containsKey(v2) ? cache.get(v2) : parseValue(v2);
			if (o1 instanceof Double && o2 instanceof Double) {
				ret = Double.compare(((Double) o1).doubleValue(), ((Double) o2).doubleValue());
			} else if (o1 instanceof Date && o2 instanceof Date) {
				ret = ((Date) o1).compareTo((Date) o2);
			} else {
				ret = v1.compareTo(v2);
			}
			if (!cache.containsKey(v1)) {
				cache.put(v1, o1);
			}
			if (!cache.containsKey(v2)) {
				cache.put(v2, o2);
			}
		}
		return ret;
	}

	/**
	 * Wraps a field in quotes only when it contains a comma.
	 */
	public static  String escapeField(String fieldval) {
		return quoteField(fieldval, ",");
	}

	public static  String quoteField(String fieldval, String quotechar) {
		return quoteFields(fieldval, new String[] { quotechar });
	}

	/**
	 * For the first trigger character found in a non-empty field, wraps the whole field in double
	 * quotes, doubles any inner quotes, and returns at once. For example, with trigger ",", a"b,c
	 * becomes "a""b,c". An empty field becomes a pair of quotes, and a field without any trigger
	 * is returned unchanged.
	 */
	public static  String quoteFields(String fieldval, String quotechar[]) {
		String s = fieldval;
		boolean changed = false;
		for (int i = 0; i < quotechar.length; i++) {
			if (!PlatformUtils.isNullOrEmpty(s) && s.indexOf(quotechar[i]) >= 0) {
				changed = true;
				StringBuilder sb = new StringBuilder(s.length());
				sb.append("\"");
				for (int j = 0; j < s.length(); j++) {
					char c = s.charAt(j);
					if (c == '"') {
						sb.append("\"\"");
					} else {
						sb.append(c);
					}
				}
				sb.append("\"");
				s = sb.toString();
				if (changed) {
					return s;
				}
			} else if ("".equals(s)) {
				s = "\"\"";
			}
		}
		return s;
	}

}
