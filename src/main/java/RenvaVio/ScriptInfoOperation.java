/*
 * Fills the caller's TableInfo from the metadata rows the script pushes on an info request, taking
 * each row by its "@element" keyword and ignoring rows of any other kind. The script named by the
 * input "name" is looked up with find before getMetadata reads its rows.
 */
package RenvaVio;

/**
 * rsbGetInfo: reads the rsb:info of the script that the input "name" names (such as
 * "Customers.rsd") into the TableInfo of the call: the info's title (else the file name) and
 * description, each attr as a column, each input as a parameter, and the methods of its method
 * blocks ("GET,MERGE,POST,DELETE"; null when it has none, its body runs for all).
 */
public class ScriptInfoOperation implements InsightAction {
  @Override
  public void execute(ActionContext context) throws ActionException {
    InsightClient client = (InsightClient)context;
    String name = context.getInput("name");
    ResourceManager scripts = ResourceManager.of(client.getVisitor());
    scripts.find(name);
    TableInfo info = client.getInfo();
    for (ResultRow row : scripts.getMetadata(name)) {
      String element = row.getValue("@element");
      if ("info".equals(element)) {
        // Without a title, the name drops as many trailing characters as extensionOf returns for
        // it.
        info.name = PlatformUtils.orDefault(row.getValue("title"), name.substring(0, name.length() - PlatformUtils.extensionOf(name).length()));
        info.description = row.getValue("description");
      } else if ("attr".equals(element)) {
        TableInfo.Column column = new TableInfo.Column();
        column.name = row.getValue("name");
        column.description = row.getValue("desc");
        column.dataType = row.getValue("xs:type");
        column.size = row.getValue("columnsize");
        column.isKey = row.getValue("key");
        column.relationships = row.getValue("references");
        // Nullability is derived by ColumnInfo from the same row and stored as "true" or "false".
        column.nullable = String.valueOf(new ColumnInfo(null, row).isNullable());
        info.columns.add(column);
      } else if ("script".equals(element)) {
        // Methods are appended in row order and upper-cased, so blocks for GET and then post give
        // "GET,POST".
        info.methods = (info.methods == null ? "" : info.methods + ",") + row.getValue("method").toUpperCase();
      } else if ("input".equals(element)) {
        ParamInfo param = new ParamInfo();
        param.name = row.getValue("name");
        param.description = row.getValue("desc");
        param.required = row.getValue("required");
        param.defaultValue = row.getValue("default");
        info.params.add(param);
      }
    }
  }
}
