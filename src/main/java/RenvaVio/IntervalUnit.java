/*
 * Wraps a DatePart; toString gives the enum constant's name, which IntervalExpression writes after
 * the amount.
 */
package RenvaVio;

/**
 * The unit of an INTERVAL: the date part it counts.
 */
final class IntervalUnit {
    private final DatePart part;

    public IntervalUnit(DatePart part) {
        this.part = part;
    }

    public DatePart getPart() {
        return part;
    }

    @Override
    public String toString() {
        return part.name();
    }
}
