/*
 * Reads vCards into ContactRecord fields and writes a record back out as a card. Repeated
 * properties and their parameters are counted per card with #n, and structured or URI values are
 * split into named parts.
 */
package RenvaVio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.List;
import org.junit.jupiter.api.Test;

class VcardFormatTest {
    /**
     * The first card is version 4.0. The second is version 3.0, with a folded FN line, a grouped
     * TEL and numbers that have no tel: scheme.
     */
    private static final String CARDS = "BEGIN:VCARD\r\nVERSION:4.0\r\nFN:Jane Doe\r\nN:Doe;Jane;;Dr.;\r\n"
        + "EMAIL;TYPE=work:jane@example.com\r\nEMAIL;TYPE=home:jd@example.org\r\n"
        + "TEL;TYPE=cell:tel:+1-555-0100;ext=42\r\nPHOTO:data:image/png;base64,iVBOR\r\nGENDER:F\r\nX-SKYPE:jane.d\r\nEND:VCARD\r\n"
        + "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:John\r\n  Smith\r\nitem1.TEL;TYPE=work:+1 555 0200\r\nTEL;TYPE=\"home,voice\":+1 555 0300\r\n"
        + "GEO:geo:37.386,-122.082\r\nX-SKYPE:js\r\nEND:VCARD\r\n";

    /**
     * The record passed in receives the cards through getCards. Options set on it beforehand, such
     * as cardpropertyonly, apply to the read.
     */
    private static ContactRecord read(ContactRecord record) throws ActionException {
        VcardFormat format = new VcardFormat();
        format.setRecord(record);
        format.read(new InputStreamReader(new ByteArrayInputStream(CARDS.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8));
        return record;
    }

    @Test
    void twoCardsBecomeTwoRecords() throws Exception {
        List<ContactRecord> cards = read(new ContactRecord()).getCards();
        assertEquals(2, cards.size());

        ContactRecord jane = cards.get(0);
        assertEquals("Jane Doe", jane.getName());
        // N splits at ';' into named parts and TYPE parameters become name_type#n.
        // "tel:...;ext=42" gives tel#1 and ext#1, the PHOTO data URI gives type, encoding and
        // payload, and GENDER F reads as "female".
        String[][] expected = {{"version#1", "4.0"}, {"familyname", "Doe"}, {"givenname", "Jane"}, {"honorificprefixes", "Dr."},
            {"email#2", "jd@example.org"}, {"email_type#1", "work"}, {"email_type#2", "home"}, {"tel#1", "+1-555-0100"},
            {"ext#1", "42"}, {"tel_type#1", "cell"}, {"photo_type#1", "image/png"}, {"photo_encoding#1", "base64"},
            {"photo#1", "iVBOR"}, {"gender", "female"}, {"X-SKYPE#1", "jane.d"}};
        for (String[] field : expected) {
            assertEquals(field[1], jane.getValue(field[0]), field[0]);
        }
        assertNull(jane.getValue("additionalnames"));
        // The 85 characters are "<table>" (7) plus two rows of 39 each, for version#1 and fn#1.
        assertEquals("<table><tr><td>version#1</td><td>4.0</td></tr><tr><td>fn#1</td><td>Jane Doe</td></tr>",
            jane.getHtml().substring(0, 85));

        // vCard 3: folded lines, grouped names, numbers with no "tel:" scheme; counters restart per card.
        ContactRecord john = cards.get(1);
        // The continuation line starts with two spaces and unfolding removes one, so "John" and "
        // Smith" join to "John Smith".
        assertEquals("John Smith", john.getName());
        assertEquals("+1 555 0200", john.getValue("tel#1"));
        assertEquals("+1 555 0300", john.getValue("tel#2"));
        assertEquals("home,voice", john.getValue("tel_type#2"));
        assertEquals("37.386,-122.082", john.getValue("geo#1"));
        assertEquals("js", john.getValue("x-skype#1"));

        ContactRecord cardOnly = new ContactRecord();
        cardOnly.setValue("cardpropertyonly", "true");
        // With cardpropertyonly set, the X- property of the second card is not stored.
        assertNull(read(cardOnly).getCards().get(1).getValue("x-skype#1"));
    }

    @Test
    void recordFieldsBecomeACard() throws Exception {
        ContactRecord record = new ContactRecord();
        record.setValue("version", "4.0");
        record.setValue("fn", "Jane Doe");
        record.setValue("nickname", "JD");
        record.setValue("n", "Doe;Jane;;;");
        record.addValue("email", "jane@example.com");
        record.addValue("email", "jd@example.org");
        record.addValue("params:email.type", "work");
        record.addValue("params:email.type", "home");
        record.setValue("x-skype", "jane.d");
        record.setValue("X-ICQ", "1");
        record.setValue("params:nickname.type", "x");
        VcardFormat format = new VcardFormat();
        format.setRecord(record);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        OutputStreamWriter writer = new OutputStreamWriter(out, StandardCharsets.UTF_8);
        format.write(writer);
        writer.flush();
        // Properties come out in the order they were set, and NICKNAME takes the TYPE set later.
        // Each email takes the type at its own index. Lower-case x-skype is written as
        // X-CUSTOM-X-SKYPE, while X-ICQ stays as it is.
        assertEquals("BEGIN:VCARD\r\nVERSION:4.0\r\nFN:Jane Doe\r\nNICKNAME;TYPE=x:JD\r\nN:Doe;Jane;;;\r\nEMAIL;TYPE=work:jane@example.com\r\n"
            + "EMAIL;TYPE=home:jd@example.org\r\nX-CUSTOM-X-SKYPE:jane.d\r\nX-ICQ:1\r\nEND:VCARD\r\n", out.toString(StandardCharsets.UTF_8));
    }

    @Test
    void aCardThatEndsWithoutBeginningIsAnError() {
        VcardFormat format = new VcardFormat();
        format.setRecord(new ContactRecord());
        ActionException e = assertThrows(ActionException.class,
            () -> format.read(new InputStreamReader(new ByteArrayInputStream("FN:x\r\nEND:VCARD\r\n".getBytes(StandardCharsets.UTF_8)))));
        assertEquals("A card ends that has not begun.", e.getMessage());
    }
}
