/*
 * Decodes a PPMd-coded byte stream through a range decoder. decode calls decodeSymbol once per
 * byte, which compares a range-coder threshold with the frequencies of minContext and, on an
 * escape, walks down the suffix links while masking the symbols already ruled out. After each
 * symbol, nextContext or updateModel adds the symbol to the contexts it escaped from, builds
 * longer contexts through createSuccessors or reduceOrder, and moves minContext and maxContext on.
 * Every context and state is an int offset into mem, read through little-endian accessors and
 * handed out by a size-class free-list allocator. allocate must run before decode, because it
 * creates mem and calls restartModel, and every failed allocation also ends in restartModel.
 */
package RenvaVio;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * The decoding model of PPMd variant I, revision 1 (zip method 98). Contexts and their symbol statistics
 * live in one byte heap of the size that the stream header names, laid out in 12-byte units: the text of
 * the stream grows up from the bottom, contexts are taken from the top and statistics blocks from the
 * units between. Symbols are predicted from the longest context seen (up to the model order), with an
 * escape to the shorter context when a symbol is new there, and with adaptive escape estimates (binary
 * contexts and SEE). When the heap is used up the model starts again from scratch.
 *
 * Heap layout: a context is NumStats (symbols - 1), Flags, SummFreq (2 bytes), Stats (4), Suffix (4); a
 * context with one symbol holds its state in place of SummFreq and Stats. A state is Symbol, Freq and
 * Successor (4). A free block is Stamp (4), Next (4) and its number of units (4). Offset 0 is null.
 */
class PpmdModel {

    /**
     * Once a state's count passes this limit, rescale halves its context; the suffix updates stop
     * adding at MAX_FREQ - 9.
     */
    private static final int MAX_FREQ = 124;

    /**
     * A unit holds one context or two 6-byte states, so n states take (n + 1) / 2 units.
     */
    private static final int UNIT_SIZE = 12;

    /**
     * Number of size classes. The constructor gives them 1, 2, 3, 4, 6, 8, 10, 12, 15, 18, 21 and
     * 24 units, then steps of 4 up to 128.
     */
    private static final int INDEXES = 38;

    private static final int BIN_SCALE = 1 << 14;

    private static final int PERIOD_BITS = 7;

    /**
     * Stamp written at the start of every free block; glueFreeBlocks looks for it to find a free
     * block lying directly above another.
     */
    private static final int EMPTY_NODE = -1;

    /**
     * SEE slot after the 24 rows of 32, used for contexts that hold all 256 symbols; its shift is
     * PERIOD_BITS, so seeUpdate leaves it unchanged.
     */
    private static final int DUMMY_SEE = 24 * 32;

    private static final int[] INIT_BIN_ESC = {0x3CDD, 0x1F3F, 0x59BF, 0x48F3, 0x64A1, 0x5ABC, 0x6632, 0x6051};

    /**
     * Indexed by prob >> 10 after a binary escape; prob stays below BIN_SCALE, so the index is 0
     * to 15.
     */
    private static final int[] EXP_ESCAPE = {25, 14, 9, 7, 5, 5, 4, 4, 4, 3, 3, 3, 2, 2, 2, 2};

    private final int maxOrder;

    private final int size;

    private final int[] indx2Units = new int[INDEXES];

    /**
     * Index n - 1 gives the smallest class holding n units; for example, 5 units map to class 4,
     * which has 6 units.
     */
    private final int[] units2Indx = new int[128];

    /**
     * Counts 0 to 4 map to themselves, then come runs of length 1, 2, 3 and so on: 5 maps to 5, 6
     * and 7 map to 6, and 8 to 10 map to 7.
     */
    private final int[] ns2Indx = new int[260];

    /**
     * Column offset from the suffix context's NumStats: 0 for 0, 2 for 1, 4 for 2 to 10, and 6
     * from 11 up.
     */
    private final int[] ns2BSIndx = new int[256];

    private final int[] freeList = new int[INDEXES];

    /**
     * Row comes from the state's count class. Column is ns2BSIndx + prevSuccess + flags + 0x20
     * while runLength is negative, so it tops out at 63.
     */
    private final int[][] binSumm = new int[25][64];

    /**
     * 16-bit SEE sums. makeEscFreq takes seeSumm >>> seeShift out of a sum, and a coded escape
     * adds freqSum back.
     */
    private final int[] seeSumm = new int[DUMMY_SEE + 1];

    private final int[] seeShift = new int[DUMMY_SEE + 1];

    private final int[] seeCount = new int[DUMMY_SEE + 1];

    private final boolean[] masked = new boolean[256];

    /**
     * Scratch list of state offsets: the states still waiting for a new context in
     * createSuccessors, and the unmasked states in decodeSymbol.
     */
    private final int[] ps = new int[256];

    /**
     * One byte longer than size, so offsets 1 to size are usable and 0 can stand for null.
     */
    private byte[] mem;

    /**
     * Set to 0 by a restart, so the first rare allocation merges free blocks at once; after a
     * merge it counts down from 8192.
     */
    private int glueCount;

