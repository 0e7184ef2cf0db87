/*
 * A DER element read as plain octets, expecting tag 4 unless another tag is given.
 */
package RenvaVio;

/**
 * An OCTET STRING, or with another expected tag any element read as plain octets.
 */
class OctetString extends DerObject {
    OctetString() {
        super(4);
    }
}
