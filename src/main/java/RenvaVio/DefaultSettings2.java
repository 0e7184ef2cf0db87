/*
 * Settings type whose no-argument constructor passes a null source to SettingsBase.
 */
package RenvaVio;

public class DefaultSettings2 extends SettingsBase {
  public DefaultSettings2() {
    this(null);
  }

  public DefaultSettings2(SettingsSource source) {
    super(source);
  }
}
