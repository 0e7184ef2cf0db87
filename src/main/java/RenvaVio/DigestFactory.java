/*
 * Resolves hash names to JDK MessageDigest instances and checks signatures over hashes already
 * computed. The key's type picks ECDSA or RSA, and for RSA the pss flag picks Bouncy Castle's raw
 * PSS or raw PKCS #1 v1.5. Each branch feeds the hash itself into a Signature that does no hashing
 * of its own, so callers must hash first with the matching algorithm.
 */
package RenvaVio;

import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.MGF1ParameterSpec;
import java.security.spec.PSSParameterSpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;

/**
 * Digests by name (md5, sha1, sha-256, sha256, ...) on the JDK, and the check of a signature over
 * a hash that is already computed: RSA PKCS #1 v1.5, RSASSA-PSS (Bouncy Castle's raw PSS) or ECDSA.
 */
final class DigestFactory {
    /**
     * One provider instance, passed directly to Signature.getInstance for PSS rather than looked
     * up by name.
     */
    private static final BouncyCastleProvider BC = new BouncyCastleProvider();

    private DigestFactory() {
    }

    public static DigestBase create(String name) throws CryptoException {
        return new DigestBase(name, null);
    }

    public static byte[] digest(String name, byte[] data) throws CryptoException {
        // Each call uses a new MessageDigest, so no state carries over between calls.
        return instance(name).digest(data);
    }

    public static byte[] finish(DigestBase engine) {
        return engine.getHash();
    }

    static MessageDigest instance(String name) throws CryptoException {
        try {
            return MessageDigest.getInstance(javaName(name));
        } catch (GeneralSecurityException e) {
            // An unknown name surfaces as a CryptoException that carries the name as it was given.
            throw new CryptoException("Unsupported hash algorithm: " + name, e);
        }
    }

    private static String javaName(String name) {
        // Upper-cases the name and puts a dash after SHA only when a digit follows: sha256 becomes
        // SHA-256, sha-256 stays SHA-256, sha1 becomes SHA-1 and md5 becomes MD5.
        return name.toUpperCase().replaceFirst("^SHA(?=\\d)", "SHA-");
    }

    /**
     * Whether sig signs hash with the key (RsaPublicKey or EcPublicKey). For PKCS #1 v1.5,
     * wrapped tells whether the signed block holds the hash in a DigestInfo or bare.
     */
    public static boolean verify(Object key, byte[] sig, byte[] hash, String hashAlg, boolean pss, String mgfHash, int saltLen, boolean wrapped) throws CryptoException {
        try {
            Signature engine;
            PublicKey publicKey;
            if (key instanceof EcPublicKey) {
                EcPublicKey ec = (EcPublicKey) key;
                // The EC key is rebuilt as an X.509 SubjectPublicKeyInfo from its curve OID and
                // point, so that KeyFactory can read it.
                byte[] info = new SubjectPublicKeyInfo(new AlgorithmIdentifier(X9ObjectIdentifiers.id_ecPublicKey, new ASN1ObjectIdentifier(ec.curve)), ec.point).getEncoded();
                publicKey = KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(info));
                engine = Signature.getInstance("NONEwithECDSA");
            } else {
                RsaPublicKey rsa = (RsaPublicKey) key;
                // Modulus and exponent are read as unsigned big-endian, so a leading high bit does
                // not make them negative.
                publicKey = KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(new BigInteger(1, rsa.modulus), new BigInteger(1, rsa.exponent)));
                if (pss) {
                    engine = Signature.getInstance("RAWRSASSA-PSS", BC);
                    // The hash and MGF1 names go through javaName; the trailer field 1 is PSS's
                    // standard 0xBC trailer.
                    engine.setParameter(new PSSParameterSpec(javaName(hashAlg), "MGF1", new MGF1ParameterSpec(javaName(mgfHash)), saltLen, 1));
                } else {
                    engine = Signature.getInstance("NONEwithRSA");
                    // When wrapped, the hash is placed in a DER DigestInfo with the hash
                    // algorithm's OID and NULL parameters, the block PKCS #1 v1.5 signs; otherwise
                    // the bare hash is compared.
                    if (wrapped) {
                        ASN1ObjectIdentifier oid = new DefaultDigestAlgorithmIdentifierFinder().find(javaName(hashAlg)).getAlgorithm();
                        hash = new DigestInfo(new AlgorithmIdentifier(oid, DERNull.INSTANCE), hash).getEncoded(ASN1Encoding.DER);
                    }
                }
            }
            engine.initVerify(publicKey);
            engine.update(hash);
            return engine.verify(sig);
        } catch (SignatureException e) {
            return false;
        } catch (Exception e) {
            throw new CryptoException("Unable to verify the signature: " + ExceptionText.describe(e), e);
        }
    }
}
