package RenvaVio;

/**
 * Adds nothing to QueryBase and inherits all of its behavior.
 */
class FacebookQueryBase extends QueryBase {
}
