/*
 * Names a variable of generated code; name is public and is set directly.
 */
package RenvaVio;

/**
 * A variable of generated code, passed where a value would be written as a literal.
 */
public class VariableRef {
  public String name;
}
