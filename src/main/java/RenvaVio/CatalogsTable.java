/*
 * Builds the rows of the sys_catalogs system table from the catalogs that the source's connection
 * reports. Each row holds the catalog name in the CatalogName column, followed by any custom
 * columns configured for this table. A null catalog array gives an empty list.
 */
package RenvaVio;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

class CatalogsTable extends SystemTable {
	public static final int CATALOG_NAME_COLUMN			= 0;

	public CatalogsTable() throws Exception {
		super("sys_catalogs");
		ownColumnCount = 1;
		extraColumns = getCustomColumns(Tables.CustomizedSysCatalogs);
		columns = new ColumnInfo[ownColumnCount + extraColumns.length];
		columns[CATALOG_NAME_COLUMN] = createColumn(0, "CatalogName", 255);
		initialize();
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<ResultRow> getRows(SourceNode stream, SelectStatement filter, QueryContext pd) throws Exception {
		CatalogInfo[] subNames;
		try {
			// The stream must be a ProviderSource whose connection is a
			// ConnectionProperties3. Any failure, including a failed cast, is wrapped with the
			// table name and cause.
			subNames = ((ProviderSource)stream).getConnection().getCatalogs();
		} catch (Exception ex) {
			throw new ActionException(tableName, PlatformUtils.getErrorMessage(ex), ex);
		}

		List ret = new ArrayList();

		if (subNames != null) {
			for (CatalogInfo subName : subNames) {
				// setSize fills the vector with nulls up to the column count, so the set calls
				// below can write by index; set on an empty vector would throw.
				Vector row = new Vector(columns.length);
				row.setSize(columns.length);

				row.set(CATALOG_NAME_COLUMN, subName.getName());

				fillCustomColumns(row, subName);

				ret.add(new RequestLogEntry(new PropertySet("", new RowValues(false, columnMap, row, null)), true));
			}
		}

		return ret;
	}
}
