/*
 * Holds one script input's attributes unparsed, so required and mode stay text.
 */
package RenvaVio;

/**
 * An input of a script, with its rsb:info attributes as text.
 */
public class ParamInfo {
  public String name;
  public String description;
  public String required;
  public String mode;
  public String defaultValue;
}
