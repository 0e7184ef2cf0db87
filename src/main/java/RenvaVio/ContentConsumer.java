/*
 * Callback that receives a verified message's signed content in pieces.
 */
package RenvaVio;

/**
 * Receives the signed content of a verified message; last is true with its final part.
 */
interface ContentConsumer {
    void update(byte[] buffer, int offset, int length, boolean last);
}