    /**
     * Next free byte of the text area, which grows up from 1 and holds the coded symbols that
     * unfinished contexts point into.
     */
    private int text;

    /**
     * Text reaching this offset restarts the model; allocUnitsRare can lower it to take space from
     * the text area.
     */
    private int unitsStart;

    private int loUnit;

    private int hiUnit;

    private int minContext;

    private int maxContext;

    private int foundState;

    /**
     * Distance of minContext below a full-length context; at 0, nextContext may follow a successor
     * without an update.
     */
    private int orderFall;

    private int initEsc;

    private int prevSuccess;

    /**
     * Its sign selects the binSumm columns; it is reset to initRL after an escape-coded symbol.
     */
    private int runLength;

    private int initRL;

    private int escFreq;

    private int mode = 1;

    private RangeDecoder rc;

    private boolean finished;

    /** order: the model order (2 to 16); megabytes: the heap size. */
    PpmdModel(int order, int megabytes) {
        maxOrder = order;
        size = megabytes << 20;
        // Classes 0 to 3 grow by 1 unit, 4 to 7 by 2, 8 to 11 by 3 and the rest by 4; every unit
        // count up to a class size maps back to that class, and k ends at exactly 128.
        for (int i = 0, k = 0; i < INDEXES; i++) {
            int step = (i >= 12) ? 4 : (i >> 2) + 1;
            do {
                units2Indx[k++] = i;
            } while (--step != 0);
            indx2Units[i] = k;
        }
        ns2BSIndx[1] = 2;
        Arrays.fill(ns2BSIndx, 2, 11, 4);
        Arrays.fill(ns2BSIndx, 11, 256, 6);
        int i = 0;
        for (; i < 5; i++) {
            ns2Indx[i] = i;
        }
        // Each new class m covers m - 4 counts: m = 6 covers two counts and m = 7 covers three.
        for (int m = i, k = 1; i < 260; i++) {
            ns2Indx[i] = m;
            if (--k == 0) {
                k = ++m - 4;
            }
        }
        // restartModel only fills slots below DUMMY_SEE, so these values hold across restarts.
        seeShift[DUMMY_SEE] = PERIOD_BITS;
        seeCount[DUMMY_SEE] = 64;
    }

    /** Takes the heap, unless it is larger than limit bytes; false then. */
    boolean allocate(long limit) {
        if (size > limit) {
            return false;
        }
        mem = new byte[size + 1];
        restartModel();
        return true;
    }

    /**
     * Mode 1 (the start) decodes only while the input holds enough bytes for any whole symbol, so that more
     * input can follow; mode 0 is for input that is complete and decodes up to the end mark.
     */
    void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Decodes symbols into out; returns 1 once the end mark is decoded, 0 when more input is needed. Input
     * that runs out in mode 0 raises code 130.
     */
    int decode(BitInput in, ByteArrayOutputStream out) {
        // Mode 1 needs 8 bytes per order plus 16 before each symbol; for example, order 6 needs 64
        // bytes.
        int reserve = (maxOrder + 2) * 8;
        while (!finished) {
            if (mode != 0 && in.available() < reserve) {
                return 0;
            }
            // The decoder is made on the first pass that has enough input; continue checks
            // availability again before the first symbol.
            if (rc == null) {
                rc = new RangeDecoder(in);
                continue;
            }
            int symbol = decodeSymbol();
            // -1 is the end mark, any other negative value is bad data, and 0 to 255 are output
            // bytes.
            if (symbol == -1) {
                finished = true;
            } else if (symbol < 0) {
                throw new IllegalStateException("Bad PPMd data.");
            } else {
                out.write(symbol);
            }
        }
        return 1;
    }

    // ---- heap fields

    private int u16(int at) {
        return (mem[at] & 0xFF) | (mem[at + 1] & 0xFF) << 8;
    }

    private void setU16(int at, int v) {
        mem[at] = (byte) v;
        mem[at + 1] = (byte) (v >> 8);
    }

    private int u32(int at) {
        return u16(at) | u16(at + 2) << 16;
    }

    private void setU32(int at, int v) {
        setU16(at, v);
        setU16(at + 2, v >>> 16);
    }

    private int numStats(int c) {
        return mem[c] & 0xFF;
    }

    private int flags(int c) {
        return mem[c + 1] & 0xFF;
    }

    private int summFreq(int c) {
        return u16(c + 2);
    }

    private void setSummFreq(int c, int v) {
        setU16(c + 2, v);
    }

    private int stats(int c) {
        return u32(c + 4);
    }

    private int suffix(int c) {
        return u32(c + 8);
    }

    /**
     * The state starts at c + 2, so its Successor lies at c + 4, where a larger context keeps
     * Stats.
     */
    private static int oneState(int c) {
        return c + 2;
    }

    private int symbol(int s) {
        return mem[s] & 0xFF;
    }

    private int freq(int s) {
        return mem[s + 1] & 0xFF;
    }

