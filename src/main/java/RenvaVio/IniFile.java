package RenvaVio;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * IniFile is used to work with INI files.
 * 
 */
public class IniFile {

	/**
	 * Stores a mapping from keys to section numbers.
	 **/
	private HashMap<String,Integer> indexByName;
	
	/**
	 * Stores information about sections.
	 **/
	private java.util.Vector<IniSection> sections;
	
	/**
	 * Initializes a new IniFile instance.
	 **/
	public IniFile() {
	    // Keys in indexByName are lowercased section names and values are positions in sections.
	    // The two must stay in step.
	    this.indexByName = new HashMap<>();
	    this.sections = new java.util.Vector<>();
	    
		// Index 0 is the unnamed section, holding lines before the first header. read() relies on
		// it being first.
		indexByName.put("", sections.size()); //$NON-NLS-1$
		sections.add(new IniSection(null));
	}
	
	/**
	 * Enumerates all section names in the file.
	 * @return A vector with section names.
	 **/
	public java.util.Vector<String> listSections() {
		// The first entry is the unnamed section, whose name is null.
		java.util.Vector<String> result = new java.util.Vector<>();
		
		for (int i = 0; i < sections.size(); i++)
			result.add(sections.get(i).getName());
		
		return result;
	}
	
	/**
	 * Enumerates all keys in the section.
	 * @param sectionName The section to scan for keys.
	 * @return A vector with keys.
	 **/
	public java.util.Vector<String> getKeys(String sectionName) {
		return getValues(sectionName, null);
	}
	
	/**
	 * Gets a vector of values matching the specified key in the section.
	 * @param sectionName The section to search for values.
	 * @param key The key to search for. Specify null to enumerate all values.
	 * @return A vector with values found.
	 **/
	public java.util.Vector<String> getValues(String sectionName, String key) {
		// A null section name means the unnamed section. Names match case-insensitively, and a
		// missing section yields null.
		if (sectionName == null)
			sectionName = ""; //$NON-NLS-1$
		String sectionKey = sectionName.toLowerCase();
		
		if (!indexByName.containsKey(sectionKey))
			return null;
		
		return sections.get(indexByName.get(sectionKey)).getValues(key);
	}
	
	/**
	 * Checks whether the section exists in the file.
	 * @param sectionName The section name to check.
	 * @return true if this is a section name; otherwise, false.
	 **/
	public boolean hasSection(String sectionName) {
		if (sectionName == null)
			sectionName = ""; //$NON-NLS-1$
		
		return indexByName.containsKey(sectionName.toLowerCase());
	}
	
	/**
	 * Checks if the key exists in the file.
	 * @param sectionName Section to check for the key.
	 * @param key Key to search for.
	 * @return A value indicating whether or not key presence.
	 **/
	public boolean hasKey(String sectionName, String key) {
		if (sectionName == null)
			sectionName = ""; //$NON-NLS-1$
		String sectionKey = sectionName.toLowerCase();
		
		if (!indexByName.containsKey(sectionKey))
			return false;
		
		return sections.get(indexByName.get(sectionKey)).hasKey(key);
	}
	
	/**
	 * Gets the key value.
	 * @param sectionName Section name to query for the key.
	 * @param key Key to query.
	 * @return The key value. If the key is not found, a null is returned.
	 **/
	public String getValue(String sectionName, String key) {
		if (sectionName == null)
			sectionName = ""; //$NON-NLS-1$
		String sectionKey = sectionName.toLowerCase();
		
		if (!indexByName.containsKey(sectionKey))
			return null;
		
		return sections.get(indexByName.get(sectionKey)).getValue(key);
	}
	
	/**
	 * Adds or sets a key-value pair.
	 * @param sectionName The section to set the value too.
	 * @param key The key to set the value for.
	 * @param value The new value to set. If null is specified, deletes the key/value pair if any.
	 * 
	 * The function does not create the section automatically if null is passed as a value.
	 **/
	public void setValue(String sectionName, String key, String value) {
		if (sectionName == null)
			sectionName = ""; //$NON-NLS-1$
		String sectionKey = sectionName.toLowerCase();

		IniSection section = null;
		
		// A null value on a missing section does nothing. Otherwise the section is created with
		// the name's case kept and a lowercased key.
		if (!indexByName.containsKey(sectionKey)) {
			if (value != null) {
				section = new IniSection(sectionName);
				indexByName.put(sectionKey, sections.size());
				sections.add(section);
			}
		} else {
			section = sections.get(indexByName.get(sectionKey));
		}
		
		if (section != null)
			section.setValue(key, value);
	}
	
