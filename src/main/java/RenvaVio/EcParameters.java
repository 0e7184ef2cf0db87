package RenvaVio;

/**
 * The parameters of an EC public key: the OID of its named curve.
 */
class EcParameters extends ObjectId {
}
