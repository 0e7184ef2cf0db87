package RenvaVio;

import java.util.Stack;

/**
 * Forward-only cursor that expands each source row into the combinations of its child cursors.
 * absolute() always returns false.
 */
class ResultCursor extends AbstractResultCursor {
	private Cursor source;

	private ColumnReader[] accessors;

	private TableFunction[] cursors;

	private boolean needsAdvance;

	private Stack<TableFunction> pending;

	private Stack<TableFunction> ready;

	private int rowIndex;

	private boolean convertToGmt;

	public ResultCursor(Cursor source, ConnectionProperties3 connection,
			ColumnReader[] accessors, TableFunction[] cursors) throws Exception {
		super(connection, null);

		this.source = source;
		this.accessors = accessors;
		this.cursors = cursors;
		needsAdvance = true;
		pending = new Stack<TableFunction>();
		ready = new Stack<TableFunction>();
		// Starts at -1 so the first row returned has index 0.
		rowIndex = -1;
		columnMetas = loadColumnMetas();
		initColumns();
		convertToGmt = connection.getBoolean("convertdatetimetogmt", false);
	}

	@Override
	public boolean isScrollable() throws Exception {
		return false;
	}

	// Moves through the child cursors; once they are exhausted the source moves on
	@Override
	public boolean next() throws Exception {
		// needsAdvance starts true, so the first call moves the source to its first row.
		if (needsAdvance && !resetCursors())
			return false;
		boolean hasRow = advanceToLeaf();
		// When the children run out for this source row, the source moves on and every child
		// restarts; a source row for which a child has no rows gives no row.
		while (!hasRow && resetCursors())
			hasRow = advanceToLeaf();
		if (hasRow)
			rowIndex++;
		return hasRow;
	}

	@Override
	public boolean absolute(int n) throws Exception {
		return false;
	}

	@Override
	public void close() throws Exception {
		if (!closed) {
			source.close();
			super.close();
		}
	}

	@Override
	public int getRow() {
		return rowIndex;
	}

	@Override
	public int getFetchSize() throws Exception {
		return source.getFetchSize();
	}

	// Passes the listener on to the source
	@Override
	public void setListener(StatusListener messageListener) {
		source.setListener(messageListener);
	}

	@Override
	public Object getObject(int n) throws Exception {
		return getObject(n, -99);
	}

	@Override
	public Object getObject(int n, int type) throws Exception {
		return readValue(n, type);
	}

	private Object readValue(int n, int type) throws Exception {

		// An out-of-range column index yields null rather than an error.
		if (n >= 0 && n < accessors.length) {
			int scale = 0;
			// With no requested type (-99), the column's metadata type is used; without metadata
			// it falls back to 12.
			int jdbcType = type == -99 ? 12 : type;

			if (n > -1 && columnMetas != null) {

				ColumnInfo column = columnMetas[n];
				if (type == -99) {
					jdbcType = column.getDataType();
				}

				// Some types also need the column's scale.
				switch (jdbcType) {
				case 2:
				case 3:
				case 6:
				case 8:
					scale = column.getScale();
					break;
				}
			}

			ColumnReader accessor = accessors[n];

			// Unconverted types
			if (accessor.isRaw() == true) {
				return accessor.read(source,
						jdbcType);
			}
			// Converted types
			else {
				String value = accessor.readString(source);

				if (jdbcType == -99) {
					jdbcType = columnMetas[n].getDataType();
				}
				try {
					return columns[n].converter.convert(value, jdbcType, scale, convertToGmt);
				}
				catch (Exception ex){
					// For these types a failed conversion is logged as a warning and yields null
					if(isLenientType(jdbcType)){
						if(owner != null ){
							WarningList warnings = owner.getWarnings();
							if(warnings != null)
								warnings.add(0, "", ExceptionText.getText(ex));
						}
						return null;
					}
					throw ex;
				}
			}

		} else {
			return null;
		}
	}

	private ColumnInfo[] loadColumnMetas() throws Exception {
		ColumnInfo metas[] = new ColumnInfo[accessors.length];

		for (int i = 0; i < metas.length; i++) {
			metas[i] = accessors[i].getColumnMeta();
		}

		return metas;
	}

	/**
	 * Pops ready children until one can step. Exhausted ones are reset and moved to pending, so
	 * the innermost child that can still step gives the next combination.
	 */
	private boolean prepareNext() throws Exception {
		while (ready.empty() == false) {
			TableFunction child = ready.pop();
			boolean advanced = child.advance();
			if (advanced == true) {
				ready.push(child);
				return true;
			} else {
				child.reset(false);
				pending.push(child);
			}
		}
		return false;
	}

	/**
	 * Steps every pending child. If one cannot step, it is put back and an earlier ready child is
	 * stepped instead, and the pending children step again; false when no earlier child can step.
	 */
	private boolean advanceToLeaf() throws Exception {
		while (true) {
			if (pending.empty() && (!prepareNext())) {
				return false;
			} else {
				while (pending.size() > 0) {
					TableFunction old = pending.pop();
                    boolean advanced = old.advance();
					if (advanced == false) {
						old.reset(false);
						pending.push(old);
						if (!prepareNext())
							return false;
					} else {
						ready.push(old);
					}
				}
				return true;
			}
		}
	}

	private boolean resetCursors() throws Exception {
		boolean hasRow = false;
		needsAdvance = false;
        hasRow = source.next();
        pending.clear();
        ready.clear();
        // Pushed in reverse so cursors[0] is popped first.
        for (int i = cursors.length - 1; i >= 0; i--) {
            cursors[i].reset(true);
            pending.push(cursors[i]);
        }
        return hasRow;
    }
}