	/**
	 * Removes the key-value pair from the section.
	 * @param sectionName A section name that will be searched for the key.
	 * @param key The key to remove.
	 **/
	public void removeValue(String sectionName, String key) {
		setValue(sectionName, key, null);
	}
	
	/**
	 * Removes section by name.
	 * @param sectionName Section to remove.
	 **/
	public void removeSection(String sectionName) {
		if (sectionName == null)
			sectionName = ""; //$NON-NLS-1$
		String sectionKey = sectionName.toLowerCase();
		
		if (indexByName.containsKey(sectionKey)) {
			int index = indexByName.get(sectionKey);
			
			// Removing shifts later sections down, so stored indexes above the removed one drop by
			// one. For example, removing index 1 turns 2 into 1.
			indexByName.remove(sectionKey);
			sections.removeElementAt(index);
			
			for (java.util.Enumeration<String> en = PlatformUtils.keys(indexByName); en.hasMoreElements(); ) {
			    String pair = en.nextElement();
			    int pairValue = indexByName.get(pair);
			    if (pairValue > index)
			        indexByName.put(pair, pairValue - 1);
			}
		}
	}
	
	/**
	 * Adds a raw line to the section.
	 * @param sectionName The section name to add the line to.
	 * @param line The line to add. The next time the file is saved this line will be saved too.
	 **/
	public void setRawLine(String sectionName, String line) {
		// A null line is ignored. Unlike setValue, a missing section is always created.
		if (line == null)
			return;
		
		if (sectionName == null)
			sectionName = ""; //$NON-NLS-1$
		String sectionKey = sectionName.toLowerCase();

		IniSection section = null;
		
		if (!indexByName.containsKey(sectionKey)) {
			section = new IniSection(sectionName);
			indexByName.put(sectionKey, sections.size());
			sections.add(section);
		} else {
			section = sections.get(indexByName.get(sectionKey));
		}
		
		if (section != null)
			section.addRawLine(line);
	}
	
	/**
	 * Saves the file in a safe way, using local file system capabilities.
	 * @param filename The file to save.
	 * @throws ActionException 
	 **/
	public void saveSafely(String filename) throws ActionException {
		// Writes the whole file to "<name>.tmp" first, so the target is only replaced once the
		// write succeeded.
		String tmpFileName = filename + ".tmp"; //$NON-NLS-1$
		
		// 1. Write to the temporary file.
		PlatformUtils.deleteFile(tmpFileName);		
		
		this.save(tmpFileName);

		// 2. Replace the original file with the temporary one, retrying on failure
		for (int i = 0;; i++) {
			try {
				// Between this delete and the move the target is absent. loadSafely waits while
				// the .tmp file exists.
				PlatformUtils.deleteFile(filename);

				if (!PlatformUtils.moveFile(tmpFileName, filename))
					throw new ActionException("safeSave", "Can't move file from " + tmpFileName + " to " + filename); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				break;
			} catch (java.lang.Throwable e) {
				// retry
				if (i < 4) {
					try {
						// An interrupted sleep is ignored and the retry goes on.
						Thread.sleep(10);
					} catch (java.lang.Throwable e1) {
					}
					continue;
				}
				throw new ActionException("SafeSave", PlatformUtils.getErrorMessage(e), e); //$NON-NLS-1$
			}
		}
	}
	
	/**
	 * Saves the file to the filename specified.
	 * @param filename The file to which the contents of the structure is saved.
	 * @throws ActionException 
	 **/
	public void save(String filename) throws ActionException {
		save(null, filename);
	}
	
	/**
	 * Saves the file to the stream specified.
	 * @param stream A FileService object used to work with files and connect to its content.
	 * @param filename The file to which the contents of the structure is saved.
	 * @throws ActionException 
	 **/
	public void save(FileService stream, String filename) throws ActionException {
		if (PlatformUtils.isNullOrEmpty(filename))
			throw new CsvException("Filename must be set.");
		
		// Without a FileService, a local file is opened. The stream is always closed, and close
		// errors are ignored.
		OutputStream stm = null;
		if (stream == null) {
			try {
				stm = new FileOutputStream(filename);
			} catch (FileNotFoundException e) {
				throw new CsvException("Cannot open file: " + PlatformUtils.getErrorMessage(e));
			}
		} else {
			stm = PlatformUtils.openOutputStream(stream, filename, true);
		}
		
		try {
			write(stm);
		} finally {
			if (stm != null)
				try {
					stm.close();
				} catch (java.io.IOException e) {
				}
		}
	}
	
