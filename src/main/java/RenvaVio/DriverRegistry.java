package RenvaVio;

/**
 * Maps public driver names to property providers through a parallel list of shortcodes.
 */
public class DriverRegistry {
  /**
   * A list of drivers supported by the factory.
   */
  public static final String[] driverNames =
  {
    "jdbc", "cloudhub", "apiserver", "enterprisehub", "sync", "arcesb",
    "tableau", "odbc", "informatica", "asteria", "py", "php", "go"
  };

  /**
   * A list of the shortcode names.
   */
  private static final String[] driverKeys =
  {
    "jdbc", "datahubh", "odatah", "enthubh", "synch", "connector",
    "tableau", "odbc", "informatica", "asteria", "py", "php",
    "go"
  };

  /**
   * Returns the connection property provider for specific drivers.
   *
   * @param drvName The name of the driver.
   * @return A ProviderSetting for the given drvName, or null otherwise.
   */
  public static ProviderSetting getDriver(String drvName) {
    int index = -1;

    for (int i = 0; i < driverNames.length; i++) {
      // Matching ignores case. A null name matches nothing and yields null.
      if (driverNames[i].equalsIgnoreCase(drvName)) {
        index = i;
        break;
      }
    }

    if (index == -1) {
      return null;
    }

    // The shortcode, not the public name, picks the provider. For example, "cloudhub" at index 1
    // selects "datahubh".
    ConnectionPropertyProvider provider = createDriver(driverKeys[index]);
    if (provider == null) {
      return null;
    }

    return new ProviderSetting(provider);
  }

  /**
   * Creates a driver given its name.
   *
   * @param name The shortcode name of the driver.
   * @return A new ConnectionPropertyProvider object for the given driver name or null otherwise.
   */
  private static ConnectionPropertyProvider createDriver(String name) {
    // Every shortcode in driverKeys needs a branch here. Otherwise getDriver returns null for a
    // listed driver.
    if ("jdbc".equalsIgnoreCase(name)) {
      return new FacebookPropertyList();
    }
    else if ("datahubh".equalsIgnoreCase(name)) {
      return new FacebookPropertyMetadata();
    }
    else if ("odatah".equalsIgnoreCase(name)) {
      return new FacebookConnectionProperties();
    }
    else if ("enthubh".equalsIgnoreCase(name)) {
      return new FacebookPropertyList2();
    }
    else if ("synch".equalsIgnoreCase(name)) {
      return new FacebookConnectionProperties4();
    }
    else if ("connector".equalsIgnoreCase(name)) {
      return new ConnectionProperties2();
    }
    else if ("tableau".equalsIgnoreCase(name)) {
      return new FacebookConnectionProperties3();
    }
    else if ("odbc".equalsIgnoreCase(name)) {
      return new FacebookConnectionProperties2();
    }
    else if ("informatica".equalsIgnoreCase(name)) {
      return new ConnectionProperties();
    }
    else if ("asteria".equalsIgnoreCase(name)) {
      return new ConnectionProperties4();
    }
    else if ("py".equalsIgnoreCase(name)) {
      return new ConnectionPropertyMetadata();
    }
    else if ("php".equalsIgnoreCase(name)) {
      return new FacebookPropertyMetadata2();
    }
    else if ("go".equalsIgnoreCase(name)) {
      return new PropertyDefinitions();
    }
    else {
      return null;
    }
  }
}
