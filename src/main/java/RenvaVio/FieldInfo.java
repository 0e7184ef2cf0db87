/*
 * Pairs a field's name with an optional alias, both fixed at construction; a null alias means the
 * field is known only by its name.
 */
package RenvaVio;

/**
 * A field of a FieldCollection: its name and the alias it may also be found by (null for none).
 */
class FieldInfo {
	private final String name;
	private final String alias;

	public FieldInfo(String name, String alias) {
		this.name = name;
		this.alias = alias;
	}

	public String getName() {
		return name;
	}

	public String getAlias() {
		return alias;
	}
}
