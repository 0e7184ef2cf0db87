/*
 * Builds a tree of ResultEntry nodes from a flat stream of appendItem, setValue and removeItem
 * calls, deciding per element name whether an entry is wrapped as an object. counts holds one
 * state per name (NONE, PARTIAL or COMPLETE) and is shared with each child tree made by addChild,
 * while countsSnapshot belongs to one tree and is cleared by reset. appendItem nests each entry
 * under lastItem and passes its value up the parent chain, setValue adds attributes up the same
 * chain, and removeItem closes lastItem and steps back to its parent. reset keeps counts between
 * passes; clearAll drops them too.
 */
package RenvaVio;

import java.util.Hashtable;
import java.util.Vector;

public class ResultTree {
	public static final int STATE_NONE = 0;
	public static final int STATE_PARTIAL = 1;
	public static final int STATE_COMPLETE = 2;
	
	private String name = "";
	private ResultTree parent = null;
	/**
	 * Stays null until the first addChild; hasChildren tests exactly that.
	 */
	private Vector<ResultTree> children = null;
	
	// Shared with the child trees
	private Hashtable<String, Integer> counts = new Hashtable<String, Integer>();
	
	/**
	 * Highest state this tree has seen per name during the current pass.
	 */
	private Hashtable<String, Integer> countsSnapshot = new Hashtable<String, Integer>();
	
	private Vector<ResultEntry> items = null;
	/**
	 * Receives attributes set before any item has been appended.
	 */
	private ResultEntry seedItem = null;
	/**
	 * Current insertion point; null means the next append starts a new top-level item.
	 */
	private ResultEntry lastItem = null;
	
	private boolean enabled = true;
	
	/**
	 * The argument is stored as enabled and passed to every beginObject call.
	 */
	public ResultTree(boolean disabled) {
		this(disabled, null);
	}
	
	private ResultTree(boolean disabled, Hashtable<String, Integer> countsHash) {
		this.enabled = disabled;
		
		if (countsHash != null)
			this.counts = countsHash;
	}
	
	public void setEnabled(boolean value) {
		this.enabled = value;
	}
	
	public ResultTree getParent() {
		return this.parent;
	}
	
	public void setParent(ResultTree parent) {
		this.parent = parent;
	}
	
	public boolean hasChildren() {
		return children != null;
	}
	
	public ResultTree addChild(String entryKey, String entryValue) {
		// Children share this tree's counts table and enabled flag.
		ResultTree entry = new ResultTree(this.enabled, counts);
		entry.setName(entryKey);
		entry.setParent(this);
		
		entry.seedItem = new ResultEntry(entryKey, entryValue);
		
		if (children == null) {
			children = new Vector<ResultTree>();
		}
		
		children.add(entry);
		
		return entry;
	}
	
	public Vector<ResultTree> getChildren() {
		return children;
	}

	public String getName() {
		return name;
	}
	
	public void setName(String value) {
		name = value;
	}
	
	public Hashtable<String, Integer> getCounts() {
		return counts;
	}
	
	/**
	 * Returns -1 for a name never appended in any tree sharing counts.
	 */
	public int getCount(String key) {
		int value = -1;
		
		if (counts.containsKey(key)) {
			value = counts.get(key);
		}
		
		return value;
	}
	
	public int itemCount() {
		return items == null ? 0 : items.size();
	}
	
	public ResultEntry getSeedItem() {
		return seedItem;
	}
	
	public Vector<ResultEntry> getItems() {
		return items;
	}
	
	public ResultEntry getItem(int index) throws ActionException {
		return items.get(index);
	}