    private void setFreq(int s, int v) {
        mem[s + 1] = (byte) v;
    }

    private int successor(int s) {
        return u32(s + 2);
    }

    private void setSuccessor(int s, int v) {
        setU32(s + 2, v);
    }

    private void copyState(int to, int from) {
        System.arraycopy(mem, from, mem, to, 6);
    }

    private void swapStates(int a, int b) {
        for (int i = 0; i < 6; i++) {
            byte t = mem[a + i];
            mem[a + i] = mem[b + i];
            mem[b + i] = t;
        }
    }

    /**
     * For example, 'A' (0x41) gets the flag and '0' (0x30) does not.
     */
    private static int hiBit(int symbol, int flag) {
        return symbol >= 0x40 ? flag : 0;
    }

    // ---- unit allocator

    private int u2b(int nu) {
        return nu * UNIT_SIZE;
    }

    private int u2i(int nu) {
        return units2Indx[nu - 1];
    }

    /**
     * Writes the stamp, the old head as Next and the unit count of the class, which glueFreeBlocks
     * reads back, then makes the node the head.
     */
    private void insertNode(int node, int indx) {
        setU32(node, EMPTY_NODE);
        setU32(node + 4, freeList[indx]);
        setU32(node + 8, indx2Units[indx]);
        freeList[indx] = node;
    }

    /**
     * The caller must make sure freeList[indx] is not 0.
     */
    private int removeNode(int indx) {
        int node = freeList[indx];
        freeList[indx] = u32(node + 4);
        return node;
    }

    /**
     * Keeps the first newIndx units and frees the rest. For example, cutting 15 units down to 10
     * leaves 5, and no class holds exactly 5; 4 units go to class 3, and the last unit at ptr + 48
     * goes to class 0, since nu - k - 1 equals units - 1 for these small remainders.
     */
    private void splitBlock(int ptr, int oldIndx, int newIndx) {
        int nu = indx2Units[oldIndx] - indx2Units[newIndx];
        ptr += u2b(indx2Units[newIndx]);
        int i = u2i(nu);
        if (indx2Units[i] != nu) {
            int k = indx2Units[--i];
            insertNode(ptr + u2b(k), nu - k - 1);
        }
        insertNode(ptr, i);
    }

    private void glueFreeBlocks() {
        glueCount = 1 << 13;
        if (loUnit != hiUnit) {
            // Zeroing this word keeps a free block that ends at the gap from seeing a stale stamp
            // there and merging into the gap.
            setU32(loUnit, 0);
        }
        // Chains every free block, each merged with the free blocks right above it.
        int head = 0;
        int prev = -1;
        for (int i = 0; i < INDEXES; i++) {
            int next = freeList[i];
            freeList[i] = 0;
            while (next != 0) {
                int node = next;
                int nu = u32(node + 8);
                // A count of 0 marks a block already absorbed by the block below it. It is left
                // out of the chain, but its Next is still followed, since only its count was
                // cleared.
                if (nu != 0) {
                    if (prev < 0) {
                        head = node;
                    } else {
                        setU32(prev + 4, node);
                    }
                    prev = node;
                    int node2;
                    // Absorbs each neighbour right above that carries EMPTY_NODE, adding its units
                    // and setting its count to 0.
                    while (u32(node2 = node + u2b(nu)) == EMPTY_NODE) {
                        nu += u32(node2 + 8);
                        setU32(node2 + 8, 0);
                        setU32(node + 8, nu);
                    }
                }
                // This node's old Next is read before a later kept node overwrites it through
                // prev, so the walk stays on the original free list.
                next = u32(node + 4);
            }
        }
        if (prev >= 0) {
            setU32(prev + 4, 0);
        }
        while (head != 0) {
            int node = head;
            head = u32(node + 4);
            int nu = u32(node + 8);
            if (nu == 0) {
                continue;
            }
            // Blocks over 128 units are cut into top-class pieces, and the remainder is filed as
            // in splitBlock; for example, 300 units give two 128-unit blocks and one of 44.
            for (; nu > 128; nu -= 128, node += u2b(128)) {
                insertNode(node, INDEXES - 1);
            }
            int i = u2i(nu);
            if (indx2Units[i] != nu) {
                int k = indx2Units[--i];
                insertNode(node + u2b(k), nu - k - 1);
            }
            insertNode(node, i);
        }
    }

    private int allocUnitsRare(int indx) {
        if (glueCount == 0) {
            glueFreeBlocks();
            if (freeList[indx] != 0) {
                return removeNode(indx);
            }
        }
        // Splits the smallest larger free block. Past the largest class it takes units from the
        // top of the text area by lowering unitsStart, and it returns 0 when that would leave no
        // free text byte.
        int i = indx;
        do {
            if (++i == INDEXES) {
                int numBytes = u2b(indx2Units[indx]);
                glueCount--;
                if (unitsStart - text > numBytes) {
                    unitsStart -= numBytes;
                    return unitsStart;
                }
                return 0;
            }
        } while (freeList[i] == 0);
        int block = removeNode(i);
        splitBlock(block, i, indx);
        return block;
    }

