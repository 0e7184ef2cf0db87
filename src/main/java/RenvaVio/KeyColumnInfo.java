/*
 * Splits the reference once at construction and serves its parts as the Fk side, while the Pk
 * getters read straight through to the wrapped ColumnInfo.
 */
package RenvaVio;

/**
 * A foreign key of a table script's column, from its references attribute ("[[catalog.]schema.]
 * Table.Column"), as sys_keycolumns reads it: the Pk* side is the column that holds the key, the Fk*
 * side the column it refers to (null where the reference leaves a part out). Scripts name no keys,
 * so both key names are null.
 */
class KeyColumnInfo {
  private final ColumnInfo column;
  private final String[] target = new String[4];

  public KeyColumnInfo(ColumnInfo column, String reference) {
    this.column = column;
    String[] parts = reference.split("\\.");
    // Copies the last four dot-separated parts, right-aligned, into target, so missing leading
    // parts stay null; for example, dbo.Orders.Id gives {null, dbo, Orders, Id}, and more than
    // four parts keep only the last four.
    System.arraycopy(parts, Math.max(0, parts.length - 4), target, Math.max(0, 4 - parts.length), Math.min(4, parts.length));
  }

  public String getPkCatalog() {
    return column.getBaseCatalogName();
  }

  public String getPkSchema() {
    return column.getBaseSchemaName();
  }

  public String getPkTable() {
    return column.getTableName();
  }

  public String getPkColumn() {
    return column.getColumnName();
  }

  public String getPkName() {
    return null;
  }

  public String getFkCatalog() {
    return target[0];
  }

  public String getFkSchema() {
    return target[1];
  }

  public String getFkTable() {
    return target[2];
  }

  public String getFkColumn() {
    return target[3];
  }

  public String getFkName() {
    return null;
  }
}
