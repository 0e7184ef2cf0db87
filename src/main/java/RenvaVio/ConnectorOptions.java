/*
 * Options object that presets two flag fields and then runs initialize, discarding any exception
 * it throws. clone builds a fresh instance and copies this one's state into it with copyTo.
 */
package RenvaVio;

public class ConnectorOptions extends OptionsBase
{
    public ConnectorOptions()
    {
        optionFlags = 384;
        defaultFlags = 104;
        try
        {
            initialize();
        } catch (Exception localException) {
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        ConnectorOptions localConnectorOptions = new ConnectorOptions();
        copyTo(localConnectorOptions);
        return localConnectorOptions;
    }
}
