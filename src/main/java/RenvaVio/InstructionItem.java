/*
 * Stores an Instruction under a name, passing both unchanged to StoreItem.
 */
package RenvaVio;

/**
 * An item whose value is an Instruction that receives the store's parameters.
 */
public class InstructionItem extends StoreItem {
  public InstructionItem(String name, Instruction value) {
    super(name, value);
  }
}
