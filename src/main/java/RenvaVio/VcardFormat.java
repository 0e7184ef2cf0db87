/*
 * Converts between vCard text and the flat fields of a ContactRecord. read loads the whole input
 * and passes it to a LineParser with this object as handler; parseLine turns each property into
 * fields such as "email#2" and builds an HTML table of the card, which is stored with putCard at
 * END, while storeValue files key/value pairs under the property last seen by parseLine. write
 * selects field names, emits known properties first and others as X-CUSTOM- lines, and attaches
 * parameters taken from "params:" fields. Callback errors are parked in pendingException and
 * thrown once read or write has finished.
 */
package RenvaVio;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

class VcardFormat extends AbstractFormat implements LineHandler {

    /**
     * HTML table rows for the card being read; restarted on BEGIN and saved on END.
     */
    private StringBuffer buffer;
    /**
     * Most recent error from a callback or from write; read and write throw it only after their
     * work, so a later error replaces an earlier one.
     */
    private ActionException pendingException;
    /**
     * Lower-case name of the property last passed to parseLine; storeValue files its values under
     * it.
     */
    private String currentName;
    /**
     * Lower-case property name mapped to its FieldCounter, whose index becomes the '#' suffix that
     * tells repeated properties apart.
     */
    private Hashtable propertyIndexes = new Hashtable();
    /**
     * Filled by write: a parameter name such as "tel.type" mapped to its values, one per
     * occurrence of that property.
     */
    private Hashtable parameters = new Hashtable();
    /**
     * Read-side switch from the record's "cardpropertyonly" field; when true, properties outside
     * the handled list are dropped.
     */
    private boolean cardPropertyOnly;
    /**
     * Key for putCard at END: the last FN value of the card, or "unnamed".
     */
    private String cardName;
    private static String newline = "\r\n";

    /**
     * Upper-case names that write emits as they are instead of prefixing X-CUSTOM-; only the keys
     * are looked up.
     */
    private static Hashtable knownProperties = new Hashtable();
    private static Object knownMarker = new Object();

    static {
        knownProperties.put("BEGIN", knownMarker);
        knownProperties.put("END", knownMarker);
        knownProperties.put("SOURCE", knownMarker);
        knownProperties.put("KIND", knownMarker);
        knownProperties.put("BDAY", knownMarker);
        knownProperties.put("ANNIVERSARY", knownMarker);
        knownProperties.put("PRODID", knownMarker);
        knownProperties.put("REV", knownMarker);
        knownProperties.put("UID", knownMarker);
        knownProperties.put("VERSION", knownMarker);
        knownProperties.put("TITLE", knownMarker);
        knownProperties.put("ROLE", knownMarker);
        knownProperties.put("LANG", knownMarker);
        knownProperties.put("TZ", knownMarker);
        knownProperties.put("EMAIL", knownMarker);
        knownProperties.put("XML", knownMarker);
        knownProperties.put("NICKNAME", knownMarker);
        knownProperties.put("ORG", knownMarker);
        knownProperties.put("MEMBER", knownMarker);
        knownProperties.put("RELATED", knownMarker);
        knownProperties.put("CATEGORIES", knownMarker);
        knownProperties.put("NOTE", knownMarker);
        knownProperties.put("URL", knownMarker);
        knownProperties.put("FBURL", knownMarker);
        knownProperties.put("CALADRURI", knownMarker);
        knownProperties.put("CALURI", knownMarker);
        knownProperties.put("FN", knownMarker);
        knownProperties.put("N", knownMarker);
        knownProperties.put("PHOTO", knownMarker);
        knownProperties.put("LOGO", knownMarker);
        knownProperties.put("SOUND", knownMarker);
        knownProperties.put("KEY", knownMarker);
        knownProperties.put("GENDER", knownMarker);
        knownProperties.put("ADR", knownMarker);
        knownProperties.put("TEL", knownMarker);
        knownProperties.put("IMPP", knownMarker);
        knownProperties.put("GEO", knownMarker);
        knownProperties.put("CLIENTPIDMAP", knownMarker);
    }

    @Override
    public void reset() {
        // Besides being an override, this runs on every BEGIN; it drops everything from the
        // previous card, including pendingException, which parseLine therefore saves around the
        // call.
        buffer = new StringBuffer();
        propertyIndexes.clear();
        parameters.clear();
        pendingException = null;
        currentName = "";
        cardName = "unnamed";
    }

