package RenvaVio;

/**
 * One value of a SET OF AttributeValue: any element.
 */
class SetElement extends DerObject {
}