	/**
	 * Saves the structure to the stream specified. 
	 * @param stream A stream to save the structure.
	 * @throws ActionException 
	 **/
	public void write(OutputStream stream) throws ActionException {
		if (stream == null)
			throw new CsvException("OutputStream is null.");
		
		for (int i = 0; i < sections.size(); i++) {
			// Sections are written in order as UTF-8. A section that renders to null bytes is
			// skipped.
			byte[] section = PlatformUtils.getBytes(sections.get(i).render(), "utf-8"); //$NON-NLS-1$
			if (section != null) {
				try {
					stream.write(section);
				} catch (java.io.IOException e) {
					throw new CsvException("Write error: " + PlatformUtils.getErrorMessage(e));
				}
			}
		}		
	}
	
	/**
	 * Polls every 10 ms while "<name>.tmp" exists. countRetries grows by 10 up to 100, so it waits
	 * at most 10 times (about 100 ms), then loads anyway.
	 */
	public static IniFile loadSafely(String filename) throws ActionException {
		String tmpFileName = filename + ".tmp"; //$NON-NLS-1$
		
		boolean exists;
		int countRetries = 0;
		
		do {
			java.io.File f = new java.io.File(tmpFileName);
			exists = f.exists();
			if (exists) {
				// wait
				if (countRetries >= 100)
					break;
				try {
					Thread.sleep(10);
				} catch (java.lang.Throwable e) {
					// An interrupted wait aborts the load.
					throw new ActionException("SafeLoad", PlatformUtils.getErrorMessage(e), e); //$NON-NLS-1$
				}
				countRetries += 10;
				continue;
			}
			break;			
		} while (true);
		
		return load(filename);
	}
	
	/**
	 * Loads the file.
	 * @param filename The filename to load the structure from.
	 * @return The IniFile object.
	 * @throws ActionException 
	 **/
	public static IniFile load(String filename) throws ActionException {
		return load(null, filename);
	}
	
	/**
	 * Loads the file from the FileService object.
	 * @param stream An object providing stream-like interface.
	 * @param filename The filename to used to resolve the stream.
	 * @return The IniFile object.
	 * @throws ActionException 
	 **/
	public static IniFile load(FileService stream, String filename) throws ActionException {
		if (PlatformUtils.isNullOrEmpty(filename))
			throw new CsvException("Filename must be set.");
		
		InputStream in = null;
		if (stream == null) {
			try {
				in = new java.io.BufferedInputStream(new FileInputStream(filename));
			} catch (java.io.FileNotFoundException e) {
				throw new CsvException("Cannot open file: " + PlatformUtils.getErrorMessage(e));
			}
		} else {
			in = PlatformUtils.openInputStream(stream, filename);
		}
		
		return read(in);
	}
	
	/**
	 * Loads the IniFile from the InputStream.
	 * @param stream A InputStream object.
	 * @return Returns a structure matching the contents of the specified stream.
	 * @throws ActionException 
	 **/
	public static IniFile read(InputStream stream) throws ActionException {
		if (stream == null)
			throw new CsvException("InputStream is null.");
		IniFile result = new IniFile();
		
	    String[] content = PlatformUtils.split(PlatformUtils.decodeString(PlatformUtils.readAll(stream), "utf-8"), "\n", false);  //$NON-NLS-1$//$NON-NLS-2$
	    
	    // Lines before the first header go to the unnamed section.
	    IniSection section = result.sections.get(0);
	    for (int i = 0; i < content.length; i++) {
	        String line = PlatformUtils.trim(content[i]);
	                
	        // "[name]" starts a new section. A repeated name repoints the key to the later
	        // section, and the earlier one stays in sections and in output.
	        if (line.startsWith("[") && line.endsWith("]")) { //$NON-NLS-1$ //$NON-NLS-2$
	            String sectionName = line.substring(1, line.length() - 1);
	            	        	
	            section = new IniSection(sectionName);
	            result.indexByName.put(sectionName.toLowerCase(), result.sections.size());
	            result.sections.add(section);
	        } else {
	        	section.parseLine(line);
	        }
	    }
		
		return result;
	}
	
