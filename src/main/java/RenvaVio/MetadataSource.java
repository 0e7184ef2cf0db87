/*
 * Interface exposing a property table, a list of names, text and per-column values, each
 * optionally escaped, plus reset.
 */
package RenvaVio;

import java.util.Hashtable;
import java.util.List;

public interface MetadataSource {
	public Hashtable<String,String> getProperties() throws Exception;
	public List<String> getNames() throws Exception;
	public String getText(boolean escaped) throws Exception;
	public String getValue(String columnName, boolean escaped) throws Exception;
	public void reset();
}
