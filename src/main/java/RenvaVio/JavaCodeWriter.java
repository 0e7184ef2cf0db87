/*
 * Builds Java source in the inherited text buffer; every method appends and returns this, so calls
 * chain, and newVariable hands out numbered names from a counter.
 */
package RenvaVio;

/**
 * Writes Java code that runs a script's statements: each call appends to the current line, and
 * endLine or endStatement (";") ends it.
 */
public class JavaCodeWriter extends OutputWriter {
  /**
   * The counter behind newVariable starts at 0 and is incremented before use, so the first name
   * for prefix v is v1.
   */
  private int variables;

  public JavaCodeWriter append(String code) {
    text.append(code);
    return this;
  }

  public JavaCodeWriter write(String code) {
    return append(code);
  }

  /** A text as a Java string literal. */
  public JavaCodeWriter appendLiteral(String value) {
    text.append('"');
    for (char c : value.toCharArray()) {
      if (c == '"' || c == '\\') {
        text.append('\\').append(c);
      }
      else if (c < ' ') {
        // Control characters become three-digit octal escapes; for example, a tab (9) is written
        // as \011.
        text.append(String.format("\\%03o", (int)c));
      }
      else if (c > '~') {
        text.append(String.format("\\u%04x", (int)c));
      }
      else {
        text.append(c);
      }
    }
    text.append('"');
    return this;
  }

  /** A comment that marks the code of a script element with its line. */
  public JavaCodeWriter writeNode(ElementNode node) {
    return comment(node.name + " (line " + node.location + ")");
  }

  public JavaCodeWriter comment(String comment) {
    // A // follows every newline inside the comment, so each of its lines stays commented.
    return append("// " + comment.replace("\n", "\n// "));
  }

  /** "new cls(args)": a text is written as a literal, a VariableRef as its name, any other value as itself. */
  public JavaCodeWriter writeNew(String cls, Object... args) {
    append("new " + cls + "(");
    for (int i = 0; i < args.length; i++) {
      append(i > 0 ? ", " : "");
      if (args[i] instanceof String) {
        appendLiteral((String)args[i]);
      }
      else {
        // A VariableRef goes in as bare code; other non-text values use String.valueOf, so a null
        // argument prints as null.
        append(args[i] instanceof VariableRef ? ((VariableRef)args[i]).name : String.valueOf(args[i]));
      }
    }
    return append(")");
  }

  /** The visitor the generated code runs against. */
  public JavaCodeWriter writeVisitor() {
    return append("visitor");
  }

  /** A new variable name that starts with the prefix. */
  public String newVariable(String prefix) {
    return prefix + (++variables);
  }

  public JavaCodeWriter endLine() {
    return append("\n");
  }

  public JavaCodeWriter endStatement() {
    return append(";\n");
  }

  public JavaCodeWriter finish() {
    return endLine();
  }
}
