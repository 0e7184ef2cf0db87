/*
 * A formatter exposes only its info text, which the listing reads.
 */
package RenvaVio;

/**
 * A formatter of feeds; the listing of formatters (kind 4) reads its info.
 */
public interface ActionFormatter {
  String getInfo();
}