	/**
	 * A name seen for the first time in this pass, or with a higher state, is recorded in the
	 * snapshot. A name repeating at snapshot NONE becomes COMPLETE only if findItem finds and
	 * converts an earlier entry of that name. Otherwise it becomes COMPLETE when lastItem is null
	 * or contains it. A new COMPLETE entry starts as an object holding its value.
	 */
	public void appendItem(String name, String value) throws ActionException {
		Integer stateObject; 
		
		if (counts.containsKey(name)) {
			stateObject = counts.get(name);
		} else {
			stateObject = STATE_NONE;
			counts.put(name, STATE_NONE);
		}
		
		int state = stateObject.intValue();
		
		int lastIndex = -1;
		
		if (!countsSnapshot.containsKey(name) || state > countsSnapshot.get(name)) {
			countsSnapshot.put(name, state);
		} else if (countsSnapshot.get(name) == ResultTree.STATE_NONE) {
			if (findItem(items, name)) {
				ResultTree parentTree = getParent();
				
				if (parentTree != null)
					findItem(parentTree.getItems(), name);
				
				state = ResultTree.STATE_COMPLETE;
				counts.put(name, ResultTree.STATE_COMPLETE);
				countsSnapshot.put(name, ResultTree.STATE_COMPLETE);
			}
		} else if (lastItem == null || lastItem.contains(name)) {
			state = ResultTree.STATE_COMPLETE;
			
			counts.put(name, ResultTree.STATE_COMPLETE);
			countsSnapshot.put(name, ResultTree.STATE_COMPLETE);
		}

		// The previous entry's name, if still NONE, becomes PARTIAL once another element follows
		// it.
		if (lastItem != null && countsSnapshot.containsKey(lastItem.getName()) && countsSnapshot.get(lastItem.getName()) == STATE_NONE) {
			// Evaluate the last item.  This will catch the scenario of just one hobbies record for example
			counts.put(lastItem.getName(), STATE_PARTIAL);
			countsSnapshot.put(lastItem.getName(), STATE_PARTIAL);
		}

		ResultEntry resultEntry = new ResultEntry(name, value);
		
		if (state == STATE_COMPLETE) {
			resultEntry.beginObject(name, enabled);
			resultEntry.append(value);
		}
		
		// Only the first append after a reset or a full step back lands in items; later ones nest.
		if (lastItem == null) {
			if (items == null)
				items = new Vector<ResultEntry>();
			
			items.add(resultEntry);
			lastItem = resultEntry;
			return;
		}
		
		lastItem.addChild(resultEntry);
		resultEntry.setParent(lastItem);
		
		// Any values that dont have objects, become an object.
		if (!lastItem.isObject()) {
			lastItem.beginObject(lastItem.getName(), enabled);
			lastItem.append(lastItem.getValue());

			if (lastItem.hasAttributes()) {
				// Attributes are saved and re-added in the same order after the entry becomes an
				// object.
				String[] holdingNames = lastItem.getAttributeNames().toArray(new String[0]).clone();
				String[] holdingValues = lastItem.getAttributeValues().toArray(new String[0]).clone();
				
				lastItem.clearAttributes();
				
				// Copy the original values to the new item
				for(int i=0; i < holdingNames.length; i++) {
					lastItem.addAttribute(holdingNames[i], holdingValues[i]);
				}
			}
		}

		// Pass the value up to the parent objects.
		lastItem.append(value);
		
		// Each ancestor receives the value too, so every enclosing object accumulates its
		// descendants' content.
		for(ResultEntry rc = lastItem.getParent(); rc != null ; rc = rc.getParent() ) {
			rc.append(value);
		}
		
		// The new entry becomes the insertion point, so consecutive appends nest deeper until
		// removeItem.
		lastItem = resultEntry;
	}
	
	public void setValue(String name, String value) throws ActionException {		
		if (lastItem == null) {
			if (seedItem != null)
				seedItem.addAttribute(name, value);
			return;
		}
		
		lastItem.addAttribute(name, value);
		
		// Attributes are copied to every ancestor as well as to lastItem.
		for(ResultEntry rc = lastItem.getParent(); rc != null ; rc = rc.getParent() ) {
			rc.addAttribute(name, value);
		}
	}
	
	// Closes the last item with the given value and steps back to its parent
	public void removeItem(String name, String value) throws ActionException {
		if (lastItem == null) return;
				
		// Ancestors are closed with the same value and their context is cleared; stepping above a
		// top-level entry sets lastItem to null.
		lastItem.close(value);
					
		for(ResultEntry rc = lastItem.getParent(); rc != null ; rc = rc.getParent() ) {
			rc.close(value);
			rc.clearContext();
		}
		
		lastItem = lastItem.getParent();
	}
	
	public void reset() throws ActionException {
		parent = null;
		countsSnapshot.clear();
		lastItem = null;
		
		if (children != null) {
			for(ResultTree child : children) {
				child.reset();
			}
			
			children.clear();
			children = null;
		}
		
		if (items != null) {
			for(ResultEntry child : items) {
				child.dispose();
			}
			
			items.clear();
			items = null;
		}
	}
	
	public void clearAll() throws ActionException {
		reset();
		counts.clear();
	}
	
	/**
	 * Searches from the newest entry back. An exact name match is turned into an object that keeps
	 * its content and attributes, and true is returned. A prefix match descends into that entry's
	 * children and returns their result, without checking older entries.
	 */
	private boolean findItem(Vector<ResultEntry> list, String name) throws ActionException {
		if (list == null) return false;
		
		for (int j = list.size()-1; j >= 0; j--) {
			ResultEntry tempItem = list.get(j); 
			
			if (tempItem.getName().equals(name)) {
				String initialValue = tempItem.getContent();

				// clear the value
				tempItem.beginObject(name, enabled);
				tempItem.append(tempItem.getValue());
				tempItem.close(initialValue);
				
				if (tempItem.hasAttributes()) {
					String[] holdingNames = tempItem.getAttributeNames().toArray(new String[0]).clone();
					String[] holdingValues = tempItem.getAttributeValues().toArray(new String[0]).clone();
					
					tempItem.clearAttributes();
					
					// Copy the original values to the new item
					for(int i=0; i < holdingNames.length; i++) {
						tempItem.addAttribute(holdingNames[i], holdingValues[i]);
					}
				}

				
				tempItem.clearContext();
				
				return true;
			} else if (name.startsWith(tempItem.getName())) {
				return findItem(tempItem.getChildren(), name);
			}
		}
		
		return false;
	}
}
