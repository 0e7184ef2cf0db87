package RenvaVio;

import java.nio.charset.StandardCharsets;

/**
 * Static helpers for byte arrays.
 */
public final class ByteUtils {
	private ByteUtils() {
	}

	/** The UTF-8 bytes of a text; null gives no bytes. */
	public static byte[] toBytes(String text) {
		return (text == null) ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
	}
}
