/*
 * Reads the table scripts' metadata through ResourceManager; for each key attribute it sets a
 * fixed group of outputs and pushes one item, reporting every key as a unique primary key in
 * ascending order.
 */
package RenvaVio;

import java.util.Collections;
import java.util.List;

/**
 * coreListIndexes (sys_indexes): one item per key column of a table (input TableName), or of every
 * table; the key columns are the attr elements with key="true" in the table script's rsb:info.
 */
public class ListIndexesOperation implements InsightAction {
  @Override
  public void execute(ActionContext context) throws ActionException {
    ResourceManager manager = ResourceManager.of(((InsightClient)context).getVisitor());
    String table = context.getInput("TableName");
    // A given table name becomes a script name by adding .rsd; when no name is given, every table
    // name from the manager is used.
    List<String> names = PlatformUtils.isEmpty(table) ? manager.getTableNames() : Collections.singletonList(table + ".rsd");
    String source = FacebookDriverInfo.getProductInfo("Datasource");
    for (String name : names) {
      List<ResultRow> info = manager.getMetadata(name);
      // A name with no metadata is skipped rather than treated as an error.
      if (info == null) {
        continue;
      }
      for (ResultRow column : info) {
        if ("attr".equals(column.getValue("@element")) && "true".equalsIgnoreCase(column.getValue("key"))) {
          context.setOutput("IndexName", "PrimaryKey");
          context.setOutput("ColumnName", column.getValue("name"));
          // The catalog and schema both report the product's Datasource value.
          context.setOutput("CatalogName", source);
          context.setOutput("SchemaName", source);
          context.setOutput("TableName", ResourceManager.getTitle(info, name));
          context.setOutput("IsUnique", "true");
          context.setOutput("IsPrimary", "true");
          // A column without xs:type is reported as string.
          context.setOutput("Type", column.getValue("xs:type") != null ? column.getValue("xs:type") : "string");
          context.setOutput("SortOrder", "A");
          context.pushItem(name, null);
        }
      }
    }
  }
}
