package RenvaVio;

/**
 * Adds nothing to AbstractGraphConnector and inherits all of its behavior.
 */
class FacebookQueryBase extends AbstractGraphConnector {
}
