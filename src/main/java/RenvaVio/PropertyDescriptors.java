/*
 * Gives indexed access to a flat string array that packs fixed-size property records end to end,
 * so record i occupies slots i*14 to i*14+13.
 */
package RenvaVio;

/**
 * The driver's description of its user-visible connection properties, as FacebookDriverInfo lists
 * them: 14 strings per property, in category order. A record holds 0 display name,
 * 1 description, 2 type (String, Integer or Boolean), 3 allowed values, 4 default, 5 category,
 * 6 required flag, 7 unused, 8 OAuth-saved flag, 9 marker, 10 name, 11 order, 12 category order,
 * 13 condition.
 */
class PropertyDescriptors {
  private static final int FIELDS = 14;

  public static final int DESCRIPTION = 1;
  public static final int ALLOWED = 3;
  public static final int DEFAULT = 4;
  public static final int REQUIRED = 6;
  public static final int NAME = 10;

  private final String[] fields;

  public PropertyDescriptors(String[] fields) {
    this.fields = fields;
  }

  /** The number of properties described. */
  public int size() {
    // Integer division drops a trailing partial record: 30 strings give 2 properties, and the last
    // 2 strings are ignored.
    return fields.length / FIELDS;
  }

  /** The field at a slot (0 to 13) of the property at index (0 to size() - 1). */
  public String get(int index, int slot) {
    // Example: index 2 with slot NAME (10) reads fields[2*14+10], that is fields[38].
    return fields[index * FIELDS + slot];
  }
}
