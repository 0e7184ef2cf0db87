package RenvaVio;

/*
	Block cipher parameters with a 256-bit key, a 512-bit IV and seed,
	and a settable counter that is handed to the created transforms.
*/

public class CipherParameterSet extends BlockCipherParams
{	
	/**
	 * Key is 256 bits (32 bytes); IV and seed are 512 bits (64 bytes).
	 */
	public CipherParameterSet()
	{
		keySpecs = new CipherBlockSpec[]
		{
			new CipherBlockSpec(256, 256, 0)
		};
		
		ivSpecs = new CipherBlockSpec[]
		{
			new CipherBlockSpec(512, 512, 0)
		};

		ivBits = 512;
		seedBits = 512;
		keyBits = 256;

		blockSize = 1;
		blockStep = 1;
	}
	
	/*
		Counter passed to the created encryptors and decryptors.
	*/
	private long counter = 0;
	
	/**
	 * The counter is read when a transform is created, so it must be set before createEncryptor or
	 * createDecryptor is called.
	 */
	public void setCounter(long value)
	{
		counter = value;
	}
	
	public long getCounter()
	{
		return counter;
	}
	
	@Override
	public void setSeed(byte[] value)
	{
		// Stores a copy, so later changes to the caller's array do not change the seed; getSeed
		// returns the stored array itself.
		seed = (byte[])value.clone();
	}
	
	@Override
	public byte[] getSeed()
	{
		return seed;
	}
	
	@Override
	public void generateKey() throws CipherException
	{
		// 256 / 8 = 32 random bytes.
		setKey(RandomBytes.generate(keyBits / 8));
	}
	
	@Override
	public void generateSeed() throws CipherException
	{
		// 512 / 8 = 64 random bytes.
		setSeed(RandomBytes.generate(seedBits / 8));
	}

	@Override
	public BlockTransform createEncryptor(byte[] key, byte[] iv) throws CipherException
	{
		return new CtrEncryptor(key, iv, blockSize, blockStep, counter);
	}
	
	@Override
	public BlockTransform createDecryptor(byte[] key, byte[] iv) throws CipherException
	{
		return new CtrDecryptor(key, iv, blockSize, blockStep, counter);
	}
}
