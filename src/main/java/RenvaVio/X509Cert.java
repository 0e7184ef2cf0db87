/*
 * Wraps a certificate's DER bytes together with their decoded structure, from which the issuer,
 * subject and serial are read. load decodes first and only then replaces both fields, so a failed
 * decode leaves the earlier state as it was. loadFromStore searches the JDK's trusted certificates
 * for a matching issuer and serial.
 */
package RenvaVio;

import java.security.cert.X509Certificate;

/**
 * An X.509 certificate given by its DER bytes.
 */
class X509Cert {
    private byte[] data;
    private X509Struct struct;

    X509Cert(byte[] der) {
        load(der);
    }

    /**
     * getBytes, getData and getEncoded all return the same stored array, not a copy.
     */
    public byte[] getBytes() {
        return data;
    }

    public byte[] getData() {
        return data;
    }

    public byte[] getEncoded() {
        return data;
    }

    public String getIssuer() {
        return DnFormatter.formatName(struct.tbsCertificate.issuer.name);
    }

    /** The serial number in hex. */
    public String getSerialNumber() {
        return PlatformUtils.toHex(struct.tbsCertificate.serialNumber.contents);
    }

    public String getSubject() {
        return DnFormatter.formatName(struct.tbsCertificate.subject.name);
    }

    /** The key identifier of the SubjectKeyIdentifier extension, or null. */
    public byte[] getSubjectKeyId() {
        try {
            // The extension value is an OCTET STRING that wraps the SubjectKeyIdentifier, itself
            // an OCTET STRING, so two decodes reach the key bytes; any failure gives null.
            byte[] extension = PlatformUtils.toChainEntry(data).getExtensionValue("2.5.29.14");
            if (extension == null) {
                return null;
            }
            OctetString value = new OctetString();
            value.decode(extension);
            OctetString keyId = new OctetString();
            keyId.decode(value.contents);
            return keyId.contents;
        } catch (Exception e) {
            return null;
        }
    }

    private void load(byte[] der) {
        X509Struct parsed = new X509Struct();
        parsed.decode(der);
        if (!parsed.decoded) {
            throw new ExceptionText(446, "Error decoding certificate.");
        }
        data = der;
        struct = parsed;
    }

    /** Replaces this certificate with the JDK-trusted CA certificate of that issuer and serial number. */
    public void loadFromStore(String issuer, String serial) throws Exception {
        for (X509Certificate ca : DnFormatter.trustedCertificates()) {
            X509Cert candidate = new X509Cert(ca.getEncoded());
            // Both issuers are compared after their DNs are normalized, and the given serial is
            // normalized as hex before it is compared.
            if (DnFormatter.normalizeDn(candidate.getIssuer()).equals(DnFormatter.normalizeDn(issuer))
                    && DnFormatter.sameSerial(candidate.getSerialNumber(), PlatformUtils.normalizeHex(serial))) {
                load(candidate.data);
                return;
            }
        }
        throw new ExceptionText(201, "The certificate was not found in the store.");
    }
}
