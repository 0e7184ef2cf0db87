/*
 * Turns X.509 names into text, maps attribute OIDs to short names through Bouncy Castle's BCStyle,
 * compares hex serial numbers, and checks a signer's certificate path against the JDK's default
 * trust store. formatName looks attribute types up with oidToName, and normalizeDn lets its output
 * be compared with names spaced another way. Every member is static and keeps no state.
 */
package RenvaVio;

import java.security.KeyStore;
import java.security.cert.CertPathValidator;
import java.security.cert.CertificateFactory;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.style.BCStyle;

/**
 * Distinguished names as text, algorithm and attribute names of OIDs, and the chain check of a
 * signer's certificate.
 */
final class DnFormatter {
    private DnFormatter() {
    }

    /** "CN=Test Signer, O=Example": the attributes in encoded order, quoted when they hold a comma. */
    public static String formatName(RdnSequence name) {
        String text = "";
        // Attributes of a multi-valued RDN are joined with ", " just like separate RDNs.
        for (int i = 0; i < name.rdns.size(); i++) {
            Vector attributes = ((RelativeName) name.rdns.get(i)).attributes;
            for (int j = 0; j < attributes.size(); j++) {
                NameAttribute atv = (NameAttribute) attributes.get(j);
                // Tag 30 (BMPString) is read as UTF-16BE, tag 12 (UTF8String) as UTF-8, and any
                // other tag as ASCII.
                String value = atv.value.tag == 30 ? PlatformUtils.decodeString(atv.value.contents, "UTF-16BE")
                        : atv.value.tag == 12 ? PlatformUtils.decodeUtf8(atv.value.contents) : PlatformUtils.decodeAscii(atv.value.contents);
                // Only a comma causes quoting: Example, Inc. becomes "Example, Inc.".
                if (value.indexOf(",") >= 0) {
                    value = "\"" + value + "\"";
                }
                String type = oidToName(atv.type.oid) != null ? oidToName(atv.type.oid) : atv.type.oid;
                text = text + (text.length() > 0 ? ", " : "") + type + "=" + value;
            }
        }
        return text;
    }

    /** A key or cipher algorithm's name, e.g. RSA or AES-256/CBC; an unknown OID stays as it is. */
    public static String keyAlgName(String oid) {
        return AlgorithmNames.signatureName(oid);
    }

    /** The name without blanks around its separators. */
    public static String normalizeDn(String dn) {
        // Null gives an empty result. Example: " CN = A , O=B " becomes "CN=A,O=B", which is also
        // what formatName's "CN=A, O=B" becomes once normalized.
        return dn == null ? "" : dn.trim().replaceAll("\\s*([,+=])\\s*", "$1");
    }

    /** The short name of a name attribute's OID (CN, O, ...), or null. */
    public static String oidToName(String oid) {
        return BCStyle.INSTANCE.oidToDisplayName(new ASN1ObjectIdentifier(oid));
    }

    /** Whether two hex serial numbers are the same number. */
    public static boolean sameSerial(String a, String b) {
        // "00a1" and "A1" match: leading zeros are dropped first, then case is ignored.
        return a.replaceFirst("^0+", "").equalsIgnoreCase(b.replaceFirst("^0+", ""));
    }

    /** The CA certificates that the JDK trusts. */
    static X509Certificate[] trustedCertificates() throws Exception {
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory load the JDK's default trust store, and only the first
        // trust manager is asked.
        trust.init((KeyStore) null);
        return ((X509TrustManager) trust.getTrustManagers()[0]).getAcceptedIssuers();
    }

    /**
     * Checks the certificate's path through the chain certificates (X509Certificate entries) to a
     * trusted root: one of the JDK's trusted CAs; a self-signed certificate of the chain is skipped.
     * Revocation is not checked. Returns 0 when the path holds; else 1 with the reason in error[0].
     */
    public static int validateChain(X509Cert cert, Vector chain, String a, String b, int c, Object d, Object e, String[] message, String[] error) {
        try {
            List<X509Certificate> path = new ArrayList<>();
            Set<TrustAnchor> anchors = new HashSet<>();
            // The signer comes first because a CertPath lists the target before its issuers.
            path.add(PlatformUtils.toChainEntry(cert.getData()));
            for (Object entry : chain) {
                X509Certificate x = (X509Certificate) entry;
                // Self-signed entries are dropped, so the path must end at a certificate issued by
                // one of the JDK's anchors; a chain's own root adds no trust.
                if (x.getSubjectX500Principal().equals(x.getIssuerX500Principal())) {
                    continue;
                } else {
                    path.add(x);
                }
            }
            for (X509Certificate ca : trustedCertificates()) {
                anchors.add(new TrustAnchor(ca, null));
            }
            PKIXParameters params = new PKIXParameters(anchors);
            params.setRevocationEnabled(false);
            // Any exception, including a chain entry that is not an X509Certificate, becomes
            // return code 1 below.
            CertPathValidator.getInstance("PKIX").validate(CertificateFactory.getInstance("X.509").generateCertPath(path), params);
            return 0;
        } catch (Exception ex) {
            // error needs at least one slot.
            error[0] = "Certificate chain validation failed: " + ExceptionText.describe(ex);
            return 1;
        }
    }
}
