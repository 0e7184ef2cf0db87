package RenvaVio;

/**
 * A string element; its contents are the encoded characters.
 */
class DerTextObject extends DerObject {
}
