/*
 * Groups every provider installed in the JDK under one display name.
 */
package RenvaVio;

import java.security.Security;

/**
 * The default crypto provider: every JCA provider installed in the JDK.
 */
class DefaultProvider extends NamedProvider {
    DefaultProvider() {
        // The providers are read once, at construction.
        super(Security.getProviders());
    }

    @Override
    public String getProviderName() {
        return "Default Crypto Provider";
    }
}
