/*
 * Decides by recursive backtracking whether a host fits one wildcard pattern, after lower-casing
 * both. A star first tries matching nothing, then swallows one more host character at a time.
 */
package RenvaVio;

/**
 * Matches a host against one AllowedClients entry: an address or name, where "*" stands for any
 * run of characters and "?" for one character, ignoring case.
 */
final class HostMatcher {
	private HostMatcher() {
	}

	static boolean matches(String host, String pattern) {
		return matches(host.toLowerCase(), 0, pattern.toLowerCase(), 0);
	}

	/**
	 * h and p are the next unread positions in host and pattern; the host fits only when both run
	 * out together.
	 */
	private static boolean matches(String host, int h, String pattern, int p) {
		if (p == pattern.length())
			return h == host.length();
		char c = pattern.charAt(p);
		if (c == '*')
			return matches(host, h, pattern, p + 1) || (h < host.length() && matches(host, h + 1, pattern, p));
		return h < host.length() && (c == '?' || c == host.charAt(h)) && matches(host, h + 1, pattern, p + 1);
	}
}
