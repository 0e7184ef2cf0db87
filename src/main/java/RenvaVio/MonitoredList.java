/*
 * Holds a mutable list of objects that subclasses fill and read directly.
 */
package RenvaVio;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of items that subclasses read by position.
 */
class MonitoredList {
  protected final List<Object> items = new ArrayList<Object>();
}