    /**
     * Tries the exact free list, then the gap above loUnit, then allocUnitsRare; a result of 0
     * means the heap is full.
     */
    private int allocUnits(int indx) {
        if (freeList[indx] != 0) {
            return removeNode(indx);
        }
        int numBytes = u2b(indx2Units[indx]);
        if (numBytes <= hiUnit - loUnit) {
            int block = loUnit;
            loUnit += numBytes;
            return block;
        }
        return allocUnitsRare(indx);
    }

    /**
     * If the class does not change, the block stays. Otherwise the states move into a free block
     * of the smaller class when one exists, or the tail is split off in place.
     */
    private int shrinkUnits(int oldPtr, int oldNU, int newNU) {
        int i0 = u2i(oldNU);
        int i1 = u2i(newNU);
        if (i0 == i1) {
            return oldPtr;
        }
        if (freeList[i1] != 0) {
            int ptr = removeNode(i1);
            System.arraycopy(mem, oldPtr, mem, ptr, u2b(newNU));
            insertNode(oldPtr, i0);
            return ptr;
        }
        splitBlock(oldPtr, i0, i1);
        return oldPtr;
    }

    // ---- model

    private void restartModel() {
        Arrays.fill(freeList, 0);
        text = 1;
        hiUnit = text + size;
        // The unit area takes 7/8 of the heap in whole units. With 1 MB, 1048576 / 8 / 12 * 7 * 12
        // = 917448, so loUnit = 1 + 1048576 - 917448 = 131129.
        loUnit = unitsStart = hiUnit - size / 8 / UNIT_SIZE * 7 * UNIT_SIZE;
        glueCount = 0;

        orderFall = maxOrder;
        // For example, order 6 gives -7.
        runLength = initRL = -Math.min(maxOrder, 12) - 1;
        prevSuccess = 0;

        hiUnit -= UNIT_SIZE;
        minContext = maxContext = hiUnit;
        setU32(minContext + 8, 0);
        mem[minContext] = (byte) 255;
        mem[minContext + 1] = 0;
        setSummFreq(minContext, 256 + 1);
        foundState = loUnit;
        setU32(minContext + 4, foundState);
        // The 256 six-byte states take 1536 bytes, which is 128 units.
        loUnit += u2b(256 / 2);
        for (int i = 0; i < 256; i++) {
            int s = foundState + 6 * i;
            mem[s] = (byte) i;
            mem[s + 1] = 1;
            setSuccessor(s, 0);
        }
        // m is the first count whose class exceeds row i, and it carries over from row to row. Row
        // 0 gets m = 1, which halves each weight, and columns 8 apart share one value.
        for (int i = 0, m = 0; i < 25; i++) {
            while (ns2Indx[m] <= i) {
                m++;
            }
            for (int k = 0; k < 8; k++) {
                int val = BIN_SCALE - INIT_BIN_ESC[k] / (m + 1);
                for (int j = 0; j < 64; j += 8) {
                    binSumm[i][k + j] = val;
                }
            }
        }
        // For row 0, m becomes 1, so each entry starts at (2 + 5) << 3 = 56 with shift 3 and count
        // 7.
        for (int i = 0, m = 0; i < 24; i++) {
            while (ns2Indx[m + 3] <= i + 3) {
                m++;
            }
            for (int k = 0; k < 32; k++) {
                int see = i * 32 + k;
                seeShift[see] = PERIOD_BITS - 4;
                seeSumm[see] = (2 * m + 5) << seeShift[see];
                seeCount[see] = 7;
            }
        }
    }

