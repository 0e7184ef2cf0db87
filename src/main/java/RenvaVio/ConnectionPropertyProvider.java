/*
 * Supplies one product's recognised connection properties as a flat string array, fifteen entries
 * per property.
 */
package RenvaVio;

/**
 * Lists every connection property that one product recognises, as one flat array of 15 strings per
 * property (the layout ProviderSetting reads). DriverRegistry picks the provider of a product.
 */
interface ConnectionPropertyProvider {
  String[] getConnectionProperties();
}
