/*
 * Holds a directory session's fixed settings and converts attribute values between bytes and text
 * by protocol version.
 */
package RenvaVio;

import java.nio.charset.StandardCharsets;

/**
 * The settings of a directory session that its attribute values follow: the protocol version, and
 * whether GUID and SID values are shown as text.
 */
public class DirectoryContext {
    /**
     * Version 3 and above select UTF-8; anything lower selects Latin-1.
     */
    private final int protocolVersion;
    private final boolean convertGuids;
    private final boolean convertSids;

    public DirectoryContext(int protocolVersion, boolean convertGuids, boolean convertSids) {
        this.protocolVersion = protocolVersion;
        this.convertGuids = convertGuids;
        this.convertSids = convertSids;
    }

    public boolean convertsGuids() {
        return convertGuids;
    }

    public boolean convertsSids() {
        return convertSids;
    }

    /** The text of a value in the protocol's encoding (UTF-8 from version 3, else Latin-1). */
    public String decodeString(byte[] value) {
        // For example, the bytes C3 A9 read as one character, é, under version 3, but as two
        // characters under version 2.
        return new String(value, protocolVersion >= 3 ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1);
    }

    /**
     * Mirrors decodeString, so text survives a round trip when the charset can hold it; Latin-1
     * replaces characters outside its range.
     */
    public byte[] encodeString(String value) {
        return value.getBytes(protocolVersion >= 3 ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1);
    }

    public int getProtocolVersion() {
        return protocolVersion;
    }
}
