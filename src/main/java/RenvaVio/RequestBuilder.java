/*
 * Turns a Graph insights request into parameters for the shared Graph URL builder. execute sets
 * the relation path and the repeat path, then hands over to the base. buildUrl appends the metric
 * and period query parameters to the URL the base builds.
 */
package RenvaVio;

/**
 * GET of the insights of a Graph object (InsightsTable's request): {Graph URL}v{Version}/{Target}/
 * insights/{InsightName}?...&period={Period}, video_insights for a video (isvideo), or
 * insights?...&metric={InsightName} for an Instagram account (IsInstagramInsights); without an
 * InsightName the Graph API gives all the metrics it has. Each element of a metric's values is one
 * row: the metric's name, period, title and description, with the value's own fields under
 * "values_" (values_value, values_value_KEY for a value given by key, values_end_time).
 */
public class RequestBuilder extends GraphUrlBuilder {
  @Override
  public void execute(ResultRow params) throws ActionException {
    String metrics = PlatformUtils.nullToEmpty(params.getValue("InsightName"));
    boolean instagram = PlatformUtils.toBoolean(params.getValue("IsInstagramInsights"), false);
    // For Instagram, the metric goes in the query string instead of the path. InsightName "reach"
    // gives "insights/reach", or "insights" plus "&metric=reach" when IsInstagramInsights is true.
    params.setValue("RelationType", (PlatformUtils.toBoolean(params.getValue("isvideo"), false) ? "video_insights" : "insights")
        + (instagram || metrics.isEmpty() ? "" : "/" + metrics));
    params.setValue("SubRepeatPath", "values");
    super.execute(params);
  }

  @Override
  public String buildUrl(ResultRow action, String path) throws ActionException {
    String url = super.buildUrl(action, path);
    if (PlatformUtils.toBoolean(action.getValue("IsInstagramInsights"), false) && !PlatformUtils.isEmpty(action.getValue("InsightName"))) {
      url += "&metric=" + PlatformUtils.urlEncode(action.getValue("InsightName"));
    }
    // An empty or missing Period adds nothing; both added values are URL-encoded.
    return PlatformUtils.isEmpty(action.getValue("Period")) ? url : url + "&period=" + PlatformUtils.urlEncode(action.getValue("Period"));
  }

  @Override
  protected String subRowPrefix(String path) {
    // Every path maps to the "values" prefix, matching the SubRepeatPath set in execute.
    return "values";
  }
}
