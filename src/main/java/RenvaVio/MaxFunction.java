/*
 * Registered as "MAX", but evaluate simply returns the first argument, or null when args is null
 * or empty.
 */
package RenvaVio;

 class MaxFunction extends FunctionBase {

     public MaxFunction(boolean sortAttributes) {
         super("MAX", -99, sortAttributes);
     }

     @Override
     public Object evaluate(FunctionContext group, Object[] args) throws Exception {
         if (args == null || args.length <= 0) {
             return null;
         } else {
             return args[0];
         }
     }

}
