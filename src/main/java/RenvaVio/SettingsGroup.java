package RenvaVio;

/**
 * The base of a group of settings.
 */
class SettingsGroup {
}
