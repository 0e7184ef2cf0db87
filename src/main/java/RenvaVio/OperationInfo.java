/*
 * Holds what an operation's or formatter's rsb:info says: its title, description, ns prefixes,
 * inputs and outputs, plus the name and module of a registered operation. parse reads the info
 * text with ObjectReader; applyDefaults fills the defaults of the inputs into a caller's row.
 */
package RenvaVio;

import java.util.Vector;

/**
 * The rsb:info of an operation or formatter: its usage (title), description, groups (the ns
 * prefixes), inputs and outputs; for a registered operation also its name and module.
 */
public class OperationInfo {
  /** The title: how the formatter or operation is written in a script; "" when not given. */
  public String usage = "";
  private final String className;
  private String name;
  private String moduleName;
  private String description = "";
  private final Vector<String> groups = new Vector<String>();
  private final Vector<ParameterInfo> inputs = new Vector<ParameterInfo>();
  private final Vector<ParameterInfo> outputs = new Vector<ParameterInfo>();

  public OperationInfo(Object owner, String className) {
    this.className = className;
  }

  /** An operation registered under a name, whose class is in a module. */
  OperationInfo(String name, String className, String moduleName) {
    this(null, className);
    this.name = name;
    this.moduleName = moduleName;
  }

  /** Reads the rsb:info text, which is read as leniently as a script. */
  public void parse(String xml) throws ActionException {
    // The root must have a known statement keyword, or load throws; an info root binds without
    // binding its children.
    ObjectReader reader = new ObjectReader(className);
    reader.load(null, className, xml, null, null);
    ElementNode info = reader.root;
    usage = PlatformUtils.nullToEmpty(info.getAttribute("title"));
    description = PlatformUtils.nullToEmpty(info.getAttribute("desc"));
    for (int i = 0; i < info.getChildCount(); i++) {
      ElementNode child = info.getChild(i);
      // Children with no keyword become "" and are skipped.
      String keyword = PlatformUtils.nullToEmpty(child.getKeyword());
      if (keyword.equals("ns")) {
        groups.add(child.getAttribute("prefix"));
      }
      else if (keyword.equals("input") || keyword.equals("output")) {
        // Only "true", in any case, makes a parameter required.
        ParameterInfo p = new ParameterInfo(child.getAttribute("name"), child.getAttribute("desc"),
            "true".equalsIgnoreCase(child.getAttribute("required")), child.getAttribute("default"));
        (keyword.equals("input") ? inputs : outputs).add(p);
      }
    }
  }

  /** Gives each input the caller left out its default, where it has one. */
  void applyDefaults(ResultRow input) {
    for (ParameterInfo p : inputs) {
      // Only inputs that are absent get their default; an input given even as an empty value keeps
      // it.
      if (p.defaultValue != null && p.name != null && input.getValues(p.name) == null) {
        input.setValue(p.name, p.defaultValue);
      }
    }
  }

  public String getDescription() {
    return description;
  }

  public Vector<String> getGroups() {
    return groups;
  }

  public Vector<ParameterInfo> getInputs() {
    return inputs;
  }

  public Vector<ParameterInfo> getOutputs() {
    return outputs;
  }

  public String getName() {
    return name;
  }

  public String getClassName() {
    return className;
  }

  public String getModuleName() {
    return moduleName;
  }
}
