/*
 * Plain holder of an EC key's curve OID and encoded point, filled through two setters.
 */
package RenvaVio;

/**
 * An EC public key: the OID of its named curve and its encoded point.
 */
class EcPublicKey {
    String curve;
    byte[] point;

    public void setCurve(String oid) {
        curve = oid;
    }

    public void setPoint(byte[] value) {
        point = value;
    }
}
