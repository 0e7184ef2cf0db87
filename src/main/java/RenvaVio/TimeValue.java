/*
 * Returns the raw content of a UTCTime (tag 0x17) or GeneralizedTime (tag 0x18) as ASCII text
 * without parsing it, and throws ExceptionText for any other tag.
 */
package RenvaVio;

import java.nio.charset.StandardCharsets;

/**
 * Time ::= CHOICE { utcTime UTCTime, generalTime GeneralizedTime }.
 */
class TimeValue extends DerObject {
    /** The time as encoded, e.g. 251215022600Z. */
    public String getTime() {
        if (tag != 0x17 && tag != 0x18) {
            throw new ExceptionText(446, "Time value is neither UTCTime nor GeneralizedTime.");
        }
        return new String(contents, StandardCharsets.US_ASCII);
    }
}
