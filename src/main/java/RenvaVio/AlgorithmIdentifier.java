/*
 * Decodes the OID first and then picks the type of the parameters from it, using SetElement for
 * any other algorithm. The parameters are decoded only if bytes remain before valueEnd.
 */
package RenvaVio;

/**
 * AlgorithmIdentifier ::= SEQUENCE { algorithm OBJECT IDENTIFIER, parameters ANY OPTIONAL }. The
 * parameters of RSASSA-PSS and of EC keys are read into their own types.
 */
class AlgorithmIdentifier extends DerObject {
    ObjectId algorithm = new ObjectId();
    DerObject parameters;

    AlgorithmIdentifier() {
        super(0x30);
    }

    @Override
    protected int decodeContent(byte[] b, int i) {
        i = algorithm.decode(b, i);
        if (algorithm.oid.equals("1.2.840.113549.1.1.10")) {
            parameters = new PssParams();
        } else if (algorithm.oid.equals("1.2.840.10045.2.1")) {
            parameters = new EcParameters();
        } else {
            parameters = new SetElement();
        }
        // When the parameters are absent, the object is still created but never decoded, so
        // parameters is never null after a decode.
        if (i < valueEnd) {
            i = parameters.decode(b, i);
        }
        return endDecode(b, i);
    }
}
