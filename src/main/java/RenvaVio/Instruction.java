/*
 * Defines how an instruction has named parameter values set and removed.
 */
package RenvaVio;

/**
 * What an InstructionItem holds: the caller's executable instruction, which takes bound parameters.
 */
public interface Instruction {
  void setParameter(String name, Object value);

  void removeParameter(String name);
}
