/*
 * A node of a ResultTree whose content goes through a short life cycle. A plain entry's content is
 * its value from the start. beginObject turns the entry into an object with no content, and append
 * gathers text only while the entry is an object that gathers. Until close, getContent reads the
 * gathered buffer; after close it returns the fixed text, whatever is appended later. Parent and
 * child links are set separately, and dispose tears the subtree down.
 */
package RenvaVio;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * A node of a ResultTree: a name with its value, its attributes (in the order they were added) and
 * its child entries. An entry that has children is an object; an object's content is the text
 * appended to it since it began (when it gathers text), until it is closed with its final content.
 */
public class ResultEntry {
	private String name;
	private final String value;
	private ResultEntry parent;
	/**
	 * Null until the first addChild, and getChildren passes that null on unchanged.
	 */
	private Vector<ResultEntry> children;
	private boolean object;
	private boolean gathering;
	private final StringBuilder context = new StringBuilder();
	private String content;
	private final List<String> attributeNames = new ArrayList<String>();
	private final List<String> attributeValues = new ArrayList<String>();

	/** A plain entry, whose content is its value. */
	public ResultEntry(String name, String value) {
		this.name = name;
		this.value = value;
		// Setting content here lets getContent return the value without a close.
		this.content = value;
	}

	/** Makes the entry an object of that name with an empty content; gathering, it keeps the text appended to it. */
	public void beginObject(String name, boolean gathering) {
		this.name = name;
		this.object = true;
		this.gathering = gathering;
		this.context.setLength(0);
		// A null content makes getContent read the buffer until close.
		this.content = null;
	}

	/** Adds text to the content of an object that gathers it. */
	public void append(String text) {
		if (object && gathering && text != null) {
			context.append(text);
		}
	}

	/** Ends the entry with its final content: the text given, else the text gathered so far. */
	public void close(String text) {
		// close(null) freezes the gathered text; later appends still fill the buffer but no longer
		// show.
		content = text != null ? text : getContent();
	}

	/** Forgets the text gathered so far; a content the entry was closed with stays. */
	public void clearContext() {
		// Before close this empties what getContent returns; after close it changes nothing
		// visible.
		context.setLength(0);
	}

	/** Releases the entry's children (and theirs), parent and attributes. */
	public void dispose() {
		if (children != null) {
			for (ResultEntry child : children) {
				child.dispose();
			}
			children = null;
		}
		parent = null;
		clearAttributes();
	}

	public void addChild(ResultEntry child) {
		if (children == null) {
			children = new Vector<ResultEntry>();
		}
		// Does not set the child's parent, so callers pair it with setParent.
		children.add(child);
	}

	/** The child entries, or null when there are none. */
	public Vector<ResultEntry> getChildren() {
		return children;
	}

	public ResultEntry getParent() {
		return parent;
	}

	public void setParent(ResultEntry parent) {
		this.parent = parent;
	}

	public boolean isObject() {
		return object;
	}

	/** Whether a child entry has that name. */
	public boolean contains(String name) {
		if (children != null) {
			for (ResultEntry child : children) {
				if (child.getName().equals(name)) {
					return true;
				}
			}
		}
		return false;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	/** The final content once closed, else the text gathered so far (a plain entry's value). */
	public String getContent() {
		return content != null ? content : context.toString();
	}

	public boolean hasAttributes() {
		return !attributeNames.isEmpty();
	}

	public List<String> getAttributeNames() {
		return attributeNames;
	}

	public List<String> getAttributeValues() {
		return attributeValues;
	}

	public void clearAttributes() {
		attributeNames.clear();
		attributeValues.clear();
	}

	public void addAttribute(String name, String value) {
		attributeNames.add(name);
		attributeValues.add(value);
	}
}
