/*
 * Action that loads formatter classes, either everything the loader finds or the classes in one
 * named assembly file, and pushes one item per distinct class in each requested category. For each
 * class it instantiates the formatter, parses the XML from its getInfo, and writes the name,
 * alias, description, usage, first group, type, inputs, outputs, library and module before pushing
 * the item. The type input chooses attribute, item, feed or all three.
 */
package RenvaVio;

import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

public class FormatterLister implements InsightAction {
  /**
   * Set from the type input on each execute. The checks below compare it exactly, so a null type
   * throws and any other unmatched value lists nothing.
   */
  private String formatterType;

  public FormatterLister() {
  }

  @Override
  public String getSpec() {
    return "<rsb:info desc='Lists the formatters, and their usage information if available.'>" +
        "<ns prefix='rsb' name='http://www.vendor.example/ns?RsbOps/v2/'/>" +
        "<input name=assembly desc='The name of the assembly to probe for formatters.'/>" +
        "<input name=mask desc='The pattern to use to list formatters.' default='*'/>" +
        "<input name=type desc='The type of formatters to list.' values='attribute, item, feed, all' default='all'/>" +
        "<output name=rsb:name desc='The name of the formatter.'/>" +
        "<output name=rsb:shortname desc='An alias for the formatter if available.'/>" +
        "<output name=rsb:type desc='The type of the formatter.'/>" +
        "<output name=rsb:description desc='Brief description of what the formatter does.'/>" +
        "<output name=rsb:output desc='The output of the formatter.'/>" +
        "<output name=rsb:module desc='The module name of the formatter.'/>" +
        "<output name=rsb:library desc='The library that contains the formatter.'/>" +
        "<output name=rsb:input_name# desc='The name of the input parameter.'/>" +
        "<output name=rsb:input_desc# desc='A short description of the input parameter.'/>" +
        "<output name=rsb:input_required# desc='Whether the input parameter is required or not.'/>" +
        "</rsb:info>";
  }

  @Override
  public void execute(ActionContext ac) throws ActionException {
    InsightClient ic = (InsightClient)ac;

    StatementVisitor m = ic.getVisitor();

    String mask = ac.getInput("mask");
    String name = ac.getInput("assembly");
    formatterType = ac.getInput("type");

    FormatterLoader loader = new FormatterLoader();

    // A missing or empty assembly name loads every formatter the loader finds. Otherwise the name
    // is resolved to a file path and only that file is loaded.
    if (name == null || name.length() == 0) {
      loader.loadAll(m, true);
    } else {
      String path = FormatterLoader.resolvePath(m, name);
      loader.load(new File(path));
    }

    //Get a list of formatters
    if (formatterType.equals("all") || formatterType.equals("attribute")) {
      listFormatters(ac, loader.getAttributeFormatters());
    }
    if (formatterType.equals("all") || formatterType.equals("item")) {
      listFormatters(ac, loader.getItemFormatters());
    }
    if (formatterType.equals("all") || formatterType.equals("feed")) {
      listFormatters(ac, loader.getFeedFormatters());
    }
  }

  private void listFormatters(ActionContext ac, FormatterEntry[] formatters) throws ActionException {
    // Records class names already output in this call, so a class appearing more than once in the
    // array yields one item, from its first entry. The table is rebuilt for each list, so one
    // class can still appear once per category.
    Hashtable classes = new Hashtable();

    for (int i = 0; i < formatters.length; i++) {
      String className = formatters[i].getClassName();
      if (!classes.containsKey(className)) {
        classes.put(className, "");
        String xml = loadFormatterInfo(formatters[i]);
        //Parse XML
        OperationInfo operation = new OperationInfo(null, formatters[i].getClassName());
        operation.parse(xml);

        ac.setOutput("rsb:name", className);
        ac.setOutput("rsb:shortname", formatters[i].getShortName());
        ac.setOutput("rsb:description", operation.getDescription());
        ac.setOutput("rsb:usage", operation.usage);
        //Output the first group
        if (operation.getGroups().size() > 0)
          ac.setOutput("rsb:group", operation.getGroups().elementAt(0));
        ac.setOutput("rsb:type", formatters[i].getTypeName());

        //Output inputs
        Vector inputs = operation.getInputs();
        // Each input parameter is written as an indexed output at its position; for example, the
        // first input sets rsb:input_name at index 0.
        for (int j = 0; j < inputs.size(); j++) {
          ParameterInfo input = (ParameterInfo)inputs.elementAt(j);
          ac.setIndexedOutput("rsb:input_name", input.name, j);
          ac.setIndexedOutput("rsb:input_desc", input.description, j);
          ac.setIndexedOutput("rsb:input_required", "" + input.required, j);
        }

        //Output outputs
        Vector outputs = operation.getOutputs();
        // Every output parameter sets the same rsb:output name, one call per output.
        for (int j = 0; j < outputs.size(); j++) {
          ParameterInfo output = (ParameterInfo)outputs.elementAt(j);
          ac.setOutput("rsb:output", output.description);
        }

        ac.setOutput("rsb:library", formatters[i].getLibrary());
        ac.setOutput("rsb:module", formatters[i].getModule());

        // With an empty usage, the item is pushed as 'Formatter ' plus the class name; otherwise
        // the usage text is used.
        if (operation.usage.length() <= 0)
          ac.pushItem("Formatter " + className, (String)null);
        else
          ac.pushItem(operation.usage, (String)null);
      }
    }
  }

  /**
   * Loads the class by name, creates an instance, and casts it by kind before returning its
   * getInfo XML: kind 4 is an action, 2 an attribute and 3 an item formatter. Any failure while
   * loading, creating, casting or reading the info becomes 'Could not load operation'. Any other
   * kind falls through to 'Invalid formatter type'.
   */
  private String loadFormatterInfo(FormatterEntry formatter) throws ActionException {
    try {
      Class formatterClass = Class.forName(formatter.getClassName());
      Object iFormatter = ObjectFactory.create(formatterClass);

      switch (formatter.getKind()) {
        case 4:
          ActionFormatter actionFormatter = (ActionFormatter)iFormatter;
          return actionFormatter.getInfo();
        case 2:
          AttributeFormatter attributeFormatter = (AttributeFormatter)iFormatter;
          return attributeFormatter.getInfo();
        case 3:
          ItemFormatter itemFormatter = (ItemFormatter)iFormatter;
          return itemFormatter.getInfo();
      }
    } catch (Throwable ex) {
      throw new ActionException("rsb:getinfo", "Could not load operation " + formatter.getClassName());
    }
    throw new ActionException("rsb:getinfo", "Invalid formatter type");
  }
}
