package RenvaVio;

class CompositeDecoder extends DerObject {
  LeadingElement firstStage = new LeadingElement();
  AlgorithmIdentifier secondStage = new AlgorithmIdentifier();
  BitString thirdStage = new BitString();

  public CompositeDecoder() {
    tag = 48;
  }

  @Override
  public void encode(DerOutputBuffer writer) throws ExceptionText {
    // The stages are encoded into a separate writer so the whole body can be wrapped with this
    // element's tag before it is written.
    DerOutputBuffer internal = new DerOutputBuffer();

    firstStage.encode(internal);
    secondStage.encode(internal);
    thirdStage.encode(internal);

    internal.setTag(tag);

    writer.append(internal.toByteArray());
  }

  @Override
  protected int decodeContent(byte[] packedBitString, int maxlen) {
    // Each stage continues from where the previous one stopped; stop early if a stage fails
    int SIZE = firstStage.decode(packedBitString, maxlen);
    if (!firstStage.decoded) {
      return SIZE;
    }

    SIZE = secondStage.decode(packedBitString, SIZE);
    if (!secondStage.decoded) {
      return SIZE;
    }

    SIZE = thirdStage.decode(packedBitString, SIZE);
    if (!thirdStage.decoded) {
      return SIZE;
    }
    // endDecode runs only after all three stages decode; on an earlier failure, the failing
    // stage's return value is returned.
    return endDecode(packedBitString, SIZE);
  }
}
