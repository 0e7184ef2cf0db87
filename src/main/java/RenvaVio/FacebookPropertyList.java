package RenvaVio;

/**
 * The JDBC driver's property table: the ConnectionProperties table (the same properties, types and allowed
 * values), with the defaults of the 61 visible properties as FacebookDriverInfo describes them,
 * since the two tables name a different vendor folder in their default paths.
 */
class FacebookPropertyList extends ConnectionProperties {
  @Override
  public String[] getConnectionProperties() {
    String[] table = super.getConnectionProperties();
    PropertyDescriptors descriptors = FacebookDriverInfo.getPropertyDescriptors();
    for (int i = 0; i < descriptors.size(); i++) {
      for (int r = 0; r < table.length; r += 15) {
        if (table[r].equals(descriptors.get(i, PropertyDescriptors.NAME))) {
          table[r + 3] = descriptors.get(i, PropertyDescriptors.DEFAULT);
        }
      }
    }
    return table;
  }
}
