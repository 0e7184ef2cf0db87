/*
 * Splits a script value into literal text and bracketed references once, at construction, unless
 * the value is literal; evaluate then rebuilds the value by joining the literal parts with each
 * reference's value. A reference's value comes from the visitor and then passes through its
 * formatters from left to right. The def formatter alone runs on a missing value, and a value
 * still missing at the end raises ActionException.
 */
package RenvaVio;

import java.util.ArrayList;
import java.util.List;

/**
 * A script value with references in brackets: "[name]", "[_input.name]", "[item.name#2]", and
 * formatter chains such as "[name | def('x') | todate]". "\[" and "\]" stand for the brackets.
 */
public class TemplateText {
  private static final class Reference {
    String ref;
    /**
     * formatters and arguments are parallel lists: entry i of arguments holds the parameters of
     * formatter i, which may be none.
     */
    final List<String> formatters = new ArrayList<String>();
    final List<String[]> arguments = new ArrayList<String[]>();
  }

  private final String text;
  private final ElementNode node;
  private final boolean literal;
  /** Literal texts (String) and references (Reference), in order. */
  private final List<Object> parts = new ArrayList<Object>();

  public TemplateText(String text, ElementNode node, boolean literal) {
    this.text = text;
    this.node = node;
    this.literal = literal;
    if (!literal) {
      parse();
    }
  }

  /**
   * A literal text has no parts, so it never reports dynamic content.
   */
  public boolean hasDynamicContent() {
    for (Object part : parts) {
      if (part instanceof Reference) {
        return true;
      }
    }
    return false;
  }

  public String evaluate(StatementVisitor visitor) throws ActionException {
    if (literal) {
      return text;
    }
    StringBuilder sb = new StringBuilder();
    for (Object part : parts) {
      sb.append(part instanceof String ? (String)part : evaluate((Reference)part, visitor));
    }
    return sb.toString();
  }

  private String evaluate(Reference r, StatementVisitor visitor) throws ActionException {
    // An empty reference such as [| def('x')], or a missing visitor, starts from null, which only
    // def can replace.
    String value = r.ref.isEmpty() || visitor == null ? null : visitor.getValue(r.ref);
    for (int i = 0; i < r.formatters.size(); i++) {
      String name = r.formatters.get(i);
      // def is the one formatter that accepts a missing value.
      if (value == null && !name.equalsIgnoreCase("def")) {
        // Once the value is missing, later formatters are skipped, so [name | todate | def('x')]
        // with no name still fails instead of reaching def.
        break;
      }
      // A formatter is created only when its step is reached, so an unknown name fails only when
      // that step runs.
      AttributeFormatter formatter = FormatterLoader.create(name);
      if (formatter == null) {
        throw new ActionException(name, "Unknown formatter " + name + location() + ".");
      }
      value = formatter.format(value, r.arguments.get(i));
    }
    if (value == null) {
      throw new ActionException(r.ref, ErrorMessages.format("Trying to access the value of an attribute that does not exist.")
          + " [" + r.ref + "]" + location());
    }
    return value;
  }

  private String location() {
    return node == null ? "" : " at line " + node.location;
  }

  private void parse() {
    StringBuilder lit = new StringBuilder();
    int i = 0;
    while (i < text.length()) {
      char c = text.charAt(i);
      // A backslash escapes only a bracket; before any other character it is kept as text.
      if (c == '\\' && i + 1 < text.length() && (text.charAt(i + 1) == '[' || text.charAt(i + 1) == ']')) {
        lit.append(text.charAt(i + 1));
        i += 2;
        continue;
      }
      // A [ with no matching ] outside quotes and parentheses stays literal text, and so does a
      // lone ].
      int end = c == '[' ? find(text, i + 1, ']') : -1;
      if (end < 0) {
        lit.append(c);
        i++;
        continue;
      }
      // Pending literal text is flushed first, so parts keeps its order around the reference.
      if (lit.length() > 0) {
        parts.add(lit.toString());
        lit.setLength(0);
      }
      // For [name | def('x') | todate] the reference gets ref name, formatter def with argument x,
      // and todate with no arguments.
      parts.add(reference(text.substring(i + 1, end)));
      i = end + 1;
    }
    if (lit.length() > 0) {
      parts.add(lit.toString());
    }
  }

  private static Reference reference(String expr) {
    Reference r = new Reference();
    List<String> steps = split(expr, '|');
    r.ref = steps.get(0).trim();
    for (int i = 1; i < steps.size(); i++) {
      String step = steps.get(i).trim();
      int open = step.indexOf('(');
      int close = step.lastIndexOf(')');
      r.formatters.add(open < 0 ? step : step.substring(0, open).trim());
      List<String> args = new ArrayList<String>();
      // Empty parentheses and a step without parentheses both give an empty argument array, so
      // arguments stays aligned with formatters.
      if (open >= 0 && close > open && !step.substring(open + 1, close).trim().isEmpty()) {
        for (String arg : split(step.substring(open + 1, close), ',')) {
          arg = arg.trim();
          // Matching single or double quotes around an argument are removed, and an unquoted
          // argument is only trimmed; def('a, b') keeps its comma, while def(a, b) gets two
          // arguments.
          boolean quoted = arg.length() > 1 && (arg.charAt(0) == '\'' || arg.charAt(0) == '"')
              && arg.charAt(arg.length() - 1) == arg.charAt(0);
          args.add(quoted ? arg.substring(1, arg.length() - 1) : arg);
        }
      }
      r.arguments.add(args.toArray(new String[0]));
    }
    return r;
  }

  /** Splits on a separator that stands outside quotes and parentheses. */
  private static List<String> split(String s, char separator) {
    List<String> pieces = new ArrayList<String>();
    int start = 0;
    while (true) {
      int end = find(s, start, separator);
      if (end < 0) {
        // The piece after the last separator is always added, so a string with no separator gives
        // one piece and a trailing separator gives an empty last piece.
        pieces.add(s.substring(start));
        return pieces;
      }
      pieces.add(s.substring(start, end));
      start = end + 1;
    }
  }

  /** The index of the first target character at or after from that stands outside quotes and parentheses, or -1. */
  private static int find(String s, int from, char target) {
    char quote = 0;
    int depth = 0;
    for (int i = from; i < s.length(); i++) {
      char c = s.charAt(i);
      // Inside quotes every character is skipped until the same quote closes them, so a ] or |
      // inside 'a]b' does not end the search.
      if (quote != 0) {
        quote = c == quote ? 0 : quote;
      }
      else if (c == target && depth == 0) {
        return i;
      }
      else if (c == '\'' || c == '"') {
        quote = c;
      }
      else if (c == '(') {
        depth++;
      }
      else if (c == ')') {
        depth--;
      }
    }
    return -1;
  }
}
