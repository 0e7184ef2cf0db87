package RenvaVio;

/**
 * General static helpers shared by the whole program (text, numbers, dates, files, platform facts).
 */
public final class PlatformUtils {
    private PlatformUtils() {
    }
}
