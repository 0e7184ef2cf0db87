/*
 * Decodes the DER SEQUENCE of a mask generation algorithm: an OID, then a digest
 * AlgorithmIdentifier.
 */
package RenvaVio;

/**
 * The mask generation function of RSASSA-PSS: MGF1 with its digest algorithm as parameter.
 */
class MaskGenAlgorithm extends DerObject {
    ObjectId algorithm = new ObjectId();
    AlgorithmIdentifier digestAlgorithm = new AlgorithmIdentifier();

    MaskGenAlgorithm() {
        super(0x30);
    }

    @Override
    protected int decodeContent(byte[] b, int i) {
        // Each decode returns the offset after its element. The OID's end is where the digest
        // identifier begins, and the digest's end goes to endDecode.
        return endDecode(b, digestAlgorithm.decode(b, algorithm.decode(b, i)));
    }
}
