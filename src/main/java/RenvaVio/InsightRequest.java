/*
 * Returns an empty sub-row prefix, so RequestBuilder keeps each value's fields under their bare
 * names in the rows.
 */
package RenvaVio;

/**
 * The insights request of the schema writers (InsightSchemaCreator, AppInsightsSchemaWriter): the
 * request of RequestBuilder, whose rows hold each value's fields under their own names (value,
 * value_KEY, end_time) beside the metric's.
 */
public class InsightRequest extends RequestBuilder {
  @Override
  protected String subRowPrefix(String path) {
    return "";
  }
}
