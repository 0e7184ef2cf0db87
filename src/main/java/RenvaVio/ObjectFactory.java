/*
 * Creates instances of registered classes through their no-argument constructors.
 */
package RenvaVio;

/**
 * Creates the registered operations and formatters from their classes.
 */
public final class ObjectFactory {
  private ObjectFactory() {
  }

  public static <T> T create(Class<T> c) throws ActionException {
    try {
      // The class needs an accessible no-argument constructor; any reflective failure is wrapped
      // with the class name as its source.
      return c.getDeclaredConstructor().newInstance();
    }
    catch (ReflectiveOperationException e) {
      throw new ActionException(c.getName(), ExceptionText.getMessage(e), e);
    }
  }
}
