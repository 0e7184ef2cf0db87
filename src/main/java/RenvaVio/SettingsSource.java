package RenvaVio;

/**
 * Where a settings object reads its values from.
 */
interface SettingsSource {
}
