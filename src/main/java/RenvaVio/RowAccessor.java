package RenvaVio;

class RowAccessor extends MonitoredList {
  public ResultItem getAt(int pos) {
    // Throws ClassCastException when the item is not a ResultItem.
    return (ResultItem)items.get(pos);
  }
}
