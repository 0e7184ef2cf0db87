/*
 * Produces pseudo-random ints from a 256-word memory array that is mixed into a 256-word results
 * batch. nextValue hands the batch out one value at a time. The constructor fills memory through
 * initialize, which ends by generating the first batch, and generate refills results whenever
 * nextValue runs out. seed folds caller words into memory and generates a fresh batch that later
 * values come from. All state lives in plain fields, so every call changes what the next one
 * returns.
 */
package RenvaVio;

public class IsaacRandom
    
{
    /**
     * Internal state of 256 words, rewritten by every generate call.
     */
    private int[] memory;
    
    /**
     * Current output batch, read from the top index down.
     */
    private int[] results;
    
    /**
     * mixA and mixB carry over between batches; mixCounter counts batches and is added into mixB
     * at each one.
     */
    private int mixA, mixB, mixCounter;
    
    /**
     * Count of results not yet handed out from the current batch.
     */
    private int remaining;
    
    
    public IsaacRandom()
    {
        memory = new int[256];
        results = new int[256];
        // With useSeed false, memory is filled from the mixed constants alone.
        initialize(false);
    }
    
    
    public int nextValue()
    {
        /* When all results have been handed out, generate a new batch. */
        if (remaining-- == 0)
        {
            generate();
            
            remaining = 255;
        }
        return results[remaining];
    }
    


    /**
     * Seeds longer than 256 words wrap around, so seed[256] is XORed into memory[0]; an empty seed
     * still regenerates the batch, and initialize is not rerun.
     */
    public void seed(int[] seed)
    {
        // Fold the seed into memory.
        final int size = seed.length;
        for (int i = 0; i < size; i++)
        {
            memory[i % 256] ^= seed[i];
        }
        generate();
        // Discards whatever was left of the old batch.
        remaining = 256;
    }
    
    
    /**
     * The eight words start equal and go through four mixing rounds before any of them reaches
     * memory.
     */
    private void initialize(boolean useSeed)
    {
        /*
         * Use 0x9e3779b9 in place of an arbitrary number that is used in the
         * initialization.
         */
        int s0 = 0x9e3779b9;
        int s1 = 0x9e3779b9;
        int s2 = 0x9e3779b9;
        int s3 = 0x9e3779b9;
        int s4 = 0x9e3779b9;
        int s5 = 0x9e3779b9;
        int s6 = 0x9e3779b9;
        int s7 = 0x9e3779b9;
        
        final int size = 256;
        int i = 0;
        
        // Scramble the initial state with the ISAAC mixing step.
        for (int j=0; j < 4; ++j) {
            s0 ^= s1 << 11; s3 += s0; s1 += s2; s1 ^= s2 >>> 2; s4 += s1; s2 += s3; s2 ^= s3 << 8; s5 += s2; s3 += s4; s3 ^= s4 >>> 16; s6 += s3; s4 += s5; s4 ^= s5 << 10; s7 += s4; s5 += s6; s5 ^= s6 >>> 4; s0 += s5; s6 += s7; s6 ^= s7 << 8; s1 += s6; s7 += s0; s7 ^= s0 >>> 9; s2 += s7; s0 += s1;
        }
        if (useSeed)
        {
            // Mix the current results into memory.
            while (i < size)
            {
                s0 += results[i++]; s1 += results[i++]; s2 += results[i++]; s3 += results[i++]; s4 += results[i++]; s5 += results[i++]; s6 += results[i++]; s7 += results[i++];
                
                s0 ^= s1 << 11; s3 += s0; s1 += s2; s1 ^= s2 >>> 2; s4 += s1; s2 += s3; s2 ^= s3 << 8; s5 += s2; s3 += s4; s3 ^= s4 >>> 16; s6 += s3; s4 += s5; s4 ^= s5 << 10; s7 += s4; s5 += s6; s5 ^= s6 >>> 4; s0 += s5; s6 += s7; s6 ^= s7 << 8; s1 += s6; s7 += s0; s7 ^= s0 >>> 9; s2 += s7; s0 += s1;
                
                // Store the mixed state in memory.
                memory[i - 8] = s0;
                memory[i - 7] = s1;
                memory[i - 6] = s2;
                memory[i - 5] = s3;
                memory[i - 4] = s4;
                memory[i - 3] = s5;
                memory[i - 2] = s6;
                memory[i - 1] = s7;
            }
            /*
             * Do a second pass over memory so every word affects the whole state.
             */
            i = 0;
            while (i < size)
            {
                s0 += memory[i++]; s1 += memory[i++]; s2 += memory[i++]; s3 += memory[i++]; s4 += memory[i++]; s5 += memory[i++]; s6 += memory[i++]; s7 += memory[i++];
                
                s0 ^= s1 << 11; s3 += s0; s1 += s2; s1 ^= s2 >>> 2; s4 += s1; s2 += s3; s2 ^= s3 << 8; s5 += s2; s3 += s4; s3 ^= s4 >>> 16; s6 += s3; s4 += s5; s4 ^= s5 << 10; s7 += s4; s5 += s6; s5 ^= s6 >>> 4; s0 += s5; s6 += s7; s6 ^= s7 << 8; s1 += s6; s7 += s0; s7 ^= s0 >>> 9; s2 += s7; s0 += s1;
                
                // Store the mixed state in memory.
                memory[i - 8] = s0;
                memory[i - 7] = s1;
                memory[i - 6] = s2;
                memory[i - 5] = s3;
                memory[i - 4] = s4;
                memory[i - 3] = s5;
                memory[i - 2] = s6;
                memory[i - 1] = s7;
            }
        }
        else {
            /* Fill memory with the mixed state. */
            while (i < size)
            {
                // i advances by 8 first, so memory[i - 8] through memory[i - 1] is the group just
                // mixed; 32 rounds cover all 256 words.
                i += 8;
                s0 ^= s1 << 11; s3 += s0; s1 += s2; s1 ^= s2 >>> 2; s4 += s1; s2 += s3; s2 ^= s3 << 8; s5 += s2; s3 += s4; s3 ^= s4 >>> 16; s6 += s3; s4 += s5; s4 ^= s5 << 10; s7 += s4; s5 += s6; s5 ^= s6 >>> 4; s0 += s5; s6 += s7; s6 ^= s7 << 8; s1 += s6; s7 += s0; s7 ^= s0 >>> 9; s2 += s7; s0 += s1;
                
                // Store the mixed state in memory.
                memory[i - 8] = s0;
                memory[i - 7] = s1;
                memory[i - 6] = s2;
                memory[i - 5] = s3;
                memory[i - 4] = s4;
                memory[i - 3] = s5;
                memory[i - 2] = s6;
                memory[i - 1] = s7;
            }
        }
        // Fill in the first set of results
        generate();
        // Marks all 256 fresh results as unused.
        remaining = 256;
    }
    
