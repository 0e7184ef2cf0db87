/*
 * Defines an abstract crypto provider with one shared static default instance and small static
 * helpers for map access and reflective construction. setDefaultProvider swaps the default from
 * either a provider object or a name string. The support checks each fetch a list from an abstract
 * getter and scan it with PlatformUtils.matches, reporting false whenever the getter or the scan
 * throws.
 */
package RenvaVio;

import java.util.List;
import java.util.Map;

abstract class CryptoProvider
{
	// current default provider
	private static CryptoProvider defaultProvider = new DefaultProvider();
	
	public static Object getValue(Map table, Object key)
	{
		return table.get(key);
	}
	
	public static void putValue(Map table, Object key, Object value)
	{
		table.put(key, value);
	}

	/**
	 * Uses Class.newInstance, so the type needs an accessible no-argument constructor; any failure
	 * propagates to the caller.
	 */
	public static Object newInstance(Class type)
		throws Exception
	{
		return type.newInstance();
	}

	//
	// Provider creation routines.
	//
	
	public static void installProvider(boolean useCache)
	{
		// createProvider ignores the flag, so this installs a fresh DefaultProvider whatever
		// useCache is.
		setDefaultProvider(createProvider(useCache));
	}

	public static void setDefaultProvider(Object provider)
	{
		// An argument that is neither a provider nor a String, null included, leaves the current
		// default untouched.
		if (provider instanceof CryptoProvider)
			defaultProvider = (CryptoProvider)provider;
		else if (provider instanceof String)
		{
			String providerName = (String)provider;
			
			// An empty name, or one that PlatformUtils.matches pairs with the default provider's
			// name, resets to a new DefaultProvider instead of building a NamedProvider.
			if (providerName == null || providerName.length() == 0 || PlatformUtils.matches(providerName, "/n software Default Crypto Provider"))
			{
				defaultProvider = new DefaultProvider();
			}
			else
			{
				try
				{
					defaultProvider = new NamedProvider(providerName);
				}
				catch (Exception e)
				{
					// A failed NamedProvider construction becomes ExceptionText code 202, and the
					// previous default stays in place.
					throw new ExceptionText(e, 200 + 2, "Could not set default crypto provider: " 
						+ ExceptionText.describe(e)); 
				}
			}
		}
	}
	
	/**
	 * Gets the current default crypto provider.
	 * 
	 * @return the current default crypto provider
	 */
	public static CryptoProvider getDefaultProvider()
	{
		return defaultProvider;
	}

	/**
	 * Creates a new default provider; the flag is not used.
	 * 
	 * @param useCache
	 * @return a new default provider
	 */
	public static CryptoProvider createProvider(boolean useCache)
	{
		return new DefaultProvider();
	}


	/**
	 * Linear scan passing the requested name as the first matches argument and each list entry as
	 * the second; an empty list gives false, and a non-String entry throws a ClassCastException
	 * that the calling check turns into false.
	 */
	private boolean matchesAny(List service, String pattern)
	{
		for (int i = 0; i < service.size(); i++)
		{
			if (PlatformUtils.matches(pattern, (String)service.get(i)))
				return true;
		}

		return false;
	}

	/**
	* Returns true if the specified cipher is supported, false if it isn't.
	* 
	* @param cipher
	*/
	public boolean isCipherSupported(String cipher)
	{
		try
		{
			// Any exception, whether from getCiphers or from the scan, yields false, so a failed
			// lookup reads the same as an unsupported cipher.
			return matchesAny(getCiphers(), cipher);
		}
		catch (Exception e)
		{
			return false;
		}
	}

	public boolean isHashSupported(String hash)
	{
		try
		{
			return matchesAny(getHashes(), hash);
		}
		catch (Exception e)
		{
			return false;
		}
	}

	public boolean isKeyExchangeSupported(String keyExchange)
	{
		try
		{
			return matchesAny(getKeyExchanges(), keyExchange);
		}
		catch (Exception e)
		{
			return false;
		}
	}

	public boolean isSignatureSupported(String signature)
	{
		try
		{
			return matchesAny(getSignatures(), signature);
		}
		catch (Exception e)
		{
			return false;
		}
	}

	public boolean isDigestSupported(String digest)
	{
		try
		{
			return matchesAny(getDigests(), digest);
		}
		catch (Exception e)
		{
			return false;
		}
	}

	public boolean isCurveSupported(String curve)
	{
		try
		{
			return matchesAny(getCurves(), curve);
		}
		catch (Exception e)
		{
			return false;
		}
	}

	public abstract String getProviderName();

	/**
	 * Returns a list of the ciphers supported by the provider.
	 */
	public abstract List getCiphers() throws CryptoException;

	public abstract List getHashes() throws CryptoException;

	public abstract List getKeyExchanges() throws CryptoException;

	public abstract List getSignatures() throws CryptoException;

	public abstract List getDigests() throws CryptoException;

	public abstract List getCurves() throws CryptoException;

	/**
	 * These engine factories take an algorithm name and report failure only through
	 * CryptoException.
	 */
	public abstract javax.crypto.Cipher getCipher(String name) throws CryptoException;

	public abstract AlgorithmEngine getMac(String name) throws CryptoException;

	public abstract AlgorithmEngine getSignatureEngine(String name) throws CryptoException;

	public abstract javax.crypto.KeyAgreement getKeyAgreement(String name) throws CryptoException;

	public abstract java.security.KeyFactory getKeyFactory(String name) throws CryptoException;

	public abstract java.security.SecureRandom getSecureRandom(String name) throws CryptoException;

}
