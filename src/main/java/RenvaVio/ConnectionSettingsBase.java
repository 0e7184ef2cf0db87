/*
 * Adds no members; it only names a subtype of SettingsBase.
 */
package RenvaVio;

class ConnectionSettingsBase extends SettingsBase
{
}
