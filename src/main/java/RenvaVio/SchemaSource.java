/*
 * Three constants naming where a schema's definition comes from.
 */
package RenvaVio;

enum SchemaSource 
{
	FROM_DATA,
	FROM_COLUMNS,
	FROM_SCRIPTINFO,
}