    /**
     * Walks suffixes from c until the coded symbol's state has a successor other than upBranch,
     * its text position, and collects the states still pointing there in ps. It then makes one
     * one-symbol context per collected state and links each state to it. skip leaves foundState
     * for the caller to link, and s1 is a state in the first suffix the caller already found. The
     * result is 0 when no unit is left.
     */
    private int createSuccessors(boolean skip, int s1, int c) {
        int upBranch = successor(foundState);
        int fSymbol = symbol(foundState);
        int numPs = 0;
        if (!skip) {
            ps[numPs++] = foundState;
        }
        while (suffix(c) != 0) {
            int s;
            c = suffix(c);
            if (s1 != 0) {
                s = s1;
                s1 = 0;
            } else if (numStats(c) != 0) {
                // The search has no bound; it relies on every suffix holding the symbol.
                for (s = stats(c); symbol(s) != fSymbol; s += 6) {
                }
                if (freq(s) < MAX_FREQ - 9) {
                    setFreq(s, freq(s) + 1);
                    setSummFreq(c, summFreq(c) + 1);
                }
            } else {
                s = oneState(c);
                if (numStats(suffix(c)) == 0 && freq(s) < 24) {
                    setFreq(s, freq(s) + 1);
                }
            }
            int successor = successor(s);
            if (successor != upBranch) {
                c = successor;
                // With no state to link, the existing context is returned as it is.
                if (numPs == 0) {
                    return c;
                }
                break;
            }
            ps[numPs++] = s;
        }

        // The new contexts predict upSymbol, the text byte that followed the coded symbol.
        int upSymbol = mem[upBranch] & 0xFF;
        int upFreq;
        int flags = hiBit(fSymbol, 0x10) + hiBit(upSymbol, 0x08);
        if (numStats(c) == 0) {
            upFreq = freq(oneState(c));
        } else {
            int s = stats(c);
            while (symbol(s) != upSymbol) {
                s += 6;
            }
            int cf = freq(s) - 1;
            int s0 = summFreq(c) - numStats(c) - cf;
            // For example, count 4 (cf 3) with s0 10 gives 1 + 1 = 2, because 6 <= 10 and 15 > 10;
            // cf 9 with s0 10 gives 1 + (9 + 20 - 3) / 10 = 3.
            upFreq = 1 + ((2 * cf <= s0) ? (5 * cf > s0 ? 1 : 0) : (cf + 2 * s0 - 3) / s0);
        }

        do {
            int c1;
            if (hiUnit != loUnit) {
                c1 = hiUnit -= UNIT_SIZE;
            } else if (freeList[0] != 0) {
                c1 = removeNode(0);
            } else {
                c1 = allocUnitsRare(0);
                if (c1 == 0) {
                    return 0;
                }
            }
            mem[c1] = 0;
            mem[c1 + 1] = (byte) flags;
            mem[c1 + 2] = (byte) upSymbol;
            mem[c1 + 3] = (byte) upFreq;
            // The successor points one byte further into the text, at the byte after upSymbol.
            setSuccessor(oneState(c1), upBranch + 1);
            setU32(c1 + 8, c);
            // ps is popped from its end, so the shortest context's state is linked first and each
            // new context uses the one made before it as its suffix.
            setSuccessor(ps[--numPs], c1);
            c = c1;
        } while (numPs != 0);
        return c;
    }

    /**
     * The current text position becomes the successor of foundState and of each suffix state that
     * also has none, with orderFall raised at each step. A successor found still in the text is
     * turned into real contexts. The result is 0 if that building fails, or the root when the
     * chain ends.
     */
    private int reduceOrder(int s1, int c) {
        int s = 0;
        int c1 = c;
        int upBranch = text;
        int fSymbol = symbol(foundState);
        setSuccessor(foundState, upBranch);
        orderFall++;
        for (;;) {
            if (s1 != 0) {
                c = suffix(c);
                s = s1;
                s1 = 0;
            } else {
                if (suffix(c) == 0) {
                    return c;
                }
                c = suffix(c);
                if (numStats(c) != 0) {
                    s = stats(c);
                    while (symbol(s) != fSymbol) {
                        s += 6;
                    }
                    if (freq(s) < MAX_FREQ - 9) {
                        setFreq(s, freq(s) + 2);
                        setSummFreq(c, summFreq(c) + 2);
                    }
                } else {
                    s = oneState(c);
                    if (freq(s) < 32) {
                        setFreq(s, freq(s) + 1);
                    }
                }
            }
            if (successor(s) != 0) {
                break;
            }
            setSuccessor(s, upBranch);
            orderFall++;
        }
        if (successor(s) <= upBranch) {
            int s2 = foundState;
            // createSuccessors reads foundState, so foundState is set to s for the call and
            // restored after it.
            foundState = s;
            setSuccessor(s, createSuccessors(false, 0, c));
            foundState = s2;
        }
        // The coded state then points straight at the new context, and text steps back over the
        // byte just stored.
        if (orderFall == 1 && c1 == maxContext) {
            setSuccessor(foundState, successor(s));
            text--;
        }
        return successor(s);
    }

