/*
 * Requests the insights of one object by copying its ID into Target before the base builder runs.
 */
package RenvaVio;

/**
 * GET of the insights of one object by its ID: the edge request of the ID as target.
 */
public class ObjectInsightsRequest extends GraphUrlBuilder {
  @Override
  public void execute(ResultRow params) throws ActionException {
    // The base request reads Target, so it must be set before super.execute.
    params.setValue("Target", params.getValue("ID"));
    super.execute(params);
  }
}
