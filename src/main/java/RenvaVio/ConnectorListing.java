/*
 * Lists connector modules as result items, each built from a module jar's manifest. execute stores
 * the connector and operation filters in fields, then picks one source: all registered modules
 * sorted by name, the module owning the first operation that matches the operation filter, or a
 * single assembly resolved by name. Every candidate passes through addConnector, which applies the
 * connector filter, reads the manifest and pushes one item, so the filters must be set before
 * addConnector runs.
 */
package RenvaVio;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

public class ConnectorListing
        implements InsightAction
{
    /**
     * Wildcard patterns that default to "*"; each execute overwrites both from the request inputs.
     */
    private String connectorFilter = "*";
    private String operationFilter = "*";

    /**
     * Orders modules by getName with String.compareTo, so the order is case-sensitive and "Zeta"
     * sorts before "alpha".
     */
    class ConnectorNameComparator
            implements Comparator
    {
        ConnectorNameComparator()
        {
        }

        @Override
        public int compare(Object o1, Object o2)
        {
            ModuleInfo cl1 = (ModuleInfo)o1;
            ModuleInfo cl2 = (ModuleInfo)o2;
            return cl1.getName().compareTo(cl2.getName());
        }
    }

    @Override
    public String getSpec()
    {
        return "<rsb:info desc='Lists all available modules or reads modules information from a specified assembly.' treatas='list'><ns prefix='rsb' name='http://www.vendor.example/ns?RsbOps/v2/'/><input name=connector desc='To select the connector to be listed based on name.' default='*'/><input name=operation desc='To select the modules based on an operation name.' default='*'/><input name=assembly desc='The assembly to read the module information from.'/><input name=listinfo desc='To optionally list the info of the connector.' def='false' values='false, true'/><output name=connector desc='The name of the module.'/><output name=library desc='The name of the library that contains the module.'/><output name=description desc='The description of the module.'/><output name=title desc='The title of the module.'/><output name=company desc='The company that authored the module.'/><output name=product desc='The name of the product.'/><output name=copyright desc='The copyright of the module.'/><output name=version desc='The version of the module.'/><output name=info desc='The info of the connector.'/><output name=date desc='The creation date of the module.'/><output name=keywords desc='Keywords that describe the utility of the connector.'/></rsb:info>";
    }

    @Override
    public void execute(ActionContext request)
            throws ActionException
            {
        connectorFilter = request.getInput("connector");
        operationFilter = request.getInput("operation");
        String assembly_name = request.getInput("assembly");

        String info_name = request.getInput("listinfo");


        PlatformUtils.toBoolean(info_name, false);

        StatementVisitor cn = ((InsightClient)request).getVisitor();
        try
        {
            // Without an assembly input the module registry is loaded; with one, only that
            // resolved file is described, under the name "external".
            if (assembly_name == null)
            {
                ModuleRegistry ac = new ModuleRegistry();
                ac.load(cn, true);

                // All modules are listed when the operation filter is "*" or a connector filter is
                // given. The operation search runs only for connector "*" with a specific
                // operation, e.g. connector "*" and operation "Get*".
                if ((operationFilter.equals("*")) || (!(connectorFilter.equals("*"))))
                {
                    ModuleInfo[] classes = ac.getModules();
                    Arrays.sort(classes, new ConnectorNameComparator());
                    for (int i = 0; i < classes.length; ++i)
                    {
                        addConnector(request, classes[i].getName(), new File(classes[i].getPath()));
                    }
                }
                else
                {
                    OperationInfo[] functions = ac.getOperations();
                    for (int i = 0; i < functions.length; ++i)
                    {
                        OperationInfo csf = functions[i];
                        // An operation matches on its own name, on its class name, or on its class
                        // name against the filter with the fixed package prefix added.
                        if (PlatformUtils.matchesWildcard(csf.getName(), operationFilter) || PlatformUtils.matchesWildcard(csf.getClassName(), operationFilter) || PlatformUtils.matchesWildcard(csf.getClassName(), "rssbus." + operationFilter))
                        {
                            ModuleInfo cl = ac.findModule(csf.getModuleName());
                            if (cl != null)
                            {
                                addConnector(request, cl.getName(), new File(cl.getPath()));
                                // Stops at the first matching operation whose module is
                                // registered, so this branch yields at most one item.
                                break;
                            }
                        }
                    }
                }
            }
            else
            {
                String assemblyPath = ModuleRegistry.resolveAssembly(cn, assembly_name);

                // The name "external" still goes through the connector filter in addConnector, so
                // a connector filter it does not match drops the item.
                addConnector(request, "external", new File(assemblyPath));
            }
        }
        catch (IOException io)
        {
            throw new ActionException("rsbListConnectors", "The operation could not be completed: " + io.getMessage());
        }
            }

    private void addConnector(ActionContext request, String className, File fl)
            throws IOException, ActionException
            {
        // A name is accepted on a wildcard match, or, ignoring case, when it equals the prefixed
        // filter or the prefixed filter plus "ops". With filter "Files", the prefixed "files" and
        // "filesops" qualify in any case.
        if ((PlatformUtils.matchesWildcard(className, connectorFilter)) || (className.toLowerCase().equals("rssbus." + connectorFilter.toLowerCase())) || (className.toLowerCase().equals("rssbus." + connectorFilter.toLowerCase() + "ops")))
        {
            // A matching module named "anonymous" is still skipped, before its jar is opened.
            if (className.equals("anonymous"))
                return;
            JarFile jar = new JarFile(fl.getAbsolutePath());

            Attributes attributes;
            // The jar is closed in finally before the attributes are used. A jar without a
            // manifest yields empty attributes, so the values read below are null.
            try
            {
                Manifest manifest = jar.getManifest();
                attributes = manifest != null ? manifest.getMainAttributes() : new Attributes();
            }
            finally
            {
                jar.close();
            }

            request.beginItem("rsb");
            request.setAttribute("library", fl.getName());
            request.setAttribute("connector", className);

            request.setAttribute("Company", attributes.getValue("Company"));
            request.setAttribute("Configuration", attributes.getValue("Configuration"));
            request.setAttribute("Copyright", attributes.getValue("Copyright"));
            request.setAttribute("Description", attributes.getValue("Description"));
            request.setAttribute("Product", attributes.getValue("Product"));
            // The Title and Version outputs come from the standard Specification-Title and
            // Implementation-Version manifest keys, not from same-named keys.
            request.setAttribute("Title", attributes.getValue("Specification-Title"));
            request.setAttribute("Version", attributes.getValue("Implementation-Version"));

            String keywords = attributes.getValue("Keywords");
            // Unlike the other attributes, a missing Keywords value is written as an empty string
            // instead of null.
            if (keywords == null) {
                keywords = "";
            }
            request.setAttribute("keywords", keywords);

            request.pushItem("Module:" + className, "");
        }
            }

    /**
     * Scans the jar entries, turns each ".class" path into a class name and loads it with
     * Class.forName. It returns true at the first class assignable to InsightAction. Any
     * Throwable, such as a class that cannot be found or linked, ends the scan and returns the
     * result so far.
     */
    private boolean hasConnectorClass(JarFile jar) {
        Class cl = InsightAction.class;
        boolean containsConnector = false;
        try
        {
            Enumeration entries = jar.entries();
            while (true)
            {
                if (!(entries.hasMoreElements())) {
                    break;
                }
                String name = ((ZipEntry)entries.nextElement()).getName().replace('/', '.');

                if ((name.endsWith(".class")) && (cl.isAssignableFrom(Class.forName(name.substring(0, name.length() - ".class".length()))))) {
                    containsConnector = true;

                    break;
                }
            }

        }
        catch (Throwable t)
        {
        }

        return containsConnector;
    }
}
