/*
 * Holds what a schema lookup found: the object's name, folder, source flag and its file path or
 * content.
 */
package RenvaVio;

/**
 * A resolved schema object: its name and folder, where it was found (a SchemaResolver flag), and
 * either its file path or its content.
 */
public class ObjectInfo {
  public String name;
  public String directory;
  public int source;
  public String content;
  public String filePath;
}
