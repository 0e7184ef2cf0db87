package RenvaVio;

	/**
	* Implements the MD5 digest algorithm.
	* 
	*/

public class Md5Digest extends DigestBase
{	
	/**
	 * Delegates with a null value.
	 */
	public Md5Digest() throws CryptoException
	{
		this(null);
	}
	
	/**
	 * Passes the value to the base class under the MD5 algorithm name.
	 */
	public Md5Digest(byte[] value) throws CryptoException
	{
		super("MD5", value);
	}
}
