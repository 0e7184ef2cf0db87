/*
 * Parses one component setting string into its setting name, its value and an optional connection
 * name in brackets. The bare setting is kept as a ConfigProperty, and the typed getters read its
 * value.
 */
package RenvaVio;

/**
 * One get or set of a component setting, as SocketComponent.config receives it: "Name" or
 * "Name=value", optionally for one connection: "Name[connectionID]" or "Name[connectionID]=value".
 */
public class ConfigReader {
	/** The setting without its connection name, as the base components' getConfigValue takes it. */
	final ConfigProperty property;
	private final String name;

	public ConfigReader(String setting) {
		int equals = setting.indexOf('=');
		String key = (equals < 0) ? setting : setting.substring(0, equals);
		int bracket = key.indexOf('[');
		// Timeout[conn1]=30 gives the connection name "conn1". Without a closing bracket, the name
		// runs to the end of the key; without a bracket, it is "".
		name = (bracket < 0) ? "" : key.substring(bracket + 1, key.lastIndexOf(']') > bracket ? key.lastIndexOf(']') : key.length()).trim();
		// Timeout[conn1]=30 gives the setting Timeout with value "30". The split is at the first
		// =, so a value may itself hold =.
		property = new ConfigProperty((bracket < 0 ? key : key.substring(0, bracket)).trim(), (equals < 0) ? null : setting.substring(equals + 1).trim());
	}

	public boolean hasKey(String key) {
		return property.hasName(key);
	}

	public boolean isGet() {
		return property.isGet();
	}

	/** The connection the setting is for, or "" for the component itself. */
	public String getName() {
		return name;
	}

	public String getString() {
		return property.getValue();
	}

	public int getInt() throws ConnectorException {
		try {
			return Integer.parseInt(property.getValue().trim());
		}
		catch (NumberFormatException e) {
			// A value that is not a number becomes a ConnectorException with code 0 whose message
			// names the setting and the value.
			throw new ConnectorException(e, 0, "Invalid number for " + property.getName() + ": " + property.getValue());
		}
	}

	public boolean getBoolean() {
		return property.getBooleanValue();
	}

	/** The comma-separated values of the setting. */
	public String[] getStringArray() {
		// The value is split on commas by PlatformUtils.split.
		return PlatformUtils.split(property.getValue(), ",", true);
	}
}
