package RenvaVio;

class CompositeDecoder extends AsnElement {
  LeadingElement firstStage = new LeadingElement();
  MiddleElement secondStage = new MiddleElement();
  TrailingElement thirdStage = new TrailingElement();

  public CompositeDecoder() {
    tag = 48;
  }

  @Override
  public void encode(AsnWriter writer) throws AsnException {
    // The stages are encoded into a separate writer so the whole body can be wrapped with this
    // element's tag before it is written.
    AsnWriter internal = new AsnWriter();

    firstStage.encode(internal);
    secondStage.encode(internal);
    thirdStage.encode(internal);

    internal.wrap(tag);

    writer.writeRaw(internal.toByteArray());
  }

  @Override
  protected int readStages(byte[] packedBitString, int maxlen) {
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
    // finishDecode runs only after all three stages decode; on an earlier failure, the failing
    // stage's return value is returned.
    return finishDecode(packedBitString, SIZE);
  }
}