    /**
     * First raises the symbol's count in the suffix of minContext. At orderFall 0 it then jumps to
     * new contexts. Otherwise it stores the symbol in the text, finds or builds the successor
     * context, and adds the symbol to each context from maxContext down to just above minContext.
     * Every allocation failure restarts the model.
     */
    private void updateModel() {
        int fSuccessor = successor(foundState);
        int fFreq = freq(foundState);
        int fSymbol = symbol(foundState);
        int s = 0;
        int c;

        // In a block, the state swaps one place forward when its count reaches the count of the
        // state before it, and s keeps it for createSuccessors.
        if (fFreq < MAX_FREQ / 4 && suffix(minContext) != 0) {
            c = suffix(minContext);
            if (numStats(c) == 0) {
                s = oneState(c);
                if (freq(s) < 32) {
                    setFreq(s, freq(s) + 1);
                }
            } else {
                s = stats(c);
                if (symbol(s) != fSymbol) {
                    do {
                        s += 6;
                    } while (symbol(s) != fSymbol);
                    if (freq(s) >= freq(s - 6)) {
                        swapStates(s, s - 6);
                        s -= 6;
                    }
                }
                if (freq(s) < MAX_FREQ - 9) {
                    setFreq(s, freq(s) + 2);
                    setSummFreq(c, summFreq(c) + 2);
                }
            }
        }

        c = maxContext;
        // skip is true because foundState is linked to cs right here.
        if (orderFall == 0 && fSuccessor != 0) {
            int cs = createSuccessors(true, s, minContext);
            if (cs == 0) {
                restartModel();
            } else {
                setSuccessor(foundState, cs);
                minContext = maxContext = cs;
            }
            return;
        }

        mem[text++] = (byte) fSymbol;
        int successor = text;
        if (text >= unitsStart) {
            restartModel();
            return;
        }

        if (fSuccessor == 0) {
            fSuccessor = reduceOrder(s, minContext);
            if (fSuccessor == 0) {
                restartModel();
                return;
            }
        } else if (fSuccessor < unitsStart) {
            fSuccessor = createSuccessors(false, s, minContext);
            if (fSuccessor == 0) {
                restartModel();
                return;
            }
        }

        // From orderFall 0 on, the new states point at the real context instead of the text.
        if (--orderFall == 0) {
            successor = fSuccessor;
            if (maxContext != minContext) {
                text--;
            }
        }

        int ns = numStats(minContext);
        // For example, NumStats 3, SummFreq 40 and fFreq 10 give s0 = 40 - 3 - 10 = 27.
        int s0 = summFreq(minContext) - ns - fFreq;
        int flag = hiBit(fSymbol, 0x08);

        for (; c != minContext; c = suffix(c)) {
            int ns1 = numStats(c);
            if (ns1 != 0) {
                // An odd NumStats means the states fill their units exactly. ns1 = 3 needs class 2
                // with 3 units for a fifth state, while for ns1 = 9 six states already fit in
                // class 4 with 6 units.
                if ((ns1 & 1) != 0) {
                    int oldNU = (ns1 + 1) >> 1;
                    int i = u2i(oldNU);
                    if (i != u2i(oldNU + 1)) {
                        int ptr = allocUnits(i + 1);
                        if (ptr == 0) {
                            restartModel();
                            return;
                        }
                        int oldPtr = stats(c);
                        System.arraycopy(mem, oldPtr, mem, ptr, u2b(oldNU));
                        insertNode(oldPtr, i);
                        setU32(c + 4, ptr);
                    }
                }
                setSummFreq(c, summFreq(c) + (3 * ns1 + 1 < ns ? 1 : 0));
            } else {
                // A one-symbol context gets a one-unit block for its state and the new one; the
                // old count is doubled if it is below 30, otherwise it becomes 120.
                int s2 = allocUnits(0);
                if (s2 == 0) {
                    restartModel();
                    return;
                }
                copyState(s2, oneState(c));
                setU32(c + 4, s2);
                if (freq(s2) < MAX_FREQ / 4 - 1) {
                    setFreq(s2, freq(s2) << 1);
                } else {
                    setFreq(s2, MAX_FREQ - 4);
                }
                setSummFreq(c, freq(s2) + initEsc + (ns > 2 ? 1 : 0));
            }
            // For example, fFreq 4, SummFreq 20 and s0 40 give cf = 208 and sf = 60. That is under
            // 360, so cf = 1 + 1 + 0 = 2 and SummFreq rises by 4.
            long cf = 2L * fFreq * (summFreq(c) + 6);
            long sf = (long) s0 + summFreq(c);
            if (cf < 6 * sf) {
                cf = 1 + (cf > sf ? 1 : 0) + (cf >= 4 * sf ? 1 : 0);
                setSummFreq(c, summFreq(c) + 4);
            } else {
                cf = 4 + (cf > 9 * sf ? 1 : 0) + (cf > 12 * sf ? 1 : 0) + (cf > 15 * sf ? 1 : 0);
                setSummFreq(c, summFreq(c) + (int) cf);
            }
            // ns1 + 1 states exist already, so the new state goes right after the last one.
            int s2 = stats(c) + 6 * (ns1 + 1);
            setSuccessor(s2, successor);
            mem[s2] = (byte) fSymbol;
            mem[s2 + 1] = (byte) cf;
            mem[c + 1] |= (byte) flag;
            mem[c] = (byte) (ns1 + 1);
        }
        maxContext = minContext = fSuccessor;
    }

