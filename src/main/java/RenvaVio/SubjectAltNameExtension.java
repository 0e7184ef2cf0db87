/*
 * Encodes and decodes one subject-alternative-name entry, keeping its type in the low four bits of
 * tag and its value as text. encode writes the text types directly and turns a dotted IPv4 string
 * into four bytes. decode picks a DER decoder from the tag it reads, then converts the content
 * back to text.
 */
package RenvaVio;

class SubjectAltNameExtension extends DerObject {
    String value = "";
    int type = 0;  // GENERAL NAME type
    
    public SubjectAltNameExtension(){
        tag = 160;
    }
    
    @Override
    public void encode(DerOutputBuffer c) throws ExceptionText {
        DerOutputBuffer sb = new DerOutputBuffer();
        sb.setTag(tag);

        // get type
        type = tag & 0xF;

        switch (type) {
            case 1:
            case 2:
            case 6:
                sb.append(PlatformUtils.toBytes(value));
                break;

            case 7:
                String tmpIP[] = PlatformUtils.split(value, ".");
                if (tmpIP.length != 4) {
                    throw new ExceptionText(value + " not supported");
                } else {
                    byte[] IP = new byte[4];
                    IP[0] = (byte) (Integer.parseInt(tmpIP[0]) & 0xFF);
                    IP[1] = (byte) (Integer.parseInt(tmpIP[1]) & 0xFF);
                    IP[2] = (byte) (Integer.parseInt(tmpIP[2]) & 0xFF);
                    IP[3] = (byte) (Integer.parseInt(tmpIP[3]) & 0xFF);
                    sb.append(IP);
                }
                break;

            default:
                throw new ExceptionText("SubjectAltName:" + tag + " not supported.");
        }

        c.append(sb.toByteArray());
    }

    @Override
    public int decode(byte[] b, int i) {
        // check
        if (i >= b.length) {
            return i;
        }

        // get the type
        int g = i;
        int t = readTag(b, i) & 0xF;
        type = t;

        DerObject der2 = null;
        switch (t) {
            // otherName
            case 0:  // 0xA0
                der2 = new OtherNameObject();
                break;

            // rfc822Name
            case 1:  // 0x81
                der2 = new DerTextObject();
                break;

            // dNSName
            case 2:  // 0x82
                der2 = new DerTextObject();
                break;

            // uniformResourceIdentifier
            case 6:  // 0x86
                der2 = new DerTextObject();
                break;

            // iPAddress
            case 7:  // 0x87
                der2 = new OctetString();
                break;

            default:
                break;
        }

        // The stored tag is rebuilt with 0x80 set, while der2 is told to expect the tag actually
        // present in the input.
        tag = t | 0x80;
        der2.expectTag(readTag(b, i));

        // get value
        i = der2.decode(b, i);

        if (!der2.decoded) {
            // When the inner decode fails, the start position is returned, so the caller sees no
            // bytes consumed.
            return g;
        }

        // principal name
        if (t == 0 && ((OtherNameObject) der2).typeId.oid.equals("1.3.6.1.4.1.311.20.2.3")) {
            byte[] pn = ((OtherNameObject) der2).value.inner.contents;

            int len = 0;
            for (; len < pn.length; len++) {
                if (pn[len] == 0x00) {  // NULL
                    break;
                }
            }
            value = PlatformUtils.decodeRange(pn, 0, len);
        } else if (t == 7) {
            // An address whose content is not exactly four bytes fails with code 446; otherwise
            // each byte is read unsigned, so 0xC0 gives 192.
            if (der2.contents.length != 4) {
                throw new ExceptionText(446, "Error decoding.");
            } else {
                // IPV4
                value = (der2.contents[0] & 0xFF) + "." + (der2.contents[1] & 0xFF) + "." + (der2.contents[2] & 0xFF) + "." + (der2.contents[3] & 0xFF);
            }
        } else {
            value = PlatformUtils.toText(der2.contents);
        }
        // This object's value range is copied from der2 before endDecode is called with the
        // position after der2.
        valueStart = der2.valueStart;
        valueEnd = der2.valueEnd;
        return endDecode(b, i);
    }

    
    
}
