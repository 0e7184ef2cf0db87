/*
 * Runs one control statement of a script against a StatementVisitor, choosing by the element's
 * keyword whether to run its children, report metadata, fill inputs or throw. On a metadata
 * request it descends only into info and script elements and pushes their attributes as rows,
 * which ScriptInfoOperation reads back; on a normal run it fills input defaults, tests conditions
 * against the visitor's values and runs children through their definition's accept.
 */
package RenvaVio;

import java.util.List;

/**
 * The statements that decide whether their children run: script (the root, or a method block
 * such as method="GET"), info, exists, notexists, check, equals; and throw.
 */
public class ScopeEntry implements ScriptStatement {
  private final ElementNode node;
  /**
   * Read once at construction; accept switches on it, and any keyword other than script, info or
   * throw falls to the condition test in holds.
   */
  private final String keyword;

  public ScopeEntry(ElementNode node) {
    this.node = node;
    this.keyword = node.getKeyword();
  }

  @Override
  public void accept(StatementVisitor visitor) throws ServiceException {
    switch (keyword) {
      case "script":
        String method = node.getAttribute("method");
        if (method != null && visitor.isInfoRequest()) {
          // A metadata request also lists the method blocks.
          pushRow(visitor, node);
        }
        // Case is ignored, so method="get" runs for a GET request; a block without a method runs
        // for every method.
        if (method == null || method.equalsIgnoreCase(visitor.getMethod())) {
          runChildren(visitor);
        }
        break;
      case "info":
        if (visitor.isInfoRequest()) {
          pushInfo(visitor);
        }
        else {
          applyInputs(visitor);
        }
        break;
      case "throw":
        // Either argument is null when its attribute is absent; the exception propagates out of
        // every enclosing statement.
        throw new ActionException(template("code", visitor), template("desc", visitor));
      default:
        if (holds(visitor)) {
          runChildren(visitor);
        }
        break;
    }
  }

  /** The info of the scope: it names no container of its own. */
  public TableInfo getInfo() {
    return new TableInfo();
  }

  private void runChildren(StatementVisitor visitor) throws ServiceException {
    for (int i = 0; i < node.getChildCount(); i++) {
      ElementNode child = node.getChild(i);
      // A metadata request runs the info statements only.
      if (!visitor.isInfoRequest() || "info".equals(child.getKeyword()) || "script".equals(child.getKeyword())) {
        child.definition.accept(visitor);
      }
    }
  }

  /** The condition of exists, notexists, check and equals on the attribute named by "attr". */
  private boolean holds(StatementVisitor visitor) throws ServiceException {
    // The list is null when the visitor has no values, so exists holds even for an empty list,
    // while check needs a first value that is not empty; equals, and any other keyword, compares
    // that first value with the templated value attribute ignoring case, and fails when either is
    // null.
    List<String> values = visitor.getValues(node.getAttribute("attr"), node.getAttribute("item"));
    String first = values == null || values.isEmpty() ? null : values.get(0);
    switch (keyword) {
      case "exists":
        return values != null;
      case "notexists":
        return values == null;
      case "check":
        return first != null && first.length() > 0;
      default:
        return first != null && first.equalsIgnoreCase(template("value", visitor));
    }
  }

  /** Gives each input its default when the caller left it out, then checks the required ones. */
  private void applyInputs(StatementVisitor visitor) throws ServiceException {
    ResultRow input = visitor.getItem("_input", true);
    for (int i = 0; i < node.getChildCount(); i++) {
      ElementNode child = node.getChild(i);
      String name = child.getAttribute("name");
      // Inputs the caller gave keep their values; for example an input named top with default 10,
      // left out by the caller, gets "10". Children are taken in order, so the first missing
      // required input without a default throws.
      if (!"input".equals(child.getKeyword()) || name == null || input.getValues(name) != null) {
        continue;
      }
      if (child.getAttribute("default") != null) {
        input.setValue(name, child.getAttribute("default"));
      }
      else if ("true".equalsIgnoreCase(child.getAttribute("required"))) {
        throw ErrorMessages.createException(name, "The attribute {0} is required by {1}.", name, node.getAttribute("title"));
      }
    }
  }

  /**
   * A metadata request: one row for info itself, then one per attr, input and output, each holding
   * its attributes and "@element" (the element's keyword).
   */
  private void pushInfo(StatementVisitor visitor) throws ActionException {
    // Starting at -1 makes the first row the info element itself; every child is then pushed
    // whatever its keyword.
    for (int i = -1; i < node.getChildCount(); i++) {
      pushRow(visitor, i < 0 ? node : node.getChild(i));
    }
  }

  private static void pushRow(StatementVisitor visitor, ElementNode element) throws ActionException {
    ResultRow row = new ResultRow();
    row.setValue("@element", element.getKeyword());
    for (AttributeNode a : element.attributes) {
      row.setValue(a.getName(), a.getValue());
    }
    visitor.push(row);
  }

  private String template(String attrName, StatementVisitor visitor) throws ActionException {
    String text = node.getAttribute(attrName);
    return text == null ? null : new TemplateText(text, node, false).evaluate(visitor);
  }
}
