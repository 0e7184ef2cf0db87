/*
 * Decodes a PPMd-compressed stream one call at a time, using the inherited integer state to resume
 * where the last call stopped. The first call reads a 16-bit header, builds and sizes a PpmdModel,
 * then falls straight into decoding. markFinished switches to one final decode, after which every
 * call returns false.
 */
package RenvaVio;

class PpmdDecoder extends AbstractDecoder {

    private PpmdModel model;

    private long memorySize = 0L;

    public PpmdDecoder(long allocation) {
        memorySize = allocation;

    }

    @Override
    protected boolean decodeChunk() {
        try {
            int token = 0;
            switch (state) {

                case 0:
                    token = input.readBits(16);
                    if (token == -1) {
                        throw new ExceptionText(130, "Out of input.");
                    }
                    // The low 4 bits hold the order minus one and the next 8 bits the allocation
                    // minus one, so header 0x0123 gives order 4 and alloc 19; a low nibble of 0
                    // gives order 1, which is rejected.
                    int order = (token & 0xF) + 1;
                    int alloc = ((token >> 4) & 0xFF) + 1;
                    if (order < 2 || order > 16) {
                        throw new ExceptionText(101, "Bad model order.");
                    }
                    if (alloc < 1 || alloc > 256) {
                        throw new ExceptionText(101, "Bad allocation size.");
                    }
                    model = new PpmdModel(order, alloc);
                    // Two units are held back from the configured size, and a failed allocation is
                    // fatal (code 153) rather than a reported end of input.
                    if (!model.allocate(memorySize - 2)) {
                        throw new ExceptionText(153, "Memory allocation for PPMd failed!");
                    }
                // No break: after setup the same call goes on to decode.
                state = 1;
                case 1:
                    token = model.decode(input, output);
                    switch (token) {
                        case 0:
                            return false;
                        case 1:
                            // Only result 1 returns true; it moves to state 7, where each later
                            // call returns false.
                            state = 7;
                            return true;
                        case 2:
                            return false;
                        default:
                            return false;
                    }
                case 7:
                    return false;
                case 14:
                    // Reached only after markFinished: one decode in mode 0, then state 7.
                    model.setMode(0);
                    model.decode(input, output);
                    state = 7;
                    return true;
                default:
                    throw new ExceptionText(199, "End of case statement!");
            }
            
        } catch (ExceptionText ex) {
            // Running out of input (code 130) returns false instead of failing. Other
            // ExceptionTexts propagate, and any other exception becomes code 101.
            if (ex.getCode() == 130) {
                return false;
            }

            throw ex;
        } catch (Exception ex) {
            throw new ExceptionText(101, "Error decoding compressed data.");
        }
    }

    @Override
    public void markFinished() {
        state = 14;
    }
}
