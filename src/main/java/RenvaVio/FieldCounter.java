/*
 * Holds a one-based occurrence number that next advances by one.
 */
package RenvaVio;

/**
 * The occurrence number of a property within a card, counting from 1.
 */
class FieldCounter {
    int index = 1;

    void next() {
        index++;
    }
}
