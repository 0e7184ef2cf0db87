/*
 * Builds each element of the set or sequence from the supplied factory, so one class serves every
 * element type.
 */
package RenvaVio;

import java.util.function.Supplier;

/**
 * A SET OF or SEQUENCE OF one element type.
 */
class DerList extends AbstractSetType {
    private final Supplier<DerObject> factory;

    DerList(int tag, Supplier<DerObject> factory) {
        super();
        this.tag = tag;
        this.factory = factory;
    }

    @Override
    protected DerObject createElement() {
        return factory.get();
    }
}
