/*
 * Indexes one provider's flat connection-property table by name, then uses it to validate and
 * normalize values given for those properties and to fill in defaults. The constructor records the
 * start offset of each 15-string record once. getName and check look keys up in that index, while
 * putDefaults walks the table directly.
 */
package RenvaVio;

import java.util.Map;
import java.util.TreeMap;

/**
 * The connection-property table of one product (see ConnectionPropertyProvider), read record by
 * record. A record is 15 strings: 0 name, 1 display name, 2 type ("String", "int" or "boolean"),
 * 3 default, 4 allowed values (comma list, or empty for any), 5 description, 6 required flag,
 * 7 category, 8 visible, 9 marker (PASSWORD, SENSITIVE), 10 order, 11 category order,
 * 12 condition, 13 OAuth-saved flag, 14 tags. Names are matched ignoring case.
 */
class ProviderSetting {
  private static final int FIELDS = 15;
  private static final int TYPE = 2;
  private static final int DEFAULT = 3;
  private static final int ALLOWED = 4;

  private final String[] table;
  /**
   * Maps each property name, ignoring case, to the offset of its record's first string in table.
   */
  private final Map<String, Integer> records = new TreeMap<String, Integer>(String.CASE_INSENSITIVE_ORDER);

  public ProviderSetting(ConnectionPropertyProvider provider) {
    table = provider.getConnectionProperties();
    // Only whole records are indexed, so trailing strings that do not fill 15 slots are skipped.
    // putIfAbsent keeps the first record when a name repeats or differs only in case.
    for (int i = 0; i + FIELDS <= table.length; i += FIELDS) {
      records.putIfAbsent(table[i], i);
    }
  }

  /**
   * The property's name as the table spells it, or null when the table has no such property.
   */
  public String getName(String key) {
    Integer r = key == null ? null : records.get(key);
    return r == null ? null : table[r];
  }

  /**
   * Checks a value against the property's type and allowed values and returns it as stored: an
   * int as its decimal text, a boolean as "true" or "false", a listed value in the list's own
   * spelling. An empty value gives the default. A property the table does not have keeps its
   * value as given.
   *
   * @throws IllegalArgumentException when the value is not of the property's type or not allowed.
   */
  public String check(String key, String value) {
    Integer r = key == null ? null : records.get(key);
    if (r == null || value == null) {
      return value;
    }
    String name = table[r];
    // Trimming comes before the empty check, so a value of only spaces also gives the default.
    value = value.trim();
    if (value.isEmpty()) {
      return table[r + DEFAULT];
    }
    if ("int".equals(table[r + TYPE])) {
      try {
        // Printing the parsed number again normalizes it: " 007 " trims to "007" and is stored as
        // "7", and "-0" becomes "0". Text outside the int range also fails here.
        value = String.valueOf(Integer.parseInt(value));
      } catch (NumberFormatException e) {
        throw new IllegalArgumentException(PlatformUtils.format(
            "The value '{0}' of the connection property {1} is not a whole number.", value, name));
      }
    } else if ("boolean".equals(table[r + TYPE])) {
      if (!"true".equalsIgnoreCase(value) && !"false".equalsIgnoreCase(value)) {
        throw new IllegalArgumentException(PlatformUtils.format(
            "The value '{0}' of the connection property {1} is not true or false.", value, name));
      }
      // Lowercasing gives the stored form "true" or "false" whatever case was typed.
      value = value.toLowerCase();
    }
    String allowed = table[r + ALLOWED];
    if (PlatformUtils.isEmpty(allowed)) {
      return value;
    }
    // The normalized value is compared with each trimmed option, ignoring case: with allowed "Low,
    // High", "high" returns "High". An int is compared by its normalized text, so "07" matches an
    // option "7".
    for (String option : allowed.split(",")) {
      if (option.trim().equalsIgnoreCase(value)) {
        return option.trim();
      }
    }
    throw new IllegalArgumentException(PlatformUtils.format(
        "The value '{0}' of the connection property {1} is not one of {2}.", value, name, allowed));
  }

  /**
   * Puts the default of every property of the table that the values do not hold yet.
   */
  public void putDefaults(Map<String, String> values) {
    // Walks the table rather than the index, so every whole record is visited. A key that is
    // already present, even one mapped to null, is left alone. Presence is tested by the map's own
    // key equality.
    for (int i = 0; i + FIELDS <= table.length; i += FIELDS) {
      if (!values.containsKey(table[i])) {
        values.put(table[i], table[i + DEFAULT]);
      }
    }
  }
}
