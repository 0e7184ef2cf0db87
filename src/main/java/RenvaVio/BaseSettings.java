/*
 * A settings group type that adds no members to SettingsGroup.
 */
package RenvaVio;

public class BaseSettings extends SettingsGroup {
}
