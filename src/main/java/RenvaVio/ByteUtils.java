/*
 * Static helpers that convert GUIDs between bytes and text, read and write little-endian integers,
 * split and test strings, and encode text as UTF-8.
 */
package RenvaVio;

import java.nio.charset.StandardCharsets;

/**
 * Static helpers for byte arrays.
 */
public final class ByteUtils {
	private ByteUtils() {
	}

	/**
	 * The text form of a 16-byte GUID as Active Directory stores it: the first three groups are
	 * little-endian, the last two in byte order ("xxxxxxxx-xxxx-xxxx-xxxx-xxxxxxxxxxxx").
	 */
	public static String formatGuid(byte[] guid) {
		StringBuilder out = new StringBuilder();
		// Bytes 00 01 through 0f give "03020100-0504-0706-0809-0a0b0c0d0e0f"; guid must hold at
		// least 16 bytes.
		for (int i = 0; i < 16; i++) {
			if (i == 4 || i == 6 || i == 8 || i == 10) out.append('-');
			out.append(String.format("%02x", guid[GUID_ORDER[i]] & 0xFF));
		}
		return out.toString();
	}

	/** The byte read for each hex pair of the text form, in text order. */
	private static final int[] GUID_ORDER = {3, 2, 1, 0, 5, 4, 7, 6, 8, 9, 10, 11, 12, 13, 14, 15};

	public static boolean isEmpty(String text) {
		return text == null || text.isEmpty();
	}

	/** The 16 bytes of a GUID in its text form (see formatGuid); braces are allowed. */
	public static byte[] parseGuid(String text) {
		String hex = text.replace("{", "").replace("}", "").replace("-", "");
		// After braces and dashes are removed, only the count of hex digits is checked here; a
		// pair that is not hex throws NumberFormatException from parseInt.
		if (hex.length() != 32) throw new IllegalArgumentException("Invalid GUID: " + text);
		byte[] guid = new byte[16];
		for (int i = 0; i < 16; i++) {
			guid[GUID_ORDER[i]] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return guid;
	}

	/** The unsigned little-endian number in len bytes from ofs. */
	public static long readLittleEndian(byte[] data, int ofs, int len) {
		long value = 0;
		for (int i = len - 1; i >= 0; i--) {
			// Starts from the highest byte, so each step shifts the earlier bytes up: {0x34, 0x12}
			// with len 2 gives 0x1234. With len over 8, the high bytes are lost.
			value = (value << 8) | (data[ofs + i] & 0xFF);
		}
		return value;
	}

	/** Splits at each occurrence of the separator; parts are trimmed when trim is set, and empty ones dropped when skipEmpty is. */
	public static String[] split(String text, String separator, boolean trim, boolean skipEmpty) {
		String[] parts = PlatformUtils.split(text, separator, trim);
		return skipEmpty ? java.util.Arrays.stream(parts).filter(p -> !p.isEmpty()).toArray(String[]::new) : parts;
	}

	/** The UTF-8 bytes of a text; null gives no bytes. */
	public static byte[] toBytes(String text) {
		return (text == null) ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
	}

	/** Writes the low len bytes of value little-endian into data from ofs. */
	public static void writeLittleEndian(long value, byte[] data, int ofs, int len) {
		for (int i = 0; i < len; i++) {
			// Byte i takes bits 8i to 8i+7, so 0x1234 with len 2 writes 0x34, then 0x12.
			data[ofs + i] = (byte) (value >>> (8 * i));
		}
	}
}
