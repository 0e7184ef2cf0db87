/*
 * Groups a column name, alias and node; strings start empty, node null.
 */
package RenvaVio;

class ColumnBinding
{
   String name = "";

   String alias = "";

   SqlNode node = null;
}
