/*
 * Keeps the source a settings object was made with; the no-argument constructor passes null.
 */
package RenvaVio;

/**
 * The base of a settings object, with the source it reads from (null for none).
 */
class SettingsBase {
  protected final SettingsSource source;

  SettingsBase() {
    this(null);
  }

  SettingsBase(SettingsSource source) {
    this.source = source;
  }
}
