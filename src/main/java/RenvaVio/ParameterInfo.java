/*
 * Holds one declared input or output, with its attributes fixed at construction; unlike ParamInfo,
 * required is already a boolean and the default may be null.
 */
package RenvaVio;

/**
 * An input or output of an operation or formatter, as its rsb:info declares it.
 */
public class ParameterInfo {
  public final String name;
  public final String description;
  public final boolean required;
  /** The value an input takes when the caller leaves it out; null when it has none. */
  public final String defaultValue;

  public ParameterInfo(String name, String description, boolean required, String defaultValue) {
    this.name = name;
    this.description = description;
    this.required = required;
    this.defaultValue = defaultValue;
  }
}
