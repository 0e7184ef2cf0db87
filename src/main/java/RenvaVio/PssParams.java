/*
 * Decodes DER RSASSA-PSS parameters into hash, mask-generation and salt-length fields. The
 * constructor first fills the SHA-1 and salt-length defaults named in the ASN.1 above.
 */
package RenvaVio;

/**
 * RSASSA-PSS-params ::= SEQUENCE { hashAlgorithm [0] DEFAULT sha1, maskGenAlgorithm [1] DEFAULT
 * mgf1SHA1, saltLength [2] INTEGER DEFAULT 20, trailerField [3] INTEGER DEFAULT 1 } (RFC 4055).
 */
class PssParams extends DerObject {
    AlgorithmIdentifier hashAlgorithm = new AlgorithmIdentifier();
    MaskGenAlgorithm maskGenAlgorithm = new MaskGenAlgorithm();
    IntegerValue saltLength = new IntegerValue();

    PssParams() {
        super(0x30);
        hashAlgorithm.algorithm.oid = "1.3.14.3.2.26";
        maskGenAlgorithm.digestAlgorithm.algorithm.oid = "1.3.14.3.2.26";
        saltLength.value = 20;
    }

    @Override
    protected int decodeContent(byte[] b, int i) {
        // Fields are decoded in the order the SEQUENCE defines, and each call returns the offset
        // after what it read.
        i = new TaggedValue(0xA0, hashAlgorithm).decode(b, i);
        i = new TaggedValue(0xA1, maskGenAlgorithm).decode(b, i);
        i = new TaggedValue(0xA2, saltLength).decode(b, i);
        // The trailer field is decoded into a throwaway value so the offset moves past it; its
        // value is not kept.
        i = new TaggedValue(0xA3, new IntegerValue()).decode(b, i);
        return endDecode(b, i);
    }
}