    /**
     * Halves the counts of minContext, keeps the states sorted by count and drops states that fall
     * to 0. It then recomputes SummFreq and the flags and leaves foundState on the first state.
     */
    private void rescale() {
        int mc = minContext;
        int stats = stats(mc);
        int s = foundState;
        // The found state moves to the front.
        if (s != stats) {
            byte[] tmp = Arrays.copyOfRange(mem, s, s + 6);
            System.arraycopy(mem, stats, mem, stats + 6, s - stats);
            System.arraycopy(tmp, 0, mem, stats, 6);
            s = stats;
        }
        // Subtracting every old count from esc in the loop leaves the escape share.
        int esc = summFreq(mc) - freq(s);
        // At orderFall 0 the adder is 0, so a count of 1 halves to 0 and the state is dropped; for
        // example, 126 then becomes (126 + 4) >> 1 = 65 for the found state.
        int adder = orderFall != 0 ? 1 : 0;
        setFreq(s, (freq(s) + 4 + adder) >> 1);
        int sumFreq = freq(s);

        int i = numStats(mc);
        do {
            s += 6;
            esc -= freq(s);
            setFreq(s, (freq(s) + adder) >> 1);
            sumFreq += freq(s);
            // Insertion sort: a state larger than its predecessor moves forward past every smaller
            // one.
            if (freq(s) > freq(s - 6)) {
                int s1 = s;
                byte[] tmp = Arrays.copyOfRange(mem, s1, s1 + 6);
                int tmpFreq = tmp[1] & 0xFF;
                do {
                    copyState(s1, s1 - 6);
                    s1 -= 6;
                } while (s1 != stats && tmpFreq > freq(s1 - 6));
                System.arraycopy(tmp, 0, mem, s1, 6);
            }
        } while (--i != 0);

        // Sorting puts the zero counts last; they are counted back from the end, and each one adds
        // 1 to esc.
        if (freq(s) == 0) {
            int numStats = numStats(mc);
            i = 0;
            do {
                i++;
                s -= 6;
            } while (freq(s) == 0);
            esc += i;
            mem[mc] = (byte) (numStats - i);
            if (numStats(mc) == 0) {
                int sym = symbol(stats);
                // For example, count 10 with esc 4 gives (20 + 3) / 4 = 5, capped at 41.
                int f = (2 * freq(stats) + esc - 1) / esc;
                if (f > MAX_FREQ / 3) {
                    f = MAX_FREQ / 3;
                }
                // The state is copied out first because insertNode writes over the start of the
                // freed block.
                byte[] tmp = Arrays.copyOfRange(mem, stats, stats + 6);
                insertNode(stats, u2i((numStats + 2) >> 1));
                foundState = oneState(mc);
                System.arraycopy(tmp, 0, mem, foundState, 6);
                setFreq(foundState, f);
                mem[mc + 1] = (byte) ((flags(mc) & 0x10) + hiBit(sym, 0x08));
                return;
            }
            // For example, 7 states in 4 units shrinking to 5 states need 3 units.
            int n0 = (numStats + 2) >> 1;
            int n1 = (numStats(mc) + 2) >> 1;
            if (n0 != n1) {
                setU32(mc + 4, shrinkUnits(stats, n0, n1));
            }
            int f = flags(mc) & ~0x08;
            s = stats(mc);
            for (i = numStats(mc); i >= 0; i--, s += 6) {
                f |= hiBit(symbol(s), 0x08);
            }
            mem[mc + 1] = (byte) f;
        }
        // esc is halved with rounding up, so esc 5 keeps 3.
        setSummFreq(mc, sumFreq + esc - (esc >> 1));
        mem[mc + 1] |= 0x04;
        foundState = stats(mc);
    }

    private void nextContext() {
        int c = successor(foundState);
        // A successor above text is a real context rather than a text position.
        if (orderFall == 0 && c > text) {
            minContext = maxContext = c;
        } else {
            updateModel();
        }
    }

    /**
     * For example, at shift 3 the count runs down from 7; at 0 the sum doubles, the count becomes
     * 24 and the shift becomes 4.
     */
    private void seeUpdate(int see) {
        if (seeShift[see] < PERIOD_BITS && --seeCount[see] == 0) {
            seeSumm[see] = (seeSumm[see] << 1) & 0xFFFF;
            seeCount[see] = 3 << seeShift[see]++;
        }
    }

    private int makeEscFreq(int numMasked) {
        int mc = minContext;
        int ns = numStats(mc);
        if (ns == 255) {
            escFreq = 1;
            return DUMMY_SEE;
        }
        // ns = 1 gives row ns2Indx[3] - 3 = 0. The column adds 1 for a high SummFreq, 2 when this
        // context has few states next to its suffix plus the masked ones, and the flag bits 0x04,
        // 0x08 and 0x10, reaching at most 31.
        int see = (ns2Indx[ns + 2] - 3) * 32
                + (summFreq(mc) > 11 * (ns + 1) ? 1 : 0)
                + (2 * ns < numStats(suffix(mc)) + numMasked ? 2 : 0)
                + flags(mc);
        // For example, seeSumm 56 at shift 3 gives r = 7; the sum drops to 49 and escFreq is 7 (it
        // would be 1 if r were 0).
        int r = seeSumm[see] >>> seeShift[see];
        seeSumm[see] = (seeSumm[see] - r) & 0xFFFF;
        escFreq = r + (r == 0 ? 1 : 0);
        return see;
    }