    @Override
    public void write(OutputStreamWriter output) throws ActionException {
        prepare();
        ContactRecord card = getRecord();
        // Boolean.parseBoolean gives false for a missing or non-"true" value, so custom fields are
        // written unless the record asks otherwise.
        boolean cpo = Boolean.parseBoolean(card.getValue("cardpropertyonly"));
        try {
            output.write("BEGIN:VCARD" + newline);
            String fs = card.getValue("prefix");
            String group;
            String simpleName;
            String key;
            String[] names;
            Vector cardProps;
            Vector userProps;
            int colon;

            // With no "prefix" value, the pattern "*" selects every field.
            if (StringUtil.isEmpty(fs)) {
                fs = "*";
            }
            names = card.getFieldFilter().select(fs);
            cardProps = new Vector();
            userProps = new Vector();
            for (int i = 0; i < names.length; i++) {
                if (StringUtil.isEmpty(names[i])) {
                    continue;
                }
                group = "";
                simpleName = "";
                key = names[i];
                // Text before the first ':' is the group (lower-cased) and text after it the key,
                // so "params:tel.type" has group "params" and key "tel.type".
                colon = names[i].indexOf(':');
                if (colon > -1) {
                    group = names[i].substring(0, colon).toLowerCase();
                    key = names[i].substring(colon + 1);
                }
                // The whole name, group included, is tested against the known list, so "tel"
                // matches but a grouped name does not.
                if (knownProperties.containsKey(names[i].toUpperCase())) {
                    cardProps.add(names[i]);
                } else if (group.equals("params")) {
                    // Occurrence n of a list is read from name#n starting at 1: "params:tel.type"
                    // with two occurrences reads "params:tel.type#1" and "params:tel.type#2".
                    int count = card.countFields(names[i]);
                    Vector paramValues = new Vector(count);

                    if (!StringUtil.isEmpty(key)) {
                        for (int paramIndex = 0; paramIndex < count; paramIndex++) {
                            paramValues.add(card.getValue(names[i] + "#" + (paramIndex + 1)));
                        }
                    }
                    parameters.put(key, paramValues);
                } else {
                    if (!cpo) {
                        userProps.add(names[i]);
                    }
                }
            }

            // Properties are written only after the loop, so every params list is in place before
            // collectParameters looks it up; known properties come before custom ones.
            for (int i = 0; i < cardProps.size(); i++) {
                writeProperty(output, (String) cardProps.get(i), true);
            }

            if (!cpo) {
                for (int i = 0; i < userProps.size(); i++) {
                    writeProperty(output, (String) userProps.get(i), false);
                }
            }

            output.write("END:VCARD" + newline);
        } catch (Exception e) {
            // Any failure, including an ActionException from writeProperty or an I/O error, is
            // rewrapped keeping only its message.
            pendingException = new ActionException("rsb:write", e.getMessage());
        }

        if (pendingException != null) {
            throw pendingException;
        }
    }

    private void writeProperty(OutputStreamWriter output, String key, boolean out) throws IOException, ActionException {
        // A count of 0 or 1 still writes one line at index 0; a larger count writes each
        // occurrence in order.
        int count = getRecord().countFields(key);
        if (count > 1) {
            for (int i = 0; i < count; i++) {
                writePropertyValue(output, key, i, out);
            }
        } else {
            writePropertyValue(output, key, 0, out);
        }
    }

    private void writePropertyValue(OutputStreamWriter output, String key, int index, boolean out) throws IOException,
            ActionException {
        ContactRecord card = getRecord();
        // The first occurrence is read from the bare key and later ones from key#n: index 1 reads
        // "tel#2".
        String postfix = key;
        String name = key.toUpperCase();
        int colon = name.indexOf(':');
        // Only the part after a group prefix is written as the property name.
        if (colon > -1) {
            name = name.substring(colon + 1);
        }
        if (index > 0) {
            postfix += "#" + (index + 1);
        }
        // Custom names get an X-CUSTOM- prefix unless the original key already begins with
        // upper-case "X-": "nickname2" becomes "X-CUSTOM-NICKNAME2".
        if (!out && !key.startsWith("X-")) {
            name = "X-CUSTOM-" + name;
        }
        Vector pv = new Vector();
        collectParameters(key, index, pv);
        String value = card.getValue(postfix);
        output.write(name);
        if (pv.size() > 0) {
            for (int j = 0; j < pv.size(); j++) {
                ParamEntry entry = (ParamEntry) pv.get(j);
                output.write(";");
                output.write(entry.name);
                output.write("=");
                output.write(entry.getValue());
            }
        }
        output.write(":" + value + newline);
    }

