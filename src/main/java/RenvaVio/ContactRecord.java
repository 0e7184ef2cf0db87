/*
 * Collects a format's fields, storing each one in this record or, while a card is open, in that
 * card when the field name matches the card's mask. include opens a card, putField routes values,
 * and putCard closes the card into the ordered list. The filter getters return the record itself,
 * so callers that use them act on the same state.
 */
package RenvaVio;

import java.util.ArrayList;
import java.util.List;

/**
 * The fields a format reads or writes: an item whose "name#n" is the n-th value of a field. While
 * a file is read, include(mask) opens a card that collects the fields put from then on whose names
 * match the mask, and putCard closes it under its name with its HTML table.
 */
class ContactRecord extends ResultRow {
    private final List<ContactRecord> cards = new ArrayList<>();
    /**
     * The card that takes matching fields, or null when none is open; include replaces it, so a
     * card that was never closed is dropped.
     */
    private ContactRecord openCard;
    private String mask;
    private String name;
    private String html;

    /** The number of values of a field. */
    public int countFields(String field) {
        List<String> values = getValues(field);
        // A field never set gives 0, not an error.
        return values == null ? 0 : values.size();
    }

    public void putField(String field, String value) throws ActionException {
        // Fields that don't match stay on the record even while a card is open.
        if (openCard != null && PlatformUtils.matchesWildcard(field, mask)) {
            openCard.setValue(field, value);
        } else {
            setValue(field, value);
        }
    }

    /** The record itself, which selects its field names by mask (see select). */
    public ContactRecord getFieldFilter() {
        return this;
    }

    /** The record itself, which opens a card for the fields that match a mask (see include). */
    public ContactRecord getPropertyFilter() {
        return this;
    }

    /** The names of the fields that match the mask ("*" wildcards, ignoring case), in the order first set. */
    public String[] select(String fieldMask) {
        return getNamesWithPrefix(fieldMask);
    }

    /** Opens a new card that collects the fields matching the mask. */
    public void include(String fieldMask) {
        openCard = new ContactRecord();
        mask = fieldMask;
    }

    /** Closes the open card under a name, with its fields as an HTML table; there must be one open. */
    public void putCard(String cardName, String cardHtml) throws ActionException {
        ContactRecord card = openCard;
        if (card == null) {
            // putCard without an earlier include is refused rather than storing an empty card.
            throw new ActionException("putCard", "A card ends that has not begun.");
        }
        card.name = cardName;
        card.html = cardHtml;
        cards.add(card);
        openCard = null;
    }

    /** The cards read, in file order. */
    public List<ContactRecord> getCards() {
        return cards;
    }

    public String getName() {
        return name;
    }

    public String getHtml() {
        return html;
    }
}
