/*
 * load walks the visitor's registered operations, records each one with its class name and module,
 * and collects each distinct module once. The getters return arrays of the lists, and findModule
 * searches by name, ignoring case.
 */
package RenvaVio;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The modules of a script run: the libraries (jars) that hold its registered operations, and those
 * operations. Classes loaded from a folder rather than a jar belong to no module.
 */
public class ModuleRegistry {
  private final List<ModuleInfo> modules = new ArrayList<ModuleInfo>();
  private final List<OperationInfo> operations = new ArrayList<OperationInfo>();

  public void load(StatementVisitor visitor, boolean all) {
    for (Map.Entry<String, Class<? extends InsightAction>> op : visitor.getOperations().getOperations().entrySet()) {
      ModuleInfo module = moduleOf(op.getValue());
      // Modules are matched by name ignoring case, so of two jars with the same name in different
      // folders only the first path is kept.
      if (module != null && findModule(module.getName()) == null) {
        modules.add(module);
      }
      // Operations are never deduplicated, and a class loaded from a folder gets a null module
      // name.
      operations.add(new OperationInfo(op.getKey(), op.getValue().getName(), module == null ? null : module.getName()));
    }
  }

  public ModuleInfo[] getModules() {
    return modules.toArray(new ModuleInfo[0]);
  }

  public OperationInfo[] getOperations() {
    return operations.toArray(new OperationInfo[0]);
  }

  public ModuleInfo findModule(String name) {
    for (ModuleInfo module : modules) {
      if (module.getName().equalsIgnoreCase(name)) {
        return module;
      }
    }
    return null;
  }

  /** The path of a library a script names; a relative one is taken from the working directory. */
  public static String resolveAssembly(StatementVisitor visitor, String name) {
    return PlatformUtils.normalizePath(name, false);
  }

  /** The module (jar) a class was loaded from; null for a class loaded from a folder. */
  static ModuleInfo moduleOf(Class<?> c) {
    try {
      // The code source location is the jar file or the classes folder. A class with no code
      // source makes this line throw, and the method then returns null.
      File file = new File(c.getProtectionDomain().getCodeSource().getLocation().toURI());
      String name = file.getName();
      // Only the last extension is cut, so tools.v2.jar gives tools.v2.
      return file.isFile() ? new ModuleInfo(name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name, file.getPath()) : null;
    }
    catch (Exception e) {
      return null;
    }
  }
}