    /**
     * Adds one entry per stored parameter list whose key is this property key and a separator, provided
     * the list has a value for this occurrence. The name is whatever follows the one separator
     * character. For example, list "email.type" = ["work","home"] at index 1 gives TYPE=home.
     * Order follows Hashtable enumeration and is not fixed.
     */
    private void collectParameters(String key, int index, Vector pv) {
        ParamEntry entry;
        Enumeration en;
        en = parameters.keys();
        String key_;
        Vector vals;
        while (en.hasMoreElements()) {
            key_ = (String) en.nextElement();
            // The character right after the key must be neither letter nor digit, so key "tel"
            // matches "tel.type" but not "telex.type".
            if (key_.startsWith(key) && key_.length() > key.length() && !Character.isLetterOrDigit(key_.charAt(key.length()))) {
                vals = (Vector) parameters.get(key_);
                // A list shorter than this occurrence adds nothing for it.
                if (index < vals.size()) {
                    // A list key ending right at the separator, such as "tel.", adds no entry.
                    if (key.length() + 1 < key_.length()) {
                        entry = new ParamEntry();
                        entry.name = key_.substring(key.length() + 1).toUpperCase();
                        entry.value = (String) vals.get(index);
                        pv.add(entry);
                    }
                }
            }
        }
    }

    @Override
    public void read(InputStreamReader input) throws ActionException {
        prepare();
        cardPropertyOnly = Boolean.parseBoolean(getRecord().getValue("cardpropertyonly"));
        LineParser lp = new LineParser(this);
        // The whole input is gathered into one string first because LineParser.parse takes a
        // String.
        char[] cbuf = new char[1024];
        StringBuffer buffer = new StringBuffer();
        int read = 0;
        try {
            // The loop stops when read returns -1 at end of stream.
            while ((read = input.read(cbuf, 0, 1024)) > 0) {
                buffer.append(cbuf, 0, read);
            }
        } catch (Exception e) {
            // Any read error is reported with a fixed message; the cause is not kept.
            throw new ActionException("rsb:read", "Unable to read from the file.");
        }

        lp.parse(buffer.toString());

        // Only the last error recorded during parsing is thrown, after every line has been
        // handled.
        if (pendingException != null) {
            throw pendingException;
        }
    }

