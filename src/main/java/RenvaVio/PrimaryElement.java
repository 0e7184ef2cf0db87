package RenvaVio;

/**
 * The first part of a SequenceExtension: any element.
 */
class PrimaryElement extends DerObject {
}