	/**
	 * Null or empty gives "". The value is quoted when trimming would change it or it holds ; # =
	 * : " or '. Only inside quotes does " become \".
	 */
	public static String escape(String val) {
		if (PlatformUtils.isNullOrEmpty(val))
			return ""; //$NON-NLS-1$
		
		StringBuffer buf = new StringBuffer();
		
		boolean escapeQuotes = false;
		
		if (PlatformUtils.trim(val).length() != val.length())
			escapeQuotes = true;
		
		if (!escapeQuotes) {
			if (val.contains(";") || val.contains("#") || val.contains("=") || val.contains(":") || val.contains("\"") || val.contains("'")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
				escapeQuotes = true;
		}
		
		if (escapeQuotes)
			buf.append('"');
		
		for (int i = 0; i < val.length(); i++) {
			char v = val.charAt(i);
			
			switch (v) {
				case '"':
					if (escapeQuotes)
						buf.append('\\');
					buf.append(v);
					break;
				case '\\':
					buf.append("\\\\"); //$NON-NLS-1$
					break;
				case '\b':
					buf.append("\\b"); //$NON-NLS-1$
					break;
				
				case '\f':
					buf.append("\\f"); //$NON-NLS-1$
					break;
					
				case '\n':
					buf.append("\\n"); //$NON-NLS-1$
					break;
						
				case '\r':
					buf.append("\\r"); //$NON-NLS-1$
					break;
				
				case '\t':
					buf.append("\\t"); //$NON-NLS-1$
					break;
					
				case 0: // null
					buf.append("\\0"); //$NON-NLS-1$
					break;					

				default:
					// Chars below space, U+0080–U+009F and U+2000–U+20FF are written as \x with 4
					// hex digits. For example, U+0085 becomes "\x0085".
					if (v >= ' ' && (v < '\u0080' || v >= '\u00A0') && (v < '\u2000' || v >= '\u2100'))
						buf.append(v);
					else {
						String hex = "000" + PlatformUtils.toHex(v, 4, false); //$NON-NLS-1$
						buf.append("\\x" + hex.substring(hex.length() - 4)); //$NON-NLS-1$
					}
					break;
			}
		}
		
		if (escapeQuotes)
			buf.append('"');		
		
		return buf.toString();
	}
	
	/**
	 * Strips one pair of matching outer quotes, single or double. An unknown escape, a malformed
	 * \x or a trailing lone backslash keeps the backslash literally.
	 */
	public static String unescape(String val) {
		StringBuffer buf = new StringBuffer();
		if (val == null)
			return buf.toString();
		
		if ((val.startsWith("\"") && val.endsWith("\"")) || (val.startsWith("'") && val.endsWith("'"))) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			val = val.substring(1, val.length() - 1);
		
		char v = 0;
		
		for (int i = 0; i < val.length(); i++) {
			v = val.charAt(i);
			
			if (v == '\\' && i < val.length() - 1) {
				char s = val.charAt(i + 1);
				
				switch (s) {
					case '"':
						buf.append(s);
						i++;
						break;
					
					case '\\':
						buf.append(s);
						i++;
						break;
					
					case 'b':
						buf.append('\b');
						i++;
						break;
					
					case 't':
						buf.append('\t');
						i++;
						break;
						
					case 'n':
						buf.append('\n');
						i++;
						break;
						
					case 'f':
						buf.append('\f');
						i++;
						break;
						
					case 'r':
						buf.append('\r');
						i++;
						break;
					
					case '0':
						buf.append('\0');
						i++;
						break;
						
					case '=':
					case ';':
					case '#':
					case ':':
					case '\'':
						buf.append(s);
						i++;
						break;
						
					case 'x':
						// This bound ensures that i+5, the last hex digit, is inside the string.
						if (i < val.length() - 5) {
							char c1 = val.charAt(i + 2), c2 = val.charAt(i + 3), 
								c3 = val.charAt(i + 4), c4 = val.charAt(i + 5);
							
							if (isHexDigit(c1) && isHexDigit(c2) && isHexDigit(c3) && isHexDigit(c4)) {
								// Four nibbles form one char. For example, "\x0041" gives 'A' and
								// i skips the 5 consumed chars.
								buf.append((char) ((hexValue(c1) << 12) + (hexValue(c2) << 8) + (hexValue(c3) << 4) + hexValue(c4)));
								i += 5;
							} else
								buf.append(v);
						} else
							buf.append(v);						
						break;						
					default:
						buf.append(v);
				}					
			} else
				buf.append(v);
		}
		
		return buf.toString();
	}
	
	private static boolean isHexDigit(char c) {
	    return c >= '0' && c <= '9' || c >= 'A' && c <= 'F' || c >= 'a' && c <= 'f'; 
	}
	
	/**
	 * Expects a checked hex digit. 'a' is shifted to 'A', then 'A'-'0'=17 minus 7 gives 10.
	 */
	private static int hexValue(char c) {
	    int result = (c - '0');
	    if (c >= 'a' && c <= 'f')
	        result -= ('a' - 'A');
	    if (result > 9)
	        result -= ('A' - '9') - 1;
	    return result;
	}
}
