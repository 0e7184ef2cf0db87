/*
 * Exposes one descriptive string per item formatter for listings.
 */
package RenvaVio;

/**
 * A formatter of whole items; the listing of formatters (kind 3) reads its info.
 */
public interface ItemFormatter {
  String getInfo();
}