    /** The next symbol, -1 at the end mark, -2 for bad data. */
    private int decodeSymbol() {
        Arrays.fill(masked, false);
        int mc = minContext;
        if (numStats(mc) != 0) {
            int s = stats(mc);
            int count = rc.threshold(summFreq(mc));
            int hiCnt = freq(s);
            if (count < hiCnt) {
                rc.decode(0, hiCnt);
                foundState = s;
                int symbol = symbol(s);
                // For example, a first-state count of 20 out of a SummFreq of 40 counts as a
                // success.
                prevSuccess = (2 * hiCnt >= summFreq(mc)) ? 1 : 0;
                runLength += prevSuccess;
                setSummFreq(mc, summFreq(mc) + 4);
                setFreq(s, hiCnt + 4);
                if (hiCnt + 4 > MAX_FREQ) {
                    rescale();
                }
                nextContext();
                return symbol;
            }
            prevSuccess = 0;
            for (int i = numStats(mc); i > 0; i--) {
                s += 6;
                if ((hiCnt += freq(s)) > count) {
                    rc.decode(hiCnt - freq(s), freq(s));
                    foundState = s;
                    int symbol = symbol(s);
                    update1();
                    return symbol;
                }
            }
            // A threshold past SummFreq cannot be a symbol or an escape.
            if (count >= summFreq(mc)) {
                return -2;
            }
            rc.decode(hiCnt, summFreq(mc) - hiCnt);
            for (int i = numStats(mc); i >= 0; i--, s -= 6) {
                masked[symbol(s)] = true;
            }
        } else {
            int s = oneState(mc);
            int[] row = binSumm[ns2Indx[freq(s) - 1]];
            int col = ns2BSIndx[numStats(suffix(mc))] + prevSuccess + flags(mc) + ((runLength >> 26) & 0x20);
            int prob = row[col];
            if (rc.threshold(BIN_SCALE) < prob) {
                rc.decode(0, prob);
                // For example, prob 8192 has mean (8192 + 32) >> 7 = 64 and rises to 8256. After
                // an escape it falls to 8128, and initEsc takes EXP_ESCAPE[7].
                row[col] = prob + (1 << 7) - mean(prob);
                foundState = s;
                int symbol = symbol(s);
                if (freq(s) < 196) {
                    setFreq(s, freq(s) + 1);
                }
                prevSuccess = 1;
                runLength++;
                nextContext();
                return symbol;
            }
            rc.decode(prob, BIN_SCALE - prob);
            prob -= mean(prob);
            row[col] = prob;
            initEsc = EXP_ESCAPE[prob >> 10];
            masked[symbol(s)] = true;
            prevSuccess = 0;
        }
        for (;;) {
            // numMasked is the previous NumStats, so suffixes with the same NumStats hold only
            // masked symbols and are skipped; the difference gives num, the number of unmasked
            // states.
            int numMasked = numStats(minContext);
            do {
                orderFall++;
                if (suffix(minContext) == 0) {
                    // An escape past the root is the end mark.
                    return -1;
                }
                minContext = suffix(minContext);
            } while (numStats(minContext) == numMasked);
            mc = minContext;
            int hiCnt = 0;
            int s = stats(mc);
            int num = numStats(mc) - numMasked;
            for (int i = 0; i != num; s += 6) {
                if (!masked[symbol(s)]) {
                    hiCnt += freq(s);
                    ps[i++] = s;
                }
            }
            int see = makeEscFreq(numMasked);
            int freqSum = escFreq + hiCnt;
            int count = rc.threshold(freqSum);
            if (count < hiCnt) {
                int k = 0;
                hiCnt = 0;
                while ((hiCnt += freq(ps[k])) <= count) {
                    k++;
                }
                s = ps[k];
                rc.decode(hiCnt - freq(s), freq(s));
                seeUpdate(see);
                foundState = s;
                int symbol = symbol(s);
                setSummFreq(mc, summFreq(mc) + 4);
                setFreq(s, freq(s) + 4);
                if (freq(s) > MAX_FREQ) {
                    rescale();
                }
                // orderFall is above 0 after the escape, so updateModel runs directly.
                runLength = initRL;
                updateModel();
                return symbol;
            }
            if (count >= freqSum) {
                return -2;
            }
            rc.decode(hiCnt, freqSum - hiCnt);
            // An escape adds the whole total to the SEE sum, which raises this slot's later escape
            // estimates.
            seeSumm[see] = (seeSumm[see] + freqSum) & 0xFFFF;
            for (int i = 0; i < num; i++) {
                masked[symbol(ps[i])] = true;
            }
        }
    }

    private static int mean(int prob) {
        // prob / 128 with 32 added first; this is the adaptation step for binSumm.
        return (prob + (1 << (PERIOD_BITS - 2))) >> PERIOD_BITS;
    }

    /**
     * Raises a non-first state's count by 4. If it now exceeds the state before it, the two swap
     * to keep descending order, and only then is the count checked against MAX_FREQ for rescale.
     */
    private void update1() {
        int s = foundState;
        setFreq(s, freq(s) + 4);
        setSummFreq(minContext, summFreq(minContext) + 4);
        if (freq(s) > freq(s - 6)) {
            swapStates(s, s - 6);
            foundState = s -= 6;
            if (freq(s) > MAX_FREQ) {
                rescale();
            }
        }
        nextContext();
    }
}
