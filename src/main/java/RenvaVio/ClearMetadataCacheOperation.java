/*
 * Picks a file-name pattern from the inputs and has the visitor's ResourceManager drop the
 * metadata that matches it.
 */
package RenvaVio;

import java.util.regex.Pattern;

/**
 * coreClearMetadataCache (ClearMetadataCache): drops the kept script metadata of one table or
 * procedure (input Name), of the tables or procedures (input CacheType), or of all.
 */
public class ClearMetadataCacheOperation implements InsightAction {
  @Override
  public void execute(ActionContext context) throws ActionException {
    ResourceManager manager = ResourceManager.of(((InsightClient)context).getVisitor());
    String name = context.getInput("Name");
    String type = context.getInput("CacheType");
    if (!PlatformUtils.isEmpty(name)) {
      // Name wins over CacheType, and it is quoted so that regex characters in it, such as the dot
      // in a.b, match only themselves.
      manager.clearMetadata(Pattern.quote(name) + "\\.rs[bd]");
    }
    else if ("Tables".equalsIgnoreCase(type) || "TableColumns".equalsIgnoreCase(type)) {
      manager.clearMetadata(".*\\.rsd");
    }
    else if ("Procedures".equalsIgnoreCase(type) || "ProcedureParameters".equalsIgnoreCase(type)) {
      manager.clearMetadata(".*\\.rsb");
    }
    else if (!"Views".equalsIgnoreCase(type)) {
      manager.clearMetadata(".*");
    }
  }
}