    private void generate() {
        int i, j, x, y;

        final int size = 256;
        i = 0;
        // j starts halfway, so the first loop combines the lower half of memory with words from
        // the upper half, and the second loop swaps the roles.
        j = size / 2;
        mixCounter++;
        mixB += mixCounter;

        /*
         * 0x3fc is the 8 bit value 0xff shifted by 2, the scale needed to make
         * it into an index for the 32 bit ints.
         */
        final int mask = size - 1 << 2;
        while (i < size / 2)
        {
            x = memory[i];
            // Each group of four steps uses a different shift of mixA: left 13, right 6, left 2,
            // right 16.
            mixA = mixA ^ mixA << 13;

            // Add the values at the new location with 'mixA' and 'mixB'.
            mixA = mixA + memory[j++];
            // The new memory word is an indirect lookup plus mixA and mixB, and the output is a
            // second lookup plus the old word x.
            memory[i] = y = memory[(x & mask) >>> 2] + mixA + mixB;

            mixB = memory[(y >>> 8 & mask) >>> 2] + x;
            results[i++] = mixB;

            x = memory[i];
            mixA = mixA ^ mixA >>> 6;
            mixA = mixA + memory[j++];
            memory[i] = y = memory[(x & mask) >>> 2] + mixA + mixB;
            mixB = memory[(y >>> 8 & mask) >>> 2] + x;
            results[i++] = mixB;

            x = memory[i];
            mixA = mixA ^ mixA << 2;
            mixA = mixA + memory[j++];
            memory[i] = y = memory[(x & mask) >>> 2] + mixA + mixB;
            mixB = memory[(y >>> 8 & mask) >>> 2] + x;
            results[i++] = mixB;

            x = memory[i];
            mixA = mixA ^ mixA >>> 16;
            mixA = mixA + memory[j++];
            memory[i] = y = memory[(x & mask) >>> 2] + mixA + mixB;
            mixB = memory[(y >>> 8 & mask) >>> 2] + x;
            results[i++] = mixB;
        }

        // i continues from 128 here, so this loop updates the upper half while j reads from 0 to
        // 127.
        j = 0;
        while (j < size / 2)
        {
            x = memory[i];
            mixA = mixA ^ mixA << 13;
            mixA = mixA + memory[j++];
            memory[i] = y = memory[(x & mask) >>> 2] + mixA + mixB;
            mixB = memory[(y >>> 8 & mask) >>> 2] + x;
            results[i++] = mixB;

            x = memory[i];
            mixA = mixA ^ mixA >>> 6;
            mixA = mixA + memory[j++];
            memory[i] = y = memory[(x & mask) >>> 2] + mixA + mixB;
            mixB = memory[(y >>> 8 & mask) >>> 2] + x;
            results[i++] = mixB;

            x = memory[i];
            mixA = mixA ^ mixA << 2;
            mixA = mixA + memory[j++];
            memory[i] = y = memory[(x & mask) >>> 2] + mixA + mixB;
            mixB = memory[(y >>> 8 & mask) >>> 2] + x;
            results[i++] = mixB;

            x = memory[i];
            mixA = mixA ^ mixA >>> 16;
            mixA = mixA + memory[j++];
            memory[i] = y = memory[(x & mask) >>> 2] + mixA + mixB;
            mixB = memory[(y >>> 8 & mask) >>> 2] + x;
            results[i++] = mixB;
        }

    }
}
