/*
 * Holds a named byte value with a modification code and an optional cached string form, and
 * converts between binary and text when a directory context is attached. Names ending in "GUID" or
 * "Sid" are converted only if the context reports it converts that kind. getDecodedValue turns
 * stored binary into text encoded by the context, and setEncodedValue parses such text back to
 * binary before storing it. A failed conversion is swallowed rather than thrown.
 */
package RenvaVio;

public class NamedValue extends ValueBase {
    private int modOp;
    private String name;
    private byte[] value;
    private String stringValue = null;
    private DirectoryContext context;

    public NamedValue() {
        this("", "", 0);
    }

    public NamedValue(String name) {
        this(name, DEFAULT_VALUE, 0);
    }

    public NamedValue(String name, String value) {
        this(name, value, 0);
    }

    public NamedValue(String name, String value, int modop) {
        this(name, ByteUtils.toBytes(value), modop);
        // The string is cached only after the byte conversion; setValue and setEncodedValue both
        // clear it, so getStringValue returns null once the bytes are replaced.
        this.stringValue = value;
    }

    public NamedValue(String name, byte[] value, int modop) {
        this(null, name, value, modop);
    }

    /**
     * Every other constructor ends here with a null context, so GUID and SID conversion stays off
     * until setContext is called.
     */
    public NamedValue(DirectoryContext context, String name, byte[] value, int modop) {
        this.context = context;
        this.modOp = modop;
        this.name = name;
        this.value = value;
    }

    public int getModOp() {
        return modOp;
    }

    public String getName() {
        return name;
    }

    public byte[] getValue() {
        return value;
    }

    public byte[] getDecodedValue() {
        return decodeValue(getValue());
    }

    public String getStringValue() {
        return stringValue;
    }

    public void setModOp(int modop)
            throws ConnectorException {
        // Only 0, 1 and 2 are accepted; any other value raises error 202 and leaves the current
        // code unchanged.
        if ((modop < 0) || (modop > 2)) {
            throw new ConnectorException(202, "Invalid ModOp value.");
        }
        this.modOp = modop;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(byte[] value) {
        this.value = value;
        this.stringValue = null;
    }

    public void setEncodedValue(byte[] value) {
        setValue(encodeValue(value));
    }

    public void setContext(DirectoryContext context) {
        this.context = context;
    }

    private byte[] decodeValue(byte[] val) {
        byte[] value = val;
        try {
            // Conversion needs a context, a non-empty name and a non-empty value; otherwise the
            // input array itself is returned.
            if ((context != null) && (!(ByteUtils.isEmpty(name))) && (val != null) && (val.length > 0)) {
                if ((context.convertsGuids()) && (name.endsWith("GUID"))) {
                    value = context.encodeString(ByteUtils.formatGuid(val));
                } else if ((context.convertsSids()) &&
                        (name.endsWith("Sid")) && (val.length >= 28)) {
                    // A SID needs at least 28 bytes. Bytes 0 and 1 become the first two numbers,
                    // printed as signed bytes, and bytes 2 to 7 are skipped. Five 4-byte
                    // little-endian values at offsets 8, 12, 16, 20 and 24 follow, giving text of
                    // the form S-a-b-c-d-e-f-g.
                    int ofs = 0;
                    String sid = "S";
                    sid += "-" + val[(ofs++)];
                    sid += "-" + val[(ofs++)];
                    ofs += 6;
                    sid += "-" + ByteUtils.readLittleEndian(val, ofs, 4);
                    ofs += 4;
                    sid += "-" + ByteUtils.readLittleEndian(val, ofs, 4);
                    ofs += 4;
                    sid += "-" + ByteUtils.readLittleEndian(val, ofs, 4);
                    ofs += 4;
                    sid += "-" + ByteUtils.readLittleEndian(val, ofs, 4);
                    ofs += 4;
                    sid += "-" + ByteUtils.readLittleEndian(val, ofs, 4);
                    value = context.encodeString(sid);
                }
            }
        } catch (Exception ignored) {
        }
        // Because value is assigned only after encodeString succeeds, any exception returns the
        // original bytes.
        return value;
    }

    private byte[] encodeValue(byte[] val) {
        byte[] value = val;
        try {
            if ((context != null) && (!(ByteUtils.isEmpty(name))) && (val != null) && (val.length > 0)) {
                if ((context.convertsGuids()) && (name.endsWith("GUID"))) {
                    value = ByteUtils.parseGuid(context.decodeString(val));
                } else if ((context.convertsSids()) && (name.endsWith("Sid"))) {
                    String sid = context.decodeString(val);
                    String[] vals = ByteUtils.split(sid, "-", true,
                            true);
                    // Text that splits into fewer than eight parts, or does not begin with "S", is
                    // returned unconverted.
                    if ((vals == null) || (vals.length < 8) || (!(vals[0].equals("S")))) {
                        return value;
                    }
                    int ofs = 0;
                    value = new byte[28];
                    // Builds the 28-byte layout the decoder reads. Part 1 goes to offset 0. Part 2
                    // is written at offset 1 and again at offset 7, after a 5-byte skip. Parts 3
                    // to 7 go as 4-byte little-endian values at offsets 8 to 24. For example,
                    // S-1-5-... writes 1 at offset 0 and 5 at offsets 1 and 7.
                    for (int i = 1; i < 8; i++) {
                        if (i == 1) {
                            value[(ofs++)] = (byte) (Integer.parseInt(vals[i]) & 0xFF);
                        } else if (i == 2) {
                            value[(ofs++)] = (byte) (Integer.parseInt(vals[i]) & 0xFF);
                            ofs += 5;
                            value[(ofs++)] = (byte) (Integer.parseInt(vals[i]) & 0xFF);
                        } else {
                            ByteUtils.writeLittleEndian(Long.parseLong(vals[i]),
                                    value, ofs, 4);
                            ofs += 4;
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
        // Value is replaced by the new 28-byte array before the loop, so a part that fails to
        // parse leaves that partly filled array as the result.
        return value;
    }

    @Override
    public Object clone()
            throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public String getEncoding() {
        // Protocol version 3 or higher forces UTF8; without a context the base class decides.
        if ((context != null) && (context.getProtocolVersion() >= 3)) {
            return "UTF8";
        }
        return super.getEncoding();
    }
}
