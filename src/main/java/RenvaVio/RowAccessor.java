package RenvaVio;

class RowAccessor extends MonitoredList {
  public ResultRow getAt(int pos) {
    // Throws ClassCastException when the item is not a ResultRow.
    return (ResultRow)items.get(pos);
  }
}