    @Override
    public void parseLine(String key, String value) {
        // The counter is created or advanced before anything else, even for BEGIN and END and when
        // there is no record, so indexes follow each name's order of appearance.
        currentName = key.toLowerCase();
        String upper = key.toUpperCase();
        FieldCounter type;
        if (!propertyIndexes.containsKey(currentName)) {
            type = new FieldCounter();
            propertyIndexes.put(currentName, type);
        } else {
            type = (FieldCounter) propertyIndexes.get(currentName);
            type.next();
        }

        ContactRecord card = getRecord();
        Tokenizer tok = new Tokenizer();
        // Without a record the line is only counted.
        if (card == null) {
            return;
        }

        try {
            if (upper.equals("BEGIN")) {
                // reset clears pendingException, so an error from an earlier card in the same
                // input is saved and put back.
                ActionException parked = pendingException;
                reset();
                pendingException = parked;
                buffer.append("<table>");
                card.getPropertyFilter().include("*");
            } else if (upper.equals("END")) {
                buffer.append("</table>");
                // The table is filed under cardName, which is the card's FN or "unnamed".
                card.putCard(cardName, buffer.toString());
            } else if (upper.equals("SOURCE")) {
                // Simple properties are stored unchanged under the lower-case name, '#' and the
                // occurrence index: an EMAIL whose counter index is 2 becomes "email#2".
                addField(card, currentName + "#" + type.index, value);
            } else if (upper.equals("KIND")) {
                addField(card, currentName + "#" + type.index, value);
            } else if (upper.equals("BDAY")) {
                addField(card, currentName + "#" + type.index, value);
            } else if (upper.equals("ANNIVERSARY")) {
                addField(card, currentName + "#" + type.index, value);
            } else if (upper.equals("PRODID")) {
                addField(card, currentName + "#" + type.index, value);
            } else if (upper.equals("REV")) {
                addField(card, currentName + "#" + type.index, value);
            } else if (upper.equals("UID")) {
                addField(card, currentName + "#" + type.index, value);
            } else if (upper.equals("VERSION")) {
                addField(card, currentName + "#" + type.index, value);
            } else if (upper.equals("TITLE")) {
                addField(card, currentName + "#" + type.index, value);
            } else if (upper.equals("ROLE")) {
                addField(card, currentName + "#" + type.index, value);
            } else if (upper.equals("LANG")) {
                addField(card, currentName + "#" + type.index, value);
            } else if (upper.equals("TZ")) {
                addField(card, currentName + "#" + type.index, value);
            } else if (upper.equals("EMAIL")) {
                addField(card, currentName + "#" + type.index, value);
            } else if (upper.equals("XML")) {
                addField(card, currentName + "#" + type.index, value);
            } else if (upper.equals("NICKNAME")) {
                addField(card, currentName + "#" + type.index, value);
            } else if (upper.equals("ORG")) {
                addField(card, currentName + "#" + type.index, value);
            } else if (upper.equals("MEMBER")) {
                addField(card, currentName + "#" + type.index, value);
            } else if (upper.equals("RELATED")) {
                addField(card, currentName + "#" + type.index, value);
            } else if (upper.equals("CATEGORIES")) {
                addField(card, currentName + "#" + type.index, value);
            } else if (upper.equals("NOTE")) {
                addField(card, currentName + "#" + type.index, value);
            } else if (upper.equals("URL")) {
                addField(card, currentName + "#" + type.index, value);
            } else if (upper.equals("FBURL")) {
                addField(card, currentName + "#" + type.index, value);
            } else if (upper.equals("CALADRURI")) {
                addField(card, currentName + "#" + type.index, value);
            } else if (upper.equals("CALURI")) {
                addField(card, currentName + "#" + type.index, value);
            } else if (upper.equals("FN")) {
                // FN also names the card for END; a later FN replaces an earlier one.
                cardName = value;
                addField(card, currentName + "#" + type.index, value);
            } else if (upper.equals("N")) {
                // Up to five ';'-separated parts map in order to family, given and additional
                // names, prefixes and suffixes, with no index suffix; "Doe;Jane" sets only
                // familyname and givenname, and addField skips empty parts.
                Vector parts = new Vector(5);
                tok.setDelimiter(';');
                tok.setInput(value);
                for (; tok.hasMoreTokens();) {
                    parts.add(tok.nextToken());
                }
                int count = parts.size();
                if (count > 0) {
                    addField(card, "familyname", StringUtil.asString(parts.get(0)));
                    if (count > 1) {
                        addField(card, "givenname", StringUtil.asString(parts.get(1)));
                        if (count > 2) {
                            addField(card, "additionalnames", StringUtil.asString(parts.get(2)));
                            if (count > 3) {
                                addField(card, "honorificprefixes", StringUtil.asString(parts.get(3)));
                                if (count > 4) {
                                    addField(card, "honorificsuffixes", StringUtil.asString(parts.get(4)));
                                }
                            }
                        }
                    }
                }
            } else if (upper.equals("PHOTO")) {
                // A data value is split at the first ':', ';' and ',':
                // "data:image/png;base64,AAAA" gives photo_type "image/png", photo_encoding
                // "base64" and photo "AAAA". Any other value gets type "URI" and is stored whole.
                tok.setDelimiter(':');
                tok.setInput(value);
                if (tok.hasMoreTokens() && tok.nextToken().toLowerCase().equals("data")) {
                    tok.setDelimiter(';');
                    if (tok.hasMoreTokens()) {
                        addField(card, currentName + "_type#" + type.index, tok.nextToken());
                    }
                    // Without a ',' the whole rest is the data and no encoding is stored.
                    if (tok.remainder().indexOf(',') > -1) {
                        tok.setDelimiter(',');
                        if (tok.hasMoreTokens()) {
                            addField(card, currentName + "_encoding#" + type.index, tok.nextToken());
                        }
                    }
                    addField(card, currentName + "#" + type.index, tok.remainder());
                } else {
                    addField(card, currentName + "_type#" + type.index, "URI");
                    addField(card, currentName + "#" + type.index, value);
                }
            } else if (upper.equals("LOGO")) {
                // LOGO, SOUND and KEY below split their values the same way as PHOTO, under their
                // own names.
                tok.setDelimiter(':');
                tok.setInput(value);
                if (tok.hasMoreTokens() && tok.nextToken().toLowerCase().equals("data")) {
                    tok.setDelimiter(';');
                    if (tok.hasMoreTokens()) {
                        addField(card, currentName + "_type#" + type.index, tok.nextToken());
                    }
                    if (tok.remainder().indexOf(',') > -1) {
                        tok.setDelimiter(',');
                        if (tok.hasMoreTokens()) {
                            addField(card, currentName + "_encoding#" + type.index, tok.nextToken());
                        }
                    }
                    addField(card, currentName + "#" + type.index, tok.remainder());
                } else {
                    addField(card, currentName + "_type#" + type.index, "URI");
                    addField(card, currentName + "#" + type.index, value);
                }
            } else if (upper.equals("SOUND")) {
                tok.setDelimiter(':');
                tok.setInput(value);
                if (tok.hasMoreTokens() && tok.nextToken().toLowerCase().equals("data")) {
                    tok.setDelimiter(';');
                    if (tok.hasMoreTokens()) {
                        addField(card, currentName + "_type#" + type.index, tok.nextToken());
                    }
                    if (tok.remainder().indexOf(',') > -1) {
                        tok.setDelimiter(',');
                        if (tok.hasMoreTokens()) {
                            addField(card, currentName + "_encoding#" + type.index, tok.nextToken());
                        }
                    }
                    addField(card, currentName + "#" + type.index, tok.remainder());
                } else {
                    addField(card, currentName + "_type#" + type.index, "URI");
                    addField(card, currentName + "#" + type.index, value);
                }
            } else if (upper.equals("KEY")) {
                tok.setDelimiter(':');
                tok.setInput(value);
                if (tok.hasMoreTokens() && tok.nextToken().toLowerCase().equals("data")) {
                    tok.setDelimiter(';');
                    if (tok.hasMoreTokens()) {
                        addField(card, currentName + "_type#" + type.index, tok.nextToken());
                    }
                    if (tok.remainder().indexOf(',') > -1) {
                        tok.setDelimiter(',');
                        if (tok.hasMoreTokens()) {
                            addField(card, currentName + "_encoding#" + type.index, tok.nextToken());
                        }
                    }
                    addField(card, currentName + "#" + type.index, tok.remainder());
                } else {
                    addField(card, currentName + "_type#" + type.index, "URI");
                    addField(card, currentName + "#" + type.index, value);
                }
            } else if (upper.equals("GENDER")) {
                // Only the first character counts, case-insensitively: "M;he" gives "male", while
                // an empty value or an unlisted letter gives "unknown". It is stored once as
                // "gender", without an index.
                String g = "unknown";
                if (!StringUtil.isEmpty(value)) {
                    switch (value.toUpperCase().charAt(0)) {
                        case 'F':
                            g = "female";
                            break;
                        case 'M':
                            g = "male";
                            break;
                        case 'N':
                            g = "none";
                            break;
                        case 'O':
                            g = "other";
                            break;
                        case 'U':
                            g = "unknown";
                            break;
                        default:
                            g = "unknown";
                            break;
                    }
                }
                addField(card, "gender", g);
            } else if (upper.equals("ADR")) {
                // Seven ';'-separated parts in order: PO box, extended address, street, locality,
                // region, postal code and country; extra parts are ignored and each field carries
                // the occurrence index.
                Vector parts = new Vector(5);
                tok.setDelimiter(';');
                tok.setInput(value);
                for (; tok.hasMoreTokens();) {
                    parts.add(tok.nextToken());
                }
                if (0 < parts.size()) {
                    addField(card, "adr_pobox#" + type.index, StringUtil.asString(parts.get(0)));
                    if (1 < parts.size()) {
                        addField(card, "adr_ext#" + type.index, StringUtil.asString(parts.get(1)));
                        if (2 < parts.size()) {
                            addField(card, "adr_street#" + type.index, StringUtil.asString(parts.get(2)));
                            if (3 < parts.size()) {
                                addField(card, "adr_locality#" + type.index, StringUtil.asString(parts.get(3)));
                                if (4 < parts.size()) {
                                    addField(card, "adr_region#" + type.index, StringUtil.asString(parts.get(4)));
                                    if (5 < parts.size()) {
                                        addField(card, "adr_code#" + type.index, StringUtil.asString(parts.get(5)));
                                        if (6 < parts.size()) {
                                            addField(card, "adr_country#" + type.index, StringUtil.asString(parts.get(6)));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else if (upper.equals("TEL")) {
                // Drops the part before the first ':', if any. If "ext" appears (case-sensitive), the
                // number ends at ';' and the extension is taken after '='. For example,
                // "tel:+1-555-0100;ext=42" gives tel "+1-555-0100" and ext "42".
                tok.setInput(value);
                tok.setDelimiter(':');
                // Without a ':' nothing is skipped, so the whole value is the number.
                if (value.indexOf(':') > -1) tok.nextToken();
                String num = StringUtil.asString(tok.remainder());
                if (num.indexOf("ext") > -1) {
                    tok.setDelimiter(';');
                    num = tok.nextToken();
                    tok.setDelimiter('=');
                    tok.nextToken();
                    addField(card, "ext#" + type.index, StringUtil.asString(tok.remainder()));
                }
                addField(card, "tel#" + type.index, num);
            } else if (upper.equals("IMPP")) {
                tok.setDelimiter(':');
                tok.setInput(value);
                addField(card, "impp_protocol#" + type.index, StringUtil.asString(tok.nextToken()));
                addField(card, "impp#" + type.index, StringUtil.asString(tok.nextToken()));
            } else if (upper.equals("GEO")) {
                tok.setDelimiter(':');
                tok.setInput(value);
                // The coordinates follow the "geo:" scheme, if there is one.
                if (value.indexOf(':') > -1) tok.nextToken();
                addField(card, "geo#" + type.index, StringUtil.asString(tok.remainder()));
            } else if (upper.equals("CLIENTPIDMAP")) {
                tok.setDelimiter(';');
                tok.setInput(value);
                // The first ';' part names the field and the second is its value: "1;urn:x" stores
                // clientpidmap_1 = "urn:x", with no index suffix.
                addField(card, currentName + "_" + StringUtil.asString(tok.nextToken()), StringUtil.asString(tok.nextToken()));
            } else if (!cardPropertyOnly) {
                // Unknown properties keep their upper-case name, unlike the lower-case keys above:
                // X-FOO at index 1 becomes "X-FOO#1".
                addField(card, upper + "#" + type.index, value);
            }
        } catch (ActionException e) {
            // The error is recorded so later lines still get parsed; read throws it afterwards.
            pendingException = e;
        }
    }

    private void addField(ContactRecord card, String key, String value) {
        // Empty values produce neither a table row nor a field. Key and value are HTML-escaped for
        // the table but go to the record unchanged; the row is appended before putField, so it
        // stays even if putField fails.
        try {
            if (!StringUtil.isEmpty(value)) {
                buffer.append("<tr><td>").append(escapeHtml(key)).append("</td><td>").append(escapeHtml(value)).append("</td></tr>");
                card.putField(key, value);
            }
        } catch (ActionException e) {
            pendingException = e;
        }
    }

    private static String escapeHtml(String s) {
        // Null becomes "", and the five HTML-special characters become entities: a<b & "c" gives
        // a&lt;b &amp; &quot;c&quot;.
        if (s == null) {
            return "";
        }
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '&':
                    sb.append("&amp;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\'':
                    sb.append("&#39;");
                    break;
                default:
                    sb.append(c);
                    break;
            }
        }
        return sb.toString();
    }

    @Override
    public void storeValue(String key, String value) {
        // Stores a parameter of the property last passed to parseLine as name_key#index: during a
        // TEL whose index is 2, key "type" with value "work" gives "tel_type#2" = "work". Unlike
        // addField it writes no table row and does not skip empty values, and it needs parseLine
        // to have registered currentName first.
        ContactRecord card = getRecord();
        if (card != null) {
            FieldCounter type = (FieldCounter) propertyIndexes.get(currentName);
            try {
                card.putField(currentName + "_" + key + "#" + type.index, value);
            } catch (ActionException e) {
                pendingException = e;
            }
        }
    }
}
