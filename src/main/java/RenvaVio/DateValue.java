/*
 * Holds a LocalDate as a literal value whose text and object form are both its ISO yyyy-MM-dd
 * string. parse accepts a bare date or a date followed by a time, and keeps only the day.
 */
package RenvaVio;

import java.time.LocalDate;

/**
 * A day, the value of a DATE literal; its text is yyyy-MM-dd.
 */
class DateValue extends LiteralValue {
    private LocalDate date;

    public DateValue(int year, int month, int day) {
        // Registered as a STRING literal, matching toObject, which hands out the text rather than
        // a date object.
        super(DataType.STRING, null);
        date = LocalDate.of(year, month, day);
    }

    /**
     * The day of a date, or of a date and time, in one of the usual ISO and US forms; a time that
     * those forms do not take is left out (the option is not used).
     */
    public static DateValue parse(String text, boolean option) throws ActionException {
        String t = text.trim();
        // The time starts at the first space after position 0, or else at the first T; -1 when
        // neither is present.
        int time = t.indexOf(' ') > 0 ? t.indexOf(' ') : t.indexOf('T');
        LocalDate d;
        try {
            // The whole text is tried first. Only when that fails and a time separator was found
            // is the part before it parsed, so a date followed by a time those forms reject still
            // yields its day.
            d = ToDateFormatter.parse(t, null).toLocalDate();
        } catch (ActionException e) {
            if (time < 0) throw e;
            d = ToDateFormatter.parse(t.substring(0, time), null).toLocalDate();
        }
        return new DateValue(d.getYear(), d.getMonthValue(), d.getDayOfMonth());
    }

    public void addDays(int days) {
        // LocalDate is immutable, so the field is replaced; months and years roll over, so January
        // 31 plus one day gives February 1.
        date = date.plusDays(days);
    }

    public int getYear() {
        return date.getYear();
    }

    public int getMonth() {
        return date.getMonthValue();
    }

    public int getDay() {
        return date.getDayOfMonth();
    }

    @Override
    public String getText() {
        return toString();
    }

    @Override
    public Object toObject() {
        return toString();
    }

    @Override
    public String toString() {
        return date.toString();
    }
}
