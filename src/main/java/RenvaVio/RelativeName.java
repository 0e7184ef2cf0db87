/*
 * Decodes a DER SET (tag 0x31) and creates each element as a NameAttribute; attributes is the same
 * vector as elements.
 */
package RenvaVio;

import java.util.Vector;

/**
 * RelativeDistinguishedName ::= SET OF AttributeTypeAndValue.
 */
class RelativeName extends AbstractSetType {
    final Vector attributes = elements;

    RelativeName() {
        tag = 0x31;
    }

    @Override
    protected DerObject createElement() {
        return new NameAttribute();
    }
}
