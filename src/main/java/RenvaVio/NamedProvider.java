/*
 * Adapts one or more JCA providers to CryptoProvider. Each getter looks the algorithm up in the
 * providers in order through find, and each list method gathers the algorithm names the providers
 * register for one service type. getProviderName reports the first provider only.
 */
package RenvaVio;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;
import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.Mac;

/**
 * A crypto provider on the JCA provider of that name (SUN, SunJCE, SunEC, ...).
 */
class NamedProvider extends CryptoProvider {
    private final Provider[] providers;

    NamedProvider(String name) throws CryptoException {
        // Security.getProvider returns null for an unknown name, so the failure happens here
        // rather than at the first lookup.
        Provider provider = Security.getProvider(name);
        if (provider == null) {
            throw new CryptoException("No JCA provider named " + name + ".", null);
        }
        providers = new Provider[]{provider};
    }

    /**
     * Subclasses may pass several providers; the array must not be empty, or getProviderName
     * fails.
     */
    protected NamedProvider(Provider[] providers) {
        this.providers = providers;
    }

    private interface Factory<T> {
        T make(Provider provider) throws GeneralSecurityException;
    }

    /**
     * Tries each provider in order and returns the first instance. If all of them fail, the last
     * failure becomes the cause of the CryptoException.
     */
    private <T> T find(String name, Factory<T> factory) throws CryptoException {
        GeneralSecurityException failure = null;
        for (Provider provider : providers) {
            try {
                return factory.make(provider);
            } catch (GeneralSecurityException e) {
                failure = e;
            }
        }
        throw new CryptoException("Algorithm not supported: " + name, failure);
    }

    private List names(String type) {
        List names = new ArrayList();
        for (Provider provider : providers) {
            for (Provider.Service service : provider.getServices()) {
                // An algorithm offered by several providers is listed once, in the order it is
                // first seen.
                if (service.getType().equals(type) && !names.contains(service.getAlgorithm())) {
                    names.add(service.getAlgorithm());
                }
            }
        }
        return names;
    }

    @Override
    public String getProviderName() {
        return providers[0].getName();
    }

    @Override
    public List getCiphers() {
        return names("Cipher");
    }

    @Override
    public List getHashes() {
        return names("MessageDigest");
    }

    @Override
    public List getKeyExchanges() {
        return names("KeyAgreement");
    }

    @Override
    public List getSignatures() {
        return names("Signature");
    }

    /** The MAC algorithms (keyed digests). */
    @Override
    public List getDigests() {
        return names("Mac");
    }

    /** The named curves of the provider's EC parameters. */
    @Override
    public List getCurves() {
        List curves = new ArrayList();
        for (Provider provider : providers) {
            // The property holds entries separated by |. The regex removes a leading [ and
            // everything from ] onward, and the first comma-separated name is kept, so
            // [secp256r1,NIST P-256] gives secp256r1.
            String list = provider.getProperty("AlgorithmParameters.EC SupportedCurves");
            for (String entry : list == null ? new String[0] : list.split("\\|")) {
                curves.add(entry.replaceAll("^\\[|\\].*$", "").split(",")[0]);
            }
        }
        // Providers without the property add nothing, and a curve found in several providers is
        // listed more than once.
        return curves;
    }

    @Override
    public Cipher getCipher(String name) throws CryptoException {
        // Each lambda asks one provider for the named algorithm. NoSuchAlgorithmException and
        // NoSuchPaddingException are GeneralSecurityExceptions, so find moves on to the next
        // provider.
        return find(name, p -> Cipher.getInstance(name, p));
    }

    @Override
    public AlgorithmEngine getMac(String name) throws CryptoException {
        // Mac and Signature instances are wrapped in an AlgorithmEngine.
        return new AlgorithmEngine(find(name, p -> Mac.getInstance(name, p)));
    }

    @Override
    public AlgorithmEngine getSignatureEngine(String name) throws CryptoException {
        return new AlgorithmEngine(find(name, p -> Signature.getInstance(name, p)));
    }

    @Override
    public KeyAgreement getKeyAgreement(String name) throws CryptoException {
        return find(name, p -> KeyAgreement.getInstance(name, p));
    }

    @Override
    public KeyFactory getKeyFactory(String name) throws CryptoException {
        return find(name, p -> KeyFactory.getInstance(name, p));
    }

    @Override
    public SecureRandom getSecureRandom(String name) throws CryptoException {
        return find(name, p -> SecureRandom.getInstance(name, p));
    }
}
