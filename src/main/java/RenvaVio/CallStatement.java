/*
 * Runs the call and push script elements. A push without op emits one row. Anything else runs the
 * named operation with _input, and either sends the rows it pushes to the result or runs the
 * element's children once for each row.
 */
package RenvaVio;

/**
 * call op="name" [output="item"]: runs an operation with _input and runs the children once for each
 * item the operation pushes, with that item as the current item (and under the output name).
 * push [item="name"]: emits the named or the current item as a result row; push op="name" emits
 * every item the operation pushes.
 */
public class CallStatement implements ScriptStatement {
  private final ElementNode node;
  private final boolean push;

  public CallStatement(ElementNode node) {
    this.node = node;
    this.push = "push".equals(node.getKeyword());
  }

  @Override
  public void accept(StatementVisitor visitor) throws ServiceException {
    String op = node.getAttribute("op");
    if (push && op == null) {
      String item = node.getAttribute("item");
      ResultRow row = item == null ? visitor.getCurrentItem() : visitor.getItem(item, false);
      // A missing item emits nothing.
      if (row != null) {
        visitor.push(row);
      }
      return;
    }
    // The op attribute is a template, evaluated against the visitor before the operation is looked
    // up.
    InsightAction action = visitor.getOperation(new TemplateText(op, node, false).evaluate(visitor));
    ResultRow input = visitor.getItem("_input", true);
    try {
      visitor.run(action, input, push ? StatementVisitor.PUSH : new ResultSink(item -> runBody(visitor, item)));
    }
    catch (BreakSignal e) {
      // rsb:break in the body ends the loop over the operation's items.
    }
  }

  private void runBody(StatementVisitor visitor, ResultRow item) throws ActionException {
    // The caller's current item is saved and put back in finally, so it returns after each row and
    // after an error; the output name is not put back.
    ResultRow outer = visitor.getCurrentItem();
    visitor.setCurrentItem(item);
    String output = node.getAttribute("output");
    if (output != null) {
      visitor.setItem(output, item);
    }
    try {
      for (int i = 0; i < node.getChildCount(); i++) {
        node.getChild(i).definition.accept(visitor);
      }
    }
    catch (ServiceException e) {
      // Child failures are turned into ActionExceptions, since runBody may only throw that kind.
      throw StatementVisitor.asAction(e);
    }
    finally {
      visitor.setCurrentItem(outer);
    }
  }
}
