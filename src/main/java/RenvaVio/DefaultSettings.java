/*
 * Configures the inherited digest state with a 384-bit output and a 104-byte rate, and clones by
 * copying that state into a fresh instance.
 */
package RenvaVio;

public class DefaultSettings extends DigestBase {
    public DefaultSettings() {
        digestBits = 384;
        rateBytes = 104;
        init();
    }

    @Override
    public Object clone()
            throws CloneNotSupportedException {
        DefaultSettings dm = new DefaultSettings();
        copyStateTo(dm);
        return dm;
    }
}
