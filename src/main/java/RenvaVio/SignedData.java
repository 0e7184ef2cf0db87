/*
 * Decodes the CMS SignedData SEQUENCE. Its fields are read in the order the ASN.1 lists them, each
 * starting at the offset the previous one returned.
 */
package RenvaVio;

/**
 * SignedData ::= SEQUENCE { version, digestAlgorithms SET OF AlgorithmIdentifier,
 * encapContentInfo, certificates [0] IMPLICIT SET OF CertificateChoices OPTIONAL,
 * crls [1] IMPLICIT OPTIONAL, signerInfos SET OF SignerInfo } (RFC 5652).
 */
class SignedData extends DerObject {
    IntegerValue version = new IntegerValue();
    /**
     * Tag 0x31 is a DER SET; each element is made by AlgorithmIdentifier::new.
     */
    DerList digestAlgorithms = new DerList(0x31, AlgorithmIdentifier::new);
    ContentInfo encapContentInfo = new ContentInfo();
    /**
     * Tag 0xA0 is the constructed context tag [0] that marks the certificates field.
     */
    DerList certificates = new DerList(0xA0, CertChoice::new);
    DerObject crls = new DerObject(0xA1);
    DerList signerInfos = new DerList(0x31, SignerInfo::new);

    SignedData() {
        super(0x30);
    }

    @Override
    protected int decodeContent(byte[] b, int i) {
        i = digestAlgorithms.decode(b, version.decode(b, i));
        // The chain runs encapContentInfo, certificates, crls; reversing any step would read a
        // field from the wrong offset.
        i = crls.decode(b, certificates.decode(b, encapContentInfo.decode(b, i)));
        return endDecode(b, signerInfos.decode(b, i));
    }
}
