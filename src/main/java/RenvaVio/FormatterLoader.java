/*
 * Keeps a fixed, case-insensitive map from template short names to formatter classes, filled once
 * when the class loads. The static create and getShortName translate between a name and a class in
 * either direction. An instance builds its listing by walking that map and matching each class's
 * module against a library file. Only attribute formatters exist, so the item and feed lists are
 * always empty.
 */
package RenvaVio;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The formatter registry: the short name a template uses, mapped to the formatter class. An
 * instance lists the registered formatters, all or those of one library (see FormatterLister).
 */
public class FormatterLoader {
  /**
   * Sorted by name ignoring case, so create("HtmlEncode") finds htmlencode and listings come out
   * in alphabetical order.
   */
  private static final Map<String, Class<? extends AttributeFormatter>> FORMATTERS =
      new TreeMap<String, Class<? extends AttributeFormatter>>(String.CASE_INSENSITIVE_ORDER);

  static {
    FORMATTERS.put("and", RssAndFunction.class);
    FORMATTERS.put("dateadd", DateAddFormatter.class);
    FORMATTERS.put("day", DayFormatter.class);
    FORMATTERS.put("def", DefaultFormatter.class);
    FORMATTERS.put("getcwd", CurrentDirectoryFunction.class);
    FORMATTERS.put("htmlencode", HtmlEncodeFunction.class);
    FORMATTERS.put("random", RandomFormatter.class);
    FORMATTERS.put("todate", ToDateFormatter.class);
  }

  /**
   * Each load call appends to this list, so calling load twice lists every match twice.
   */
  private final List<FormatterEntry> attributeFormatters = new ArrayList<FormatterEntry>();

  /** A new instance of the formatter registered under the short name, or null. */
  public static AttributeFormatter create(String shortName) throws ActionException {
    Class<? extends AttributeFormatter> c = FORMATTERS.get(shortName);
    // Returns a fresh instance on every call; an unknown name yields null rather than an error.
    return c == null ? null : ObjectFactory.create(c);
  }

  /** The short name of a formatter class; the simple class name for a class that is not registered. */
  static String getShortName(Class<?> c) {
    // A linear scan that compares classes by identity; if a class were registered under two names,
    // the first in sorted order would win.
    for (Map.Entry<String, Class<? extends AttributeFormatter>> e : FORMATTERS.entrySet()) {
      if (e.getValue() == c) {
        return e.getKey();
      }
    }
    return c.getSimpleName();
  }

  /** Lists every registered formatter. */
  public void loadAll(StatementVisitor visitor, boolean all) {
    // Ignores both arguments and lists exactly what load(null) lists.
    load(null);
  }

  /** Lists the registered formatters that the library holds (all of them for null). */
  public void load(File library) {
    for (Map.Entry<String, Class<? extends AttributeFormatter>> e : FORMATTERS.entrySet()) {
      ModuleInfo module = ModuleRegistry.moduleOf(e.getValue());
      // Library and module paths are compared as absolute files, so a relative library path still
      // matches; a formatter without a module appears only when library is null.
      if (library == null || module != null && new File(module.getPath()).getAbsoluteFile().equals(library.getAbsoluteFile())) {
        // Kind is always 2 here, and library is the file name of the module path, not the full
        // path.
        attributeFormatters.add(new FormatterEntry(e.getValue().getName(), e.getKey(), 2,
            module == null ? null : new File(module.getPath()).getName(), module == null ? null : module.getName()));
      }
    }
  }

  public static String resolvePath(StatementVisitor visitor, String name) {
    return ModuleRegistry.resolveAssembly(visitor, name);
  }

  public FormatterEntry[] getAttributeFormatters() {
    return attributeFormatters.toArray(new FormatterEntry[0]);
  }

  /** No item formatters are registered. */
  public FormatterEntry[] getItemFormatters() {
    return new FormatterEntry[0];
  }

  /** No feed formatters are registered. */
  public FormatterEntry[] getFeedFormatters() {
    return new FormatterEntry[0];
  }
}
