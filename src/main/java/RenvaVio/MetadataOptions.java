/*
 * Four flags, all false by default, that a caller sets before asking for a table's columns.
 */
package RenvaVio;

/**
 * What a request for the columns of a table asks them to carry: keys, indexes, attributes and
 * extended attributes.
 */
class MetadataOptions {
  public boolean includeKeys;
  public boolean includeIndexes;
  public boolean includeAttributes;
  public boolean includeExtended;
}
