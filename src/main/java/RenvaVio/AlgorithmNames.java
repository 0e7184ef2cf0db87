/*
 * Three static lookups over Bouncy Castle's tables, each taking the dotted OID string. shortName
 * builds on toJavaName by lowering the case and dropping hyphens, so SHA-256 becomes sha256.
 */
package RenvaVio;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.jcajce.util.MessageDigestUtils;
import org.bouncycastle.operator.DefaultAlgorithmNameFinder;

/**
 * Names of algorithm OIDs, from Bouncy Castle's tables.
 */
final class AlgorithmNames {
    private AlgorithmNames() {
    }

    /** A digest OID's short name: md5, sha1, sha256, ... */
    public static String shortName(String oid) {
        return toJavaName(oid).toLowerCase().replace("-", "");
    }

    /** A signature or key algorithm's name, e.g. SHA256WITHRSA or RSA; an unknown OID stays as it is. */
    public static String signatureName(String oid) {
        // A new name finder is made on every call.
        return new DefaultAlgorithmNameFinder().getAlgorithmName(new ASN1ObjectIdentifier(oid));
    }

    /** A digest OID's JCA name: MD5, SHA-1, SHA-256, ... */
    public static String toJavaName(String oid) {
        // Building the ASN1ObjectIdentifier throws IllegalArgumentException when the OID string is
        // malformed.
        return MessageDigestUtils.getDigestName(new ASN1ObjectIdentifier(oid));
    }
}
