/*
 * Generates a schema file for one insight metric by running a sample query and writing an XML
 * script that describes the returned columns and how to fetch them. execute calls initialize,
 * authorizes if needed and validates the inherited connection. buildSchemaXml then resolves the
 * InsightName input to an InsightMetric through parseMetric, picks its period list with
 * getPeriods, and runs one sample query whose row field names and values become typed columns. The
 * resulting text holds fixed RowNumber and EndTime attributes, one attribute per discovered
 * column, four inputs, and a GET body that fills date defaults and calls the retrieval operation.
 * writeSchemaFile saves it under the connection's default directory as the uppercased insight name
 * plus .rsd and reports the path through the action outputs. The inherited connection and
 * requestParams fields carry state across these steps, so initialize must run before all of them.
 */
package RenvaVio;

import java.io.File;
import java.util.Vector;

/**
 * An InsightAction whose whole work happens in execute. Apart from static constants it declares no
 * fields of its own and relies on the connection, requestParams and context fields it inherits.
 */
public class InsightSchemaCreator extends AbstractGraphConnector implements InsightAction {

  /**
   * Keys of the action inputs read through getInput. InsightName is read twice, once while
   * building the schema and again when naming the file, so the info title and the file name both
   * come from the same input value.
   */
  public static final String INSIGHT_NAME = "InsightName";
  public static final String TARGET = "Target";
  public static final String DESCRIPTION = "Description";
  public static final String FROM_DATE_TIME = "FromDateTime";
  public static final String TO_DATE_TIME = "ToDateTime";

  /**
   * Returns an empty spec string; nothing else in this class reads it.
   */
  @Override
  public String getSpec() {
    return "";
  }

  @Override
  public void execute(ActionContext paramContext) throws ActionException {
    // Must run first: the statements below read the inherited connection and requestParams fields,
    // and buildSchemaXml and writeSchemaFile read connection again.
    initialize(paramContext);

    // Set on the shared connection object before authorization and validation both run against
    // that same object.
    connection.setProperty("createschema", "CreateInsightSchema");

    // Authorization happens only when isOAuthEnabled reports it is needed. Validation runs after
    // it, so the token check sees the connection as authorization left it.
    if (OAuthHelper.isOAuthEnabled(connection)) {
      OAuthHelper.applyOAuthSettings(context, connection, requestParams);
    }
    // Throws before any request or file write when the access token or Location is missing, so a
    // failed check leaves no schema file behind.
    validateConnection(connection);

    // The whole schema is built as one string before anything is written. A failure in the metric
    // lookup or the sample query throws out of execute, and writeSchemaFile, the only step that
    // writes, is then never reached.
    String schema = buildSchemaXml(paramContext);

    writeSchemaFile(schema, paramContext);

  }


  /**
   * Checks two required settings in order: the access token read through OAuthHelper, then the
   * Location property. When both are missing only the token error is reported, because the first
   * throw ends the method.
   */
  private void validateConnection(ConnectionProperties3 props) throws ActionException {
    if(PlatformUtils.isEmpty(OAuthHelper.getAccessToken(props))) {
      throw FacebookMessages.formatError("CreateInsightSchemaException", "The OAuth Access Token must be specified to perform this operation.", new Object[0]);
    }

    // Only the presence of Location is checked here. The directory actually written to comes from
    // getDefaultDirectoryPath.
    String location = props.getString("Location");

    if(PlatformUtils.isEmpty(location)) {
      throw FacebookMessages.formatError("CreateInsightSchemaException","You must specify the Location connection string property to indicate where the schema file will be saved.", new Object[0]);
    }

  }

  // escapes a value for use inside a double-quoted XML attribute
  private static String escapeAttribute(String value) {
    // A null value comes back as null. StringBuilder.append of a null String writes the four
    // characters null, so a missing value appears that way inside the attribute.
    if (value == null) {
      return null;
    }
    // The "&" must be replaced first. Done later, it would turn the "&lt;" produced for "<" into
    // "&amp;lt;". Single quotes are left unchanged, which holds up only inside double-quoted
    // attributes.
    return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
  }

  /**
   * Builds the schema text and, as a side step, runs one sample query whose rows decide the column
   * list. requestParams is filled before the query, which reads it. The context parameter here
   * shadows the inherited context field for the whole method.
   */
  private String buildSchemaXml(ActionContext context) throws ActionException {

    // InsightName must be present: calling toLowerCase on a missing input fails before the name is
    // checked against the known metrics.
    String insightName = context.getInput(INSIGHT_NAME)
        .toLowerCase();
    // None of these four inputs is checked here. Only description gets a fallback, taken from the
    // query rows below.
    String target = context.getInput(TARGET);
    String description = context.getInput(DESCRIPTION);
    String toDateTime = context.getInput(TO_DATE_TIME);
    String fromDateTime = context.getInput(FROM_DATE_TIME);

    // The request carries the lowercase name, while the local variable is uppercased next for the
    // lookup, the title and the file name. For example, an input of Page_Fans is sent as
    // page_fans, titled PAGE_FANS, and saved as PAGE_FANS.rsd.
    requestParams.setValue("InsightName", insightName);

    insightName = insightName.toUpperCase();

    // parseMetric returns null for a name it does not know, which fails here, before any request
    // is made.
    InsightMetric metric = parseMetric(insightName);
    // Fails on an unknown name after only InsightName has been put into requestParams and before
    // the sample query runs.
    if (metric == null) {
      throw FacebookMessages.formatError("CreateInsightSchemaException", "The specified InsightName is not a recognized insight.", new Object[0]);
    }
    String periods = getPeriods(metric);

    // periods is a comma-separated list. The sample query uses its last entry, while the generated
    // Period input defaults to its first. For day,week,days_28 the query asks for days_28 and the
    // schema default is day; for lifetime both are lifetime.
    String[] validPeriods = PlatformUtils.split(periods, ",");
    String period = validPeriods[validPeriods.length-1];

    // These four values, together with the name set above, make up the parameters of the sample
    // query on the next lines.
    requestParams.setValue("Period", period);
    requestParams.setValue("Target", target);
    requestParams.setValue("Fromdatetime", fromDateTime);
    requestParams.setValue("ToDateTime", toDateTime);

    InsightRequest insightRequest = new InsightRequest();
    // The action context is cast to InsightClient, so the caller must pass a context that also
    // implements it. Otherwise the cast throws ClassCastException before any column is found.
    ResultRow[] metrics = ((InsightClient)context).queryOperation(insightRequest, requestParams);

    // columns holds Column objects in the order they are found, and that order becomes the order
    // of the attr elements. columnList holds the raw field names, such as value_US, and is used
    // only to skip names already seen in an earlier row.
    Vector columns = new Vector();
    Vector columnList = new Vector();
    //add each unique column to the columns vector
    for(int i =0; i< metrics.length; i++) {

      // Every row is scanned, so the column set is the union of field names over all rows, unless
      // the single-value branch below stops the loop early.
      ResultRow row = metrics[i];

      // When no Description input was given, the first row with a non-empty description supplies
      // it. Later rows fill it only while it is still empty.
      if(PlatformUtils.isEmpty(description)) {
        description = row.getValue("description");
      }

      // The trailing period is removed here and exactly one is added back when the info element is
      // written. Total fans. and Total fans therefore both come out as Total fans. after this
      // step.
      description = PlatformUtils.stripTrailingPeriod(description);

      // A row whose field names start with value_ contributes one column per such field, as with
      // value_US.
      String[] values = row.getNamesWithPrefix("value_*");

      // length of the "value_" / "values_value_" prefix to cut from the column name
      int strip = 6;

      // Rows with no value_ fields fall back to the values_value_ naming. The cut length changes
      // with the prefix so that the column name is what follows it: values_value_male cut at 13
      // gives male, and value_US cut at 6 gives US.
      if(values.length == 0) {
        values = row.getNamesWithPrefix("values_value_*");
        strip = 13;
      }

      if(values.length > 0) {

        for(int j=0; j < values.length; j++) {

          // The check uses the raw field name, so a field seen in several rows yields one column,
          // whose type is set by the first row in which it appears.
          if(!columnList.contains(values[j])) {
            Column address = new Column();
            address.columnType = "string";
            address.columnName = values[j].substring(strip);

            //check for a blank column name
            if(!PlatformUtils.isEmpty(address.columnName)) {

              //capitalize columnName for the country metrics
              if( metric == InsightMetric.PAGE_STORYTELLERS_BY_COUNTRY ||
                  metric == InsightMetric.PAGE_IMPRESSIONS_BY_COUNTRY_UNIQUE ||
                  metric == InsightMetric.PAGE_PLACES_CHECKINS_BY_COUNTRY ||
                  metric == InsightMetric.PAGE_FANS_COUNTRY) 
              {

                // For these four metrics the name part is uppercased, so value_us becomes column
                // US, while columnList still records the raw name value_us.
                address.columnName = address.columnName.toUpperCase();
              } 

              // Uses the final, possibly uppercased name, giving for example Insight column for
              // US.
              address.description = "Insight column for "+address.columnName+".";

              //determine the column type, default is string
              String value = row.getValue(values[j]);

              // The type comes from the sample value, trying the narrowest parse first: 42 gives
              // integer, 4.5 fails the integer parse and gives double, and abc fails both and
              // keeps the default string. Parse failures are swallowed, including those caused by
              // a null value.
              try {
                PlatformUtils.parseInt(value);
                address.columnType = "integer";

              } catch (Exception ignore) {}

              // The double parse runs only when the integer parse failed. Double.parseDouble also
              // accepts text such as NaN or Infinity, which would make the column double.
              if(!address.columnType.equals("integer")) {
                try {
                  Double.parseDouble(value);
                  address.columnType = "double";

                } catch (Exception ignore) {}
              }

              columns.add(address);
              columnList.add(values[j]);
            } 
          }
        }
      }
      else if(row.getCount("value") == 1 && PlatformUtils.isEmpty(row.getValue("value")) == false && columnList.size() == 0) {

        // Reached only when the row has neither prefix form, has exactly one non-empty value
        // field, and no column has been found yet. It yields the single column Value.
        Column address = new Column();
        address.columnName = "Value";
        address.description = "Insight column for the return value.";

        String value = row.getValue("value");

        // A value that PlatformUtils.isNumeric rejects keeps the default string type from the
        // Column field. A numeric value becomes integer when PlatformUtils.parseInt accepts it and
        // double when it throws, so 12 gives integer and 3.7 gives double.
        if(PlatformUtils.isNumeric(value)) {
          try{
            PlatformUtils.parseInt(value);
            address.columnType = "integer";
          }
          catch( Exception ignore) {
            address.columnType = "double";
          }

        }

        columns.add(address);
        columnList.add(address.columnName);

        // Ends the row scan at the first such row, so later rows add neither columns nor a
        // fallback description.
        break;
      }
    }

    String saveLocation = connection.getDefaultDirectoryPath();
    //ensure a trailing slash
    if(!saveLocation.endsWith(File.separator)) {
      saveLocation += File.separator;
    }
    String fullPath = saveLocation + insightName + ".rsd";

    // The text uses CRLF line ends and nests two api:script elements: the outer one holds the
    // api:info block and the inner one holds the GET body.
    StringBuilder schema = new StringBuilder();
    schema.append("<api:script xmlns:api=\"http://apiscript.com/ns?v1\">\r\n\r\n");
    // The title is the uppercased name. The escaped description gets one period appended after it.
    schema.append("  <api:info title=\"").append(insightName)
    .append("\" other:version=\"").append("20")
    .append("\" description=\"").append(escapeAttribute(description)).append(".")
    .append("\">\r\n\r\n");

    // JDBC type codes: 4 = INTEGER, 93 = TIMESTAMP
    int[] sizes = ColumnSizes.getSizes(connection, 4, null, null, null, false);
    int[] datesizes = ColumnSizes.getSizes(connection, 93, null, null, null, false);
    // Each sizes array is read as column size, precision and scale at indexes 0, 1 and 2, the same
    // order in which the per-column loop writes them as attributes. The formatted text is inserted
    // directly inside the attr tag.
    String rowNumberDefs = ColumnTypes.formatSizeAttributes(4, sizes[0], sizes[1], sizes[2]);
    String endTimeDefs = ColumnTypes.formatSizeAttributes(93, datesizes[0], datesizes[1], datesizes[2]);

    // RowNumber is the only attribute marked key. It and EndTime come before the discovered
    // columns in every generated file.
    schema.append("    <attr name=\"RowNumber\"     xs:type=\"int\"    readonly=\"true\"")
    .append(rowNumberDefs)
    .append(" key=\"true\"      description=\"The row number of the result.\"/>\r\n");

    schema.append("    <attr name=\"EndTime\" xs:type=\"datetime\"")
    .append(endTimeDefs)
    .append(" readonly=\"true\" required=\"true\" description=\"The most recent date this insight data is relevant for.\"/>\r\n");

    // Writes one attr per discovered column, in discovery order. columnType is one of string,
    // integer or double, and ColumnSizes.getTypeCode maps it to the code used for the size lookup,
    // so sizes is overwritten for each column.
    for(int i=0; i< columns.size(); i++) {

      Column column = (Column)columns.elementAt(i);
      int columnType = ColumnSizes.getTypeCode(column.columnType);

      sizes = ColumnSizes.getSizes(connection, columnType, null, null, null, false);

      // Column names are escaped because they come from response field names. The type is written
      // as is, since it is one of the three fixed words.
      schema.append("    <attr name=\"").append(escapeAttribute(column.columnName))
      .append("\" xs:type=\"").append(column.columnType)

      .append("\" columnsize=\"").append(sizes[0])
      .append("\" precision=\"").append(sizes[1])
      .append("\" scale=\"").append(sizes[2])

      .append("\" readonly=\"true\" required=\"false\" description=\"")
      .append(escapeAttribute(column.description))
      .append("\"/>\r\n");
    }

    // The Target input given now becomes the default stored in the file, escaped like the other
    // attribute text.
    schema.append("\r\n    <input name=\"Target\" description=\"")
    .append("The target of the insight. This must always be specified.")
    .append("\"")
    .append(" default=\"").append(escapeAttribute(target))
    .append("\"/>\r\n");

    // Period lists every allowed period and defaults to the first one. validPeriods[0] and periods
    // are written unescaped and come from the fixed strings in getPeriods.
    schema.append("    <input name=\"Period\" description=\"")
    .append("The period for the insight. This must always be specified.")
    .append("\"")
    .append(" default=\"").append(validPeriods[0])
    .append("\"")
    .append(" values=\"").append(periods)
    .append("\"/>\r\n");

    // The date inputs get no default here; the GET body below fills them when they are absent.
    schema.append("    <input name=\"FromDateTime\" description=\"")
    .append("The earliest time for insight data to have been collected.")
    .append("\"/>\r\n");

    schema.append("    <input name=\"ToDateTime\" description=\"")
    .append("The latest time for insight data to have been collected.")
    .append("\"/>\r\n");

    schema.append("  </api:info>\r\n\r\n\r\n");

    // On GET the body records the lowercase insight name, stops with code 500 when Target is
    // missing, fills missing dates, then calls the retrieval operation.
    schema.append("<api:script method='GET'>\r\n");

    // The lowercase form matches the InsightName value the sample query sent through
    // requestParams.
    schema.append("  ")
    .append("<api:set attr=\"insightname\" value=\"").append(insightName.toLowerCase()).append("\"/>\r\n");

    schema.append("  ")
    .append("<api:notexists attr=\"Target\">\r\n");

    schema.append("    ")
    .append("<api:throw code=\"500\" desc=\"A target must be specified to retrieve insights!\"/>\r\n");

    schema.append("  ")
    .append("</api:notexists>\r\n");


    // today is set once and reused by both date defaults below, so the two are measured from the
    // same value.
    schema.append("  ")
    .append("<api:set attr=\"today\" value=\"[ nothing | def() | todate ]\"/>\r\n");

    // The default window start is dateadd with Day and -30 applied to today. When neither date is
    // supplied, the range is therefore the 30 days up to today.
    String opart = "[today | dateadd(Day, -30)]";

    schema.append("  ")
    .append("<api:notexists attr=\"FromDateTime\">\r\n");

    schema.append("    ")
    .append("<api:set attr=\"_input.FromDateTime\" value=\"").append(opart).append("\"/>\r\n");

    schema.append("  ")
    .append("</api:notexists>\r\n");

    // ToDateTime defaults to today itself.
    opart = "[today]";

    schema.append("  ")
    .append("<api:notexists attr=\"ToDateTime\">\r\n");

    schema.append("    ")
    .append("<api:set attr=\"_input.ToDateTime\" value=\"").append(opart).append("\"/>\r\n");

    schema.append("  ")
    .append("</api:notexists>\r\n");


    // Everything from here to the end of the body is the same text for every metric.
    schema.append("  ")
    .append("<api:call op=\"facebookadoRetrieveInsights\">\r\n");

    schema.append("    ")
    .append("<api:push/>\r\n");

    schema.append("  ")
    .append("</api:call>\r\n");

    // Closes the inner GET script first, then the outer script opened at the top of the text.
    schema.append("\n</api:script>\r\n\r\n\r\n");
    schema.append("</api:script>");

    return schema.toString();

  }

  /**
   * Builds the target path from the InsightName input and the connection's default directory,
   * writes the schema there and reports the result. For example, directory /schemas and input
   * page_fans give /schemas/PAGE_FANS.rsd, and a directory that already ends in the separator is
   * used unchanged.
   */
  private void writeSchemaFile(String schema, ActionContext paramContext) throws ActionException {

    String insightName = paramContext.getInput(INSIGHT_NAME)
        .toUpperCase();

    String saveLocation = connection.getDefaultDirectoryPath();
    //ensure a trailing slash
    if(!saveLocation.endsWith(File.separator)) {
      saveLocation += File.separator;
    }
    String fullPath = saveLocation + insightName + ".rsd";

    // The outputs below are set only if this write returns without throwing.
    PlatformUtils.writeFile(paramContext, schema, fullPath, false);

    // The schemafile output and the message both use the same fullPath. All outputs are set before
    // the final pushItem call.
    paramContext.setOutput("result", "success");
    paramContext.setOutput("schemafile", fullPath);
    paramContext.addMessage("Schema: " + insightName + ".rsd", "The schema " + fullPath + " was created.");
    paramContext.pushItem(null, null);
  }

  /**
   * Maps a metric name to its constant regardless of case by comparing the uppercased name with
   * each listed string. The first equal string wins, and a name matching none returns null. Spaces
   * are not trimmed, so a leading space before PAGE_FANS gives null, while post_stories gives
   * POST_STORIES. A null name throws on toUpperCase.
   */
  public static InsightMetric parseMetric(String metricName) {

    InsightMetric metric = null;

    // Uppercased here as well as in buildSchemaXml, since this method is public and static and any
    // caller gets the same case-insensitive match.
    metricName = metricName.toUpperCase();

    if (metricName.equals("PAGE_CONSUMPTIONS"))
      metric = InsightMetric.PAGE_CONSUMPTIONS;
    else if (metricName.equals("PAGE_CONSUMPTIONS_BY_CONSUMPTION_TYPE"))
      metric = InsightMetric.PAGE_CONSUMPTIONS_BY_CONSUMPTION_TYPE;
    else if (metricName.equals("PAGE_CONSUMPTIONS_BY_CONSUMPTION_TYPE_UNIQUE"))
      metric = InsightMetric.PAGE_CONSUMPTIONS_BY_CONSUMPTION_TYPE_UNIQUE;
    else if (metricName.equals("PAGE_CONSUMPTIONS_UNIQUE"))
      metric = InsightMetric.PAGE_CONSUMPTIONS_UNIQUE;
    else if (metricName.equals("PAGE_ENGAGED_USERS"))
      metric = InsightMetric.PAGE_ENGAGED_USERS;
    else if (metricName.equals("PAGE_FAN_ADDS"))
      metric = InsightMetric.PAGE_FAN_ADDS;
    else if (metricName.equals("PAGE_FAN_ADDS_UNIQUE"))
      metric = InsightMetric.PAGE_FAN_ADDS_UNIQUE;
    else if (metricName.equals("PAGE_FAN_REMOVES"))
      metric = InsightMetric.PAGE_FAN_REMOVES;
    else if (metricName.equals("PAGE_FAN_REMOVES_UNIQUE"))
      metric = InsightMetric.PAGE_FAN_REMOVES_UNIQUE;
    else if (metricName.equals("PAGE_FANS"))
      metric = InsightMetric.PAGE_FANS;
    else if (metricName.equals("PAGE_FANS_BY_LIKE_SOURCE"))
      metric =  InsightMetric.PAGE_FANS_BY_LIKE_SOURCE;
    else if (metricName.equals("PAGE_FANS_BY_LIKE_SOURCE"))
      metric =  InsightMetric.PAGE_FANS_BY_LIKE_SOURCE;
    else if (metricName.equals("PAGE_FANS_BY_LIKE_SOURCE_UNIQUE"))
      metric = InsightMetric.PAGE_FANS_BY_LIKE_SOURCE_UNIQUE;
    else if (metricName.equals("PAGE_FANS_BY_UNLIKE_SOURCE_UNIQUE"))
      metric = InsightMetric.PAGE_FANS_BY_UNLIKE_SOURCE_UNIQUE;
    else if (metricName.equals("PAGE_FANS_CITY"))
      metric = InsightMetric.PAGE_FANS_CITY;
    else if (metricName.equals("PAGE_FANS_COUNTRY"))
      metric = InsightMetric.PAGE_FANS_COUNTRY;
    else if (metricName.equals("PAGE_FANS_GENDER_AGE"))
      metric = InsightMetric.PAGE_FANS_GENDER_AGE;
    else if (metricName.equals("PAGE_FANS_LOCALE"))
      metric = InsightMetric.PAGE_FANS_LOCALE;
    else if (metricName.equals("PAGE_FANS_ONLINE"))
      metric = InsightMetric.PAGE_FANS_ONLINE;
    else if (metricName.equals("PAGE_FANS_ONLINE_PER_DAY"))
      metric = InsightMetric.PAGE_FANS_ONLINE_PER_DAY;
    else if (metricName.equals("PAGE_IMPRESSIONS"))
      metric = InsightMetric.PAGE_IMPRESSIONS;
    else if (metricName.equals("PAGE_IMPRESSIONS_BY_AGE_GENDER_UNIQUE"))
      metric = InsightMetric.PAGE_IMPRESSIONS_BY_AGE_GENDER_UNIQUE;
    else if (metricName.equals("PAGE_IMPRESSIONS_BY_CITY_UNIQUE"))
      metric = InsightMetric.PAGE_IMPRESSIONS_BY_CITY_UNIQUE;
    else if (metricName.equals("PAGE_IMPRESSIONS_BY_COUNTRY_UNIQUE"))
      metric = InsightMetric.PAGE_IMPRESSIONS_BY_COUNTRY_UNIQUE;
    else if (metricName.equals("PAGE_IMPRESSIONS_BY_LOCALE_UNIQUE"))
      metric = InsightMetric.PAGE_IMPRESSIONS_BY_LOCALE_UNIQUE;
    else if (metricName.equals("PAGE_IMPRESSIONS_BY_PAID_NON_PAID"))
      metric = InsightMetric.PAGE_IMPRESSIONS_BY_PAID_NON_PAID;
    else if (metricName.equals("PAGE_IMPRESSIONS_BY_PAID_NON_PAID_UNIQUE"))
      metric = InsightMetric.PAGE_IMPRESSIONS_BY_PAID_NON_PAID_UNIQUE;
    else if (metricName.equals("PAGE_IMPRESSIONS_BY_STORY_TYPE"))
      metric = InsightMetric.PAGE_IMPRESSIONS_BY_STORY_TYPE;
    else if (metricName.equals("PAGE_IMPRESSIONS_BY_STORY_TYPE_UNIQUE"))
      metric = InsightMetric.PAGE_IMPRESSIONS_BY_STORY_TYPE_UNIQUE;
    else if (metricName.equals("PAGE_IMPRESSIONS_FREQUENCY_DISTRIBUTION"))
      metric = InsightMetric.PAGE_IMPRESSIONS_FREQUENCY_DISTRIBUTION;
    else if (metricName.equals("PAGE_IMPRESSIONS_ORGANIC"))
      metric = InsightMetric.PAGE_IMPRESSIONS_ORGANIC;
    else if (metricName.equals("PAGE_IMPRESSIONS_ORGANIC_UNIQUE"))
      metric = InsightMetric.PAGE_IMPRESSIONS_ORGANIC_UNIQUE;
    else if (metricName.equals("PAGE_IMPRESSIONS_PAID"))
      metric = InsightMetric.PAGE_IMPRESSIONS_PAID;
    else if (metricName.equals("PAGE_IMPRESSIONS_PAID_UNIQUE"))
      metric = InsightMetric.PAGE_IMPRESSIONS_PAID_UNIQUE;
    else if (metricName.equals("PAGE_IMPRESSIONS_UNIQUE"))
      metric = InsightMetric.PAGE_IMPRESSIONS_UNIQUE;
    else if (metricName.equals("PAGE_IMPRESSIONS_VIRAL"))
      metric = InsightMetric.PAGE_IMPRESSIONS_VIRAL;
    else if (metricName.equals("PAGE_IMPRESSIONS_VIRAL_FREQUENCY_DISTRIBUTION"))
      metric = InsightMetric.PAGE_IMPRESSIONS_VIRAL_FREQUENCY_DISTRIBUTION;
    else if (metricName.equals("PAGE_IMPRESSIONS_VIRAL_UNIQUE"))
      metric = InsightMetric.PAGE_IMPRESSIONS_VIRAL_UNIQUE;
    else if (metricName.equals("PAGE_NEGATIVE_FEEDBACK"))
      metric = InsightMetric.PAGE_NEGATIVE_FEEDBACK;
    else if (metricName.equals("PAGE_NEGATIVE_FEEDBACK_BY_TYPE"))
      metric = InsightMetric.PAGE_NEGATIVE_FEEDBACK_BY_TYPE;
    else if (metricName.equals("PAGE_NEGATIVE_FEEDBACK_BY_TYPE_UNIQUE"))
      metric = InsightMetric.PAGE_NEGATIVE_FEEDBACK_BY_TYPE_UNIQUE;
    else if (metricName.equals("PAGE_NEGATIVE_FEEDBACK_UNIQUE"))
      metric = InsightMetric.PAGE_NEGATIVE_FEEDBACK_UNIQUE;
    else if (metricName.equals("PAGE_PLACES_CHECKIN_MOBILE"))
      metric = InsightMetric.PAGE_PLACES_CHECKIN_MOBILE;
    else if (metricName.equals("PAGE_PLACES_CHECKIN_MOBILE_UNIQUE"))
      metric = InsightMetric.PAGE_PLACES_CHECKIN_MOBILE_UNIQUE;
    else if (metricName.equals("PAGE_PLACES_CHECKIN_TOTAL"))
      metric = InsightMetric.PAGE_PLACES_CHECKIN_TOTAL;
    else if (metricName.equals("PAGE_PLACES_CHECKIN_TOTAL_UNIQUE"))
      metric = InsightMetric.PAGE_PLACES_CHECKIN_TOTAL_UNIQUE;
    else if (metricName.equals("PAGE_PLACES_CHECKINS_BY_AGE_GENDER"))
      metric = InsightMetric.PAGE_PLACES_CHECKINS_BY_AGE_GENDER;
    else if (metricName.equals("PAGE_PLACES_CHECKINS_BY_COUNTRY"))
      metric = InsightMetric.PAGE_PLACES_CHECKINS_BY_COUNTRY;
    else if (metricName.equals("PAGE_PLACES_CHECKINS_BY_LOCALE"))
      metric = InsightMetric.PAGE_PLACES_CHECKINS_BY_LOCALE;
    else if (metricName.equals("PAGE_POSITIVE_FEEDBACK_BY_TYPE"))
      metric = InsightMetric.PAGE_POSITIVE_FEEDBACK_BY_TYPE;
    else if (metricName.equals("PAGE_POSITIVE_FEEDBACK_BY_TYPE_UNIQUE"))
      metric = InsightMetric.PAGE_POSITIVE_FEEDBACK_BY_TYPE_UNIQUE;
    else if (metricName.equals("PAGE_POSTS_IMPRESSIONS"))
      metric = InsightMetric.PAGE_POSTS_IMPRESSIONS;
    else if (metricName.equals("PAGE_POSTS_IMPRESSIONS_BY_PAID_NON_PAID"))
      metric = InsightMetric.PAGE_POSTS_IMPRESSIONS_BY_PAID_NON_PAID;
    else if (metricName.equals("PAGE_POSTS_IMPRESSIONS_BY_PAID_NON_PAID_UNIQUE"))
      metric = InsightMetric.PAGE_POSTS_IMPRESSIONS_BY_PAID_NON_PAID_UNIQUE;        
    else if (metricName.equals("PAGE_POSTS_IMPRESSIONS_FREQUENCY_DISTRIBUTION"))
      metric = InsightMetric.PAGE_POSTS_IMPRESSIONS_FREQUENCY_DISTRIBUTION;
    else if (metricName.equals("PAGE_POSTS_IMPRESSIONS_ORGANIC"))
      metric = InsightMetric.PAGE_POSTS_IMPRESSIONS_ORGANIC;
    else if (metricName.equals("PAGE_POSTS_IMPRESSIONS_ORGANIC_UNIQUE"))
      metric = InsightMetric.PAGE_POSTS_IMPRESSIONS_ORGANIC_UNIQUE;                
    else if (metricName.equals("PAGE_POSTS_IMPRESSIONS_PAID"))
      metric = InsightMetric.PAGE_POSTS_IMPRESSIONS_PAID;
    else if (metricName.equals("PAGE_POSTS_IMPRESSIONS_PAID_UNIQUE"))
      metric = InsightMetric.PAGE_POSTS_IMPRESSIONS_PAID_UNIQUE;
    else if (metricName.equals("PAGE_POSTS_IMPRESSIONS_UNIQUE"))
      metric = InsightMetric.PAGE_POSTS_IMPRESSIONS_UNIQUE;
    else if (metricName.equals("PAGE_POSTS_IMPRESSIONS_VIRAL"))
      metric = InsightMetric.PAGE_POSTS_IMPRESSIONS_VIRAL;
    else if (metricName.equals("PAGE_POSTS_IMPRESSIONS_VIRAL_UNIQUE"))
      metric = InsightMetric.PAGE_POSTS_IMPRESSIONS_VIRAL_UNIQUE;
    else if (metricName.equals("PAGE_STORIES"))
      metric = InsightMetric.PAGE_STORIES;
    else if (metricName.equals("PAGE_STORIES_BY_STORY_TYPE"))
      metric = InsightMetric.PAGE_STORIES_BY_STORY_TYPE;
    else if (metricName.equals("PAGE_STORYTELLERS"))
      metric = InsightMetric.PAGE_STORYTELLERS;
    else if (metricName.equals("PAGE_STORYTELLERS_BY_AGE_GENDER"))
      metric = InsightMetric.PAGE_STORYTELLERS_BY_AGE_GENDER;
    else if (metricName.equals("PAGE_STORYTELLERS_BY_CITY"))
      metric = InsightMetric.PAGE_STORYTELLERS_BY_CITY;
    else if (metricName.equals("PAGE_STORYTELLERS_BY_COUNTRY"))
      metric = InsightMetric.PAGE_STORYTELLERS_BY_COUNTRY;
    else if (metricName.equals("PAGE_STORYTELLERS_BY_LOCALE"))
      metric = InsightMetric.PAGE_STORYTELLERS_BY_LOCALE;
    else if (metricName.equals("PAGE_STORYTELLERS_BY_STORY_TYPE"))
      metric = InsightMetric.PAGE_STORYTELLERS_BY_STORY_TYPE;
    else if (metricName.equals("PAGE_TAB_VIEWS_LOGIN_TOP"))
      metric = InsightMetric.PAGE_TAB_VIEWS_LOGIN_TOP;
    else if (metricName.equals("PAGE_TAB_VIEWS_LOGIN_TOP_UNIQUE"))
      metric = InsightMetric.PAGE_TAB_VIEWS_LOGIN_TOP_UNIQUE;
    else if (metricName.equals("PAGE_TAB_VIEWS_LOGOUT_TOP"))
      metric = InsightMetric.PAGE_TAB_VIEWS_LOGOUT_TOP;
    else if (metricName.equals("PAGE_VIDEO_COMPLETE_VIEWS_30S"))
      metric =InsightMetric.PAGE_VIDEO_COMPLETE_VIEWS_30S;
    else if (metricName.equals("PAGE_VIDEO_COMPLETE_VIEWS_30S_AUTOPLAYED"))
      metric =InsightMetric.PAGE_VIDEO_COMPLETE_VIEWS_30S_AUTOPLAYED;
    else if (metricName.equals("PAGE_VIDEO_COMPLETE_VIEWS_30S_CLICK_TO_PLAY"))
      metric =InsightMetric.PAGE_VIDEO_COMPLETE_VIEWS_30S_CLICK_TO_PLAY;
    else if (metricName.equals("PAGE_VIDEO_COMPLETE_VIEWS_30S_ORGANIC"))
      metric =InsightMetric.PAGE_VIDEO_COMPLETE_VIEWS_30S_ORGANIC;            
    else if (metricName.equals("PAGE_VIDEO_COMPLETE_VIEWS_30S_PAID"))
      metric =InsightMetric.PAGE_VIDEO_COMPLETE_VIEWS_30S_PAID;            
    else if (metricName.equals("PAGE_VIDEO_COMPLETE_VIEWS_30S_REPEAT_VIEWS"))
      metric =InsightMetric.PAGE_VIDEO_COMPLETE_VIEWS_30S_REPEAT_VIEWS;
    else if (metricName.equals("PAGE_VIDEO_COMPLETE_VIEWS_30S_UNIQUE"))
      metric =InsightMetric.PAGE_VIDEO_COMPLETE_VIEWS_30S_UNIQUE;
    else if (metricName.equals("PAGE_VIDEO_REPEAT_VIEWS"))
      metric =InsightMetric.PAGE_VIDEO_REPEAT_VIEWS;
    else if (metricName.equals("PAGE_VIDEO_VIEW_TIME"))
      metric =InsightMetric.PAGE_VIDEO_VIEW_TIME;
    else if (metricName.equals("PAGE_VIDEO_VIEWS"))
      metric =InsightMetric.PAGE_VIDEO_VIEWS;
    else if (metricName.equals("PAGE_VIDEO_VIEWS_AUTOPLAYED"))
      metric =InsightMetric.PAGE_VIDEO_VIEWS_AUTOPLAYED;
    else if (metricName.equals("PAGE_VIDEO_VIEWS_CLICK_TO_PLAY"))
      metric =InsightMetric.PAGE_VIDEO_VIEWS_CLICK_TO_PLAY;
    else if (metricName.equals("PAGE_VIDEO_VIEWS_ORGANIC"))
      metric =InsightMetric.PAGE_VIDEO_VIEWS_ORGANIC;
    else if (metricName.equals("PAGE_VIDEO_VIEWS_PAID"))
      metric =InsightMetric.PAGE_VIDEO_VIEWS_PAID;
    else if (metricName.equals("PAGE_VIDEO_VIEWS_UNIQUE"))
      metric =InsightMetric.PAGE_VIDEO_VIEWS_UNIQUE;
    else if (metricName.equals("PAGE_VIEWS"))
      metric = InsightMetric.PAGE_VIEWS;
    else if (metricName.equals("PAGE_VIEWS_EXTERNAL_REFERRALS"))
      metric =InsightMetric.PAGE_VIEWS_EXTERNAL_REFERRALS;
    else if (metricName.equals("PAGE_VIEWS_LOGIN"))
      metric =InsightMetric.PAGE_VIEWS_LOGIN;
    else if (metricName.equals("PAGE_VIEWS_LOGIN_UNIQUE"))
      metric =InsightMetric.PAGE_VIEWS_LOGIN_UNIQUE;
    else if (metricName.equals("PAGE_VIEWS_LOGOUT"))
      metric =InsightMetric.PAGE_VIEWS_LOGOUT;
    else if (metricName.equals("PAGE_VIEWS_UNIQUE"))
      metric =InsightMetric.PAGE_VIEWS_UNIQUE;
    else if (metricName.equals("POST_CONSUMPTIONS"))
      metric =InsightMetric.POST_CONSUMPTIONS;
    else if (metricName.equals("POST_CONSUMPTIONS_BY_TYPE"))
      metric =InsightMetric.POST_CONSUMPTIONS_BY_TYPE;
    else if (metricName.equals("POST_CONSUMPTIONS_BY_TYPE_UNIQUE"))
      metric =InsightMetric.POST_CONSUMPTIONS_BY_TYPE_UNIQUE;
    else if (metricName.equals("POST_CONSUMPTIONS_UNIQUE"))
      metric =InsightMetric.POST_CONSUMPTIONS_UNIQUE;
    else if (metricName.equals("POST_ENGAGED_USERS"))
      metric =InsightMetric.POST_ENGAGED_USERS;
    else if (metricName.equals("POST_IMPRESSIONS"))
      metric =InsightMetric.POST_IMPRESSIONS;
    else if (metricName.equals("POST_IMPRESSIONS_BY_PAID_NON_PAID"))
      metric =InsightMetric.POST_IMPRESSIONS_BY_PAID_NON_PAID;
    else if (metricName.equals("POST_IMPRESSIONS_BY_PAID_NON_PAID_UNIQUE"))
      metric =InsightMetric.POST_IMPRESSIONS_BY_PAID_NON_PAID_UNIQUE;
    else if (metricName.equals("POST_IMPRESSIONS_BY_STORY_TYPE"))
      metric =InsightMetric.POST_IMPRESSIONS_BY_STORY_TYPE;
    else if (metricName.equals("POST_IMPRESSIONS_BY_STORY_TYPE_UNIQUE"))
      metric =InsightMetric.POST_IMPRESSIONS_BY_STORY_TYPE_UNIQUE;
    else if (metricName.equals("POST_IMPRESSIONS_FAN"))
      metric =InsightMetric.POST_IMPRESSIONS_FAN;
    else if (metricName.equals("POST_IMPRESSIONS_FAN_PAID"))
      metric =InsightMetric.POST_IMPRESSIONS_FAN_PAID;
    else if (metricName.equals("POST_IMPRESSIONS_FAN_PAID_UNIQUE"))
      metric =InsightMetric.POST_IMPRESSIONS_FAN_PAID_UNIQUE;
    else if (metricName.equals("POST_IMPRESSIONS_FAN_UNIQUE"))
      metric =InsightMetric.POST_IMPRESSIONS_FAN_UNIQUE;
    else if (metricName.equals("POST_IMPRESSIONS_ORGANIC"))
      metric =InsightMetric.POST_IMPRESSIONS_ORGANIC;
    else if (metricName.equals("POST_IMPRESSIONS_ORGANIC_UNIQUE"))
      metric =InsightMetric.POST_IMPRESSIONS_ORGANIC_UNIQUE;
    else if (metricName.equals("POST_IMPRESSIONS_PAID"))
      metric =InsightMetric.POST_IMPRESSIONS_PAID;
    else if (metricName.equals("POST_IMPRESSIONS_PAID_UNIQUE"))
      metric =InsightMetric.POST_IMPRESSIONS_PAID_UNIQUE;
    else if (metricName.equals("POST_IMPRESSIONS_UNIQUE"))
      metric =InsightMetric.POST_IMPRESSIONS_UNIQUE;
    else if (metricName.equals("POST_IMPRESSIONS_VIRAL"))
      metric =InsightMetric.POST_IMPRESSIONS_VIRAL;
    else if (metricName.equals("POST_IMPRESSIONS_VIRAL_UNIQUE"))
      metric =InsightMetric.POST_IMPRESSIONS_VIRAL_UNIQUE;
    else if (metricName.equals("POST_NEGATIVE_FEEDBACK"))
      metric =InsightMetric.POST_NEGATIVE_FEEDBACK;
    else if (metricName.equals("POST_NEGATIVE_FEEDBACK_BY_TYPE"))
      metric =InsightMetric.POST_NEGATIVE_FEEDBACK_BY_TYPE;
    else if (metricName.equals("POST_NEGATIVE_FEEDBACK_BY_TYPE_UNIQUE"))
      metric =InsightMetric.POST_NEGATIVE_FEEDBACK_BY_TYPE_UNIQUE;
    else if (metricName.equals("POST_NEGATIVE_FEEDBACK_UNIQUE"))
      metric =InsightMetric.POST_NEGATIVE_FEEDBACK_UNIQUE;
    else if (metricName.equals("POST_STORIES"))
      metric =InsightMetric.POST_STORIES;
    else if (metricName.equals("POST_STORIES_BY_ACTION_TYPE"))
      metric =InsightMetric.POST_STORIES_BY_ACTION_TYPE;
    else if (metricName.equals("POST_STORYTELLERS"))
      metric =InsightMetric.POST_STORYTELLERS;
    else if (metricName.equals("POST_STORYTELLERS_BY_ACTION_TYPE"))
      metric =InsightMetric.POST_STORYTELLERS_BY_ACTION_TYPE;
    else if (metricName.equals("POST_VIDEO_AVG_TIME_WATCHED"))
      metric =InsightMetric.POST_VIDEO_AVG_TIME_WATCHED;
    else if (metricName.equals("POST_VIDEO_COMPLETE_VIEWS_ORGANIC"))
      metric =InsightMetric.POST_VIDEO_COMPLETE_VIEWS_ORGANIC;
    else if (metricName.equals("POST_VIDEO_COMPLETE_VIEWS_ORGANIC_UNIQUE"))
      metric =InsightMetric.POST_VIDEO_COMPLETE_VIEWS_ORGANIC_UNIQUE;
    else if (metricName.equals("POST_VIDEO_COMPLETE_VIEWS_PAID"))
      metric =InsightMetric.POST_VIDEO_COMPLETE_VIEWS_PAID;
    else if (metricName.equals("POST_VIDEO_COMPLETE_VIEWS_PAID_UNIQUE"))
      metric =InsightMetric.POST_VIDEO_COMPLETE_VIEWS_PAID_UNIQUE;
    else if (metricName.equals("POST_VIDEO_RETENTION_GRAPH"))
      metric =InsightMetric.POST_VIDEO_RETENTION_GRAPH;
    else if (metricName.equals("POST_VIDEO_RETENTION_GRAPH_AUTOPLAYED"))
      metric =InsightMetric.POST_VIDEO_RETENTION_GRAPH_AUTOPLAYED;
    else if (metricName.equals("POST_VIDEO_RETENTION_GRAPH_CLICKED_TO_PLAY"))
      metric =InsightMetric.POST_VIDEO_RETENTION_GRAPH_CLICKED_TO_PLAY;
    else if (metricName.equals("POST_VIDEO_VIEW_TIME_BY_AGE_BUCKET_AND_GENDER"))
      metric =InsightMetric.POST_VIDEO_VIEW_TIME_BY_AGE_BUCKET_AND_GENDER;
    else if (metricName.equals("POST_VIDEO_VIEW_TIME_BY_COUNTRY_ID"))
      metric =InsightMetric.POST_VIDEO_VIEW_TIME_BY_COUNTRY_ID;
    else if (metricName.equals("POST_VIDEO_VIEW_TIME_BY_COUNTRY_ID"))
      metric =InsightMetric.POST_VIDEO_VIEW_TIME_BY_COUNTRY_ID;
    else if (metricName.equals("POST_VIDEO_VIEW_TIME_BY_DISTRIBUTION_TYPE"))
      metric =InsightMetric.POST_VIDEO_VIEW_TIME_BY_DISTRIBUTION_TYPE;
    else if (metricName.equals("POST_VIDEO_VIEW_TIME_BY_REGION_ID"))
      metric =InsightMetric.POST_VIDEO_VIEW_TIME_BY_REGION_ID;
    else if (metricName.equals("POST_VIDEO_VIEWS_BY_DISTRIBUTION_TYPE"))
      metric =InsightMetric.POST_VIDEO_VIEWS_BY_DISTRIBUTION_TYPE;
    else if (metricName.equals("POST_VIDEO_VIEWS_ORGANIC"))
      metric =InsightMetric.POST_VIDEO_VIEWS_ORGANIC;
    else if (metricName.equals("POST_VIDEO_VIEWS_ORGANIC_UNIQUE"))
      metric =InsightMetric.POST_VIDEO_VIEWS_ORGANIC_UNIQUE;
    else if (metricName.equals("POST_VIDEO_VIEWS_PAID"))
      metric =InsightMetric.POST_VIDEO_VIEWS_PAID;
    else if (metricName.equals("POST_VIDEO_VIEWS_PAID_UNIQUE"))
      metric =InsightMetric.POST_VIDEO_VIEWS_PAID_UNIQUE;

    return metric;
  }

  /**
   * Returns the comma-separated periods allowed for a metric. Order matters: buildSchemaXml uses
   * the first entry as the generated default and the last for its sample query. A null metric
   * throws in the switch, and a constant named in no case returns the empty string.
   */
  public static String getPeriods(InsightMetric metric) {

    String periods = "";      

    switch(metric) {
    case PAGE_STORIES:
    case PAGE_STORYTELLERS:
    case PAGE_STORIES_BY_STORY_TYPE :
    case PAGE_STORYTELLERS_BY_STORY_TYPE:
    case PAGE_STORYTELLERS_BY_AGE_GENDER:
    case PAGE_STORYTELLERS_BY_CITY :
    case PAGE_STORYTELLERS_BY_COUNTRY:
    case PAGE_STORYTELLERS_BY_LOCALE :
    case PAGE_IMPRESSIONS :
    case PAGE_IMPRESSIONS_UNIQUE :
    case PAGE_IMPRESSIONS_PAID :
    case PAGE_IMPRESSIONS_PAID_UNIQUE :
    case PAGE_IMPRESSIONS_ORGANIC:
    case PAGE_IMPRESSIONS_ORGANIC_UNIQUE :
    case PAGE_IMPRESSIONS_VIRAL :
    case PAGE_IMPRESSIONS_VIRAL_UNIQUE :
    case PAGE_IMPRESSIONS_BY_STORY_TYPE:
    case PAGE_IMPRESSIONS_BY_STORY_TYPE_UNIQUE:
    case PAGE_IMPRESSIONS_BY_CITY_UNIQUE:
    case PAGE_IMPRESSIONS_BY_COUNTRY_UNIQUE:
    case PAGE_IMPRESSIONS_BY_LOCALE_UNIQUE:
    case PAGE_IMPRESSIONS_BY_AGE_GENDER_UNIQUE:
    case PAGE_IMPRESSIONS_FREQUENCY_DISTRIBUTION:
    case PAGE_IMPRESSIONS_VIRAL_FREQUENCY_DISTRIBUTION:
    case PAGE_IMPRESSIONS_BY_PAID_NON_PAID :
    case PAGE_IMPRESSIONS_BY_PAID_NON_PAID_UNIQUE :
    case PAGE_ENGAGED_USERS:
    case PAGE_CONSUMPTIONS :
    case PAGE_CONSUMPTIONS_UNIQUE:
    case PAGE_CONSUMPTIONS_BY_CONSUMPTION_TYPE :
    case PAGE_CONSUMPTIONS_BY_CONSUMPTION_TYPE_UNIQUE :
    case PAGE_PLACES_CHECKIN_TOTAL :
    case PAGE_PLACES_CHECKIN_TOTAL_UNIQUE:
    case PAGE_PLACES_CHECKIN_MOBILE :
    case PAGE_PLACES_CHECKIN_MOBILE_UNIQUE :
    case PAGE_NEGATIVE_FEEDBACK :
    case PAGE_NEGATIVE_FEEDBACK_UNIQUE:
    case PAGE_NEGATIVE_FEEDBACK_BY_TYPE:
    case PAGE_NEGATIVE_FEEDBACK_BY_TYPE_UNIQUE :
    case PAGE_POSITIVE_FEEDBACK_BY_TYPE:
    case PAGE_POSITIVE_FEEDBACK_BY_TYPE_UNIQUE:
    case PAGE_POSTS_IMPRESSIONS:
    case PAGE_POSTS_IMPRESSIONS_UNIQUE :
    case PAGE_POSTS_IMPRESSIONS_PAID :
    case PAGE_POSTS_IMPRESSIONS_PAID_UNIQUE :
    case PAGE_POSTS_IMPRESSIONS_ORGANIC:
    case PAGE_POSTS_IMPRESSIONS_ORGANIC_UNIQUE :
    case PAGE_POSTS_IMPRESSIONS_VIRAL :
    case PAGE_POSTS_IMPRESSIONS_VIRAL_UNIQUE :
    case PAGE_POSTS_IMPRESSIONS_FREQUENCY_DISTRIBUTION:
    case PAGE_POSTS_IMPRESSIONS_BY_PAID_NON_PAID :
    case PAGE_POSTS_IMPRESSIONS_BY_PAID_NON_PAID_UNIQUE :
    case PAGE_VIDEO_COMPLETE_VIEWS_30S :
    case PAGE_VIDEO_COMPLETE_VIEWS_30S_AUTOPLAYED :
    case PAGE_VIDEO_COMPLETE_VIEWS_30S_CLICK_TO_PLAY :
    case PAGE_VIDEO_COMPLETE_VIEWS_30S_ORGANIC : 
    case PAGE_VIDEO_COMPLETE_VIEWS_30S_PAID : 
    case PAGE_VIDEO_COMPLETE_VIEWS_30S_REPEAT_VIEWS : 
    case PAGE_VIDEO_COMPLETE_VIEWS_30S_UNIQUE :
    case PAGE_VIDEO_REPEAT_VIEWS :
    case PAGE_VIDEO_VIEW_TIME :
    case PAGE_VIDEO_VIEWS :
    case PAGE_VIDEO_VIEWS_AUTOPLAYED :
    case PAGE_VIDEO_VIEWS_CLICK_TO_PLAY :
    case PAGE_VIDEO_VIEWS_ORGANIC :
    case PAGE_VIDEO_VIEWS_PAID :
    case PAGE_VIDEO_VIEWS_UNIQUE: {
      // These metrics accept three periods. For them the sample query uses days_28 and the default
      // is day.
      periods = "day,week,days_28";
      break;
    }
    case POST_STORIES:
    case POST_STORYTELLERS:
    case POST_STORIES_BY_ACTION_TYPE :
    case POST_STORYTELLERS_BY_ACTION_TYPE:
    case POST_IMPRESSIONS :
    case POST_IMPRESSIONS_UNIQUE :
    case POST_IMPRESSIONS_PAID :
    case POST_IMPRESSIONS_PAID_UNIQUE :
    case POST_IMPRESSIONS_FAN  :
    case POST_IMPRESSIONS_FAN_UNIQUE :
    case POST_IMPRESSIONS_FAN_PAID  :
    case POST_IMPRESSIONS_FAN_PAID_UNIQUE :
    case POST_IMPRESSIONS_ORGANIC:
    case POST_IMPRESSIONS_ORGANIC_UNIQUE :
    case POST_IMPRESSIONS_VIRAL :
    case POST_IMPRESSIONS_VIRAL_UNIQUE :
    case POST_IMPRESSIONS_BY_STORY_TYPE:
    case POST_IMPRESSIONS_BY_STORY_TYPE_UNIQUE :
    case POST_IMPRESSIONS_BY_PAID_NON_PAID :
    case POST_IMPRESSIONS_BY_PAID_NON_PAID_UNIQUE :
    case POST_CONSUMPTIONS :
    case POST_CONSUMPTIONS_UNIQUE :
    case POST_CONSUMPTIONS_BY_TYPE :
    case POST_CONSUMPTIONS_BY_TYPE_UNIQUE :
    case POST_ENGAGED_USERS:
    case POST_NEGATIVE_FEEDBACK :
    case POST_NEGATIVE_FEEDBACK_UNIQUE:
    case POST_NEGATIVE_FEEDBACK_BY_TYPE:
    case POST_NEGATIVE_FEEDBACK_BY_TYPE_UNIQUE :
    case POST_VIDEO_AVG_TIME_WATCHED :
    case POST_VIDEO_COMPLETE_VIEWS_ORGANIC:
    case POST_VIDEO_COMPLETE_VIEWS_ORGANIC_UNIQUE :
    case POST_VIDEO_COMPLETE_VIEWS_PAID  :
    case POST_VIDEO_COMPLETE_VIEWS_PAID_UNIQUE  :
    case POST_VIDEO_RETENTION_GRAPH         :
    case POST_VIDEO_VIEWS_ORGANIC           :
    case POST_VIDEO_VIEWS_ORGANIC_UNIQUE    :
    case POST_VIDEO_VIEWS_PAID              :
    case POST_VIDEO_VIEWS_PAID_UNIQUE          :
    case POST_VIDEO_RETENTION_GRAPH_AUTOPLAYED :
    case POST_VIDEO_RETENTION_GRAPH_CLICKED_TO_PLAY :
    case POST_VIDEO_VIEW_TIME_BY_AGE_BUCKET_AND_GENDER :
    case POST_VIDEO_VIEW_TIME_BY_COUNTRY_ID :
    case POST_VIDEO_VIEW_TIME_BY_DISTRIBUTION_TYPE :
    case POST_VIDEO_VIEW_TIME_BY_REGION_ID :  
    case POST_VIDEO_VIEWS_BY_DISTRIBUTION_TYPE: { 
    // A single period, so the default and the sample query both use lifetime.
    periods = "lifetime";
    break;
    }
    case PAGE_PLACES_CHECKINS_BY_AGE_GENDER:
    case PAGE_PLACES_CHECKINS_BY_LOCALE:
    case PAGE_PLACES_CHECKINS_BY_COUNTRY :
    case PAGE_FAN_ADDS:
    case PAGE_FAN_ADDS_UNIQUE:
    case PAGE_FAN_REMOVES:
    case PAGE_FAN_REMOVES_UNIQUE :
    case PAGE_FANS:
    case PAGE_FANS_BY_LIKE_SOURCE:
    case PAGE_FANS_BY_LIKE_SOURCE_UNIQUE:
    case PAGE_FANS_ONLINE:
    case PAGE_FANS_ONLINE_PER_DAY:
    case PAGE_FANS_LOCALE:
    case PAGE_FANS_CITY:
    case PAGE_FANS_COUNTRY:
    case PAGE_FANS_GENDER_AGE:
    case PAGE_FANS_BY_UNLIKE_SOURCE_UNIQUE:
    case PAGE_TAB_VIEWS_LOGIN_TOP_UNIQUE:
    case PAGE_TAB_VIEWS_LOGIN_TOP:
    case PAGE_TAB_VIEWS_LOGOUT_TOP:
    case PAGE_VIEWS:
    case PAGE_VIEWS_UNIQUE:
    case PAGE_VIEWS_LOGIN:
    case PAGE_VIEWS_LOGIN_UNIQUE:
    case PAGE_VIEWS_LOGOUT:
    case PAGE_VIEWS_EXTERNAL_REFERRALS: {
      // Also a single period. As the last group it needs no break to leave the switch.
      periods = "day";
    }
    }

    return periods;
    
  }
  /**
   * Each constant that parseMetric returns is reached through the string spelled the same way, and
   * getPeriods assigns its period list. The constant name is never converted back to text, so the
   * schema uses the input's own spelling instead.
   */
  public enum InsightMetric {
      PAGE_CONSUMPTIONS,
      PAGE_CONSUMPTIONS_BY_CONSUMPTION_TYPE,
      PAGE_CONSUMPTIONS_BY_CONSUMPTION_TYPE_UNIQUE,
      PAGE_CONSUMPTIONS_UNIQUE,
      PAGE_ENGAGED_USERS,
      PAGE_FAN_ADDS,
      PAGE_FAN_ADDS_UNIQUE,
      PAGE_FAN_REMOVES,
      PAGE_FAN_REMOVES_UNIQUE,
      PAGE_FANS,
      PAGE_FANS_BY_LIKE_SOURCE,
      PAGE_FANS_BY_LIKE_SOURCE_UNIQUE,
      PAGE_FANS_BY_UNLIKE_SOURCE_UNIQUE,
      PAGE_FANS_CITY,
      PAGE_FANS_COUNTRY,
      PAGE_FANS_GENDER_AGE,
      PAGE_FANS_LOCALE,
      PAGE_FANS_ONLINE,
      PAGE_FANS_ONLINE_PER_DAY,
      PAGE_IMPRESSIONS,
      PAGE_IMPRESSIONS_BY_AGE_GENDER_UNIQUE,
      PAGE_IMPRESSIONS_BY_CITY_UNIQUE,
      PAGE_IMPRESSIONS_BY_COUNTRY_UNIQUE,
      PAGE_IMPRESSIONS_BY_LOCALE_UNIQUE,
      PAGE_IMPRESSIONS_BY_PAID_NON_PAID,
      PAGE_IMPRESSIONS_BY_PAID_NON_PAID_UNIQUE,
      PAGE_IMPRESSIONS_BY_STORY_TYPE,
      PAGE_IMPRESSIONS_BY_STORY_TYPE_UNIQUE,
      PAGE_IMPRESSIONS_FREQUENCY_DISTRIBUTION,
      PAGE_IMPRESSIONS_ORGANIC,
      PAGE_IMPRESSIONS_ORGANIC_UNIQUE,
      PAGE_IMPRESSIONS_PAID,
      PAGE_IMPRESSIONS_PAID_UNIQUE,
      PAGE_IMPRESSIONS_UNIQUE,
      PAGE_IMPRESSIONS_VIRAL,
      PAGE_IMPRESSIONS_VIRAL_FREQUENCY_DISTRIBUTION,
      PAGE_IMPRESSIONS_VIRAL_UNIQUE,
      PAGE_NEGATIVE_FEEDBACK,
      PAGE_NEGATIVE_FEEDBACK_BY_TYPE,
      PAGE_NEGATIVE_FEEDBACK_BY_TYPE_UNIQUE,
      PAGE_NEGATIVE_FEEDBACK_UNIQUE,
      PAGE_PLACES_CHECKIN_MOBILE,
      PAGE_PLACES_CHECKIN_MOBILE_UNIQUE,
      PAGE_PLACES_CHECKIN_TOTAL,
      PAGE_PLACES_CHECKIN_TOTAL_UNIQUE,
      PAGE_PLACES_CHECKINS_BY_AGE_GENDER,
      PAGE_PLACES_CHECKINS_BY_COUNTRY,
      PAGE_PLACES_CHECKINS_BY_LOCALE,
      PAGE_POSITIVE_FEEDBACK_BY_TYPE,
      PAGE_POSITIVE_FEEDBACK_BY_TYPE_UNIQUE,
      PAGE_POSTS_IMPRESSIONS,
      PAGE_POSTS_IMPRESSIONS_BY_PAID_NON_PAID,
      PAGE_POSTS_IMPRESSIONS_BY_PAID_NON_PAID_UNIQUE,        
      PAGE_POSTS_IMPRESSIONS_FREQUENCY_DISTRIBUTION,
      PAGE_POSTS_IMPRESSIONS_ORGANIC,
      PAGE_POSTS_IMPRESSIONS_ORGANIC_UNIQUE,
      PAGE_POSTS_IMPRESSIONS_PAID,
      PAGE_POSTS_IMPRESSIONS_PAID_UNIQUE,
      PAGE_POSTS_IMPRESSIONS_UNIQUE,
      PAGE_POSTS_IMPRESSIONS_VIRAL,
      PAGE_POSTS_IMPRESSIONS_VIRAL_UNIQUE,
      PAGE_STORIES,
      PAGE_STORIES_BY_STORY_TYPE,
      PAGE_STORYTELLERS,
      PAGE_STORYTELLERS_BY_AGE_GENDER,
      PAGE_STORYTELLERS_BY_CITY,
      PAGE_STORYTELLERS_BY_COUNTRY,
      PAGE_STORYTELLERS_BY_LOCALE,
      PAGE_STORYTELLERS_BY_STORY_TYPE,
      PAGE_TAB_VIEWS_LOGIN_TOP,
      PAGE_TAB_VIEWS_LOGIN_TOP_UNIQUE,
      PAGE_TAB_VIEWS_LOGOUT_TOP,
      PAGE_VIDEO_COMPLETE_VIEWS_30S,
      PAGE_VIDEO_COMPLETE_VIEWS_30S_AUTOPLAYED,
      PAGE_VIDEO_COMPLETE_VIEWS_30S_CLICK_TO_PLAY,
      PAGE_VIDEO_COMPLETE_VIEWS_30S_ORGANIC,
      PAGE_VIDEO_COMPLETE_VIEWS_30S_PAID,
      PAGE_VIDEO_COMPLETE_VIEWS_30S_REPEAT_VIEWS,
      PAGE_VIDEO_COMPLETE_VIEWS_30S_UNIQUE,
      PAGE_VIDEO_REPEAT_VIEWS,
      PAGE_VIDEO_VIEW_TIME,
      PAGE_VIDEO_VIEWS,
      PAGE_VIDEO_VIEWS_AUTOPLAYED,
      PAGE_VIDEO_VIEWS_CLICK_TO_PLAY,
      PAGE_VIDEO_VIEWS_ORGANIC,
      PAGE_VIDEO_VIEWS_PAID,
      PAGE_VIDEO_VIEWS_UNIQUE,
      PAGE_VIEWS,
      PAGE_VIEWS_EXTERNAL_REFERRALS,
      PAGE_VIEWS_LOGIN,
      PAGE_VIEWS_LOGIN_UNIQUE,
      PAGE_VIEWS_LOGOUT,
      PAGE_VIEWS_UNIQUE,
      POST_CONSUMPTIONS,
      POST_CONSUMPTIONS_BY_TYPE,
      POST_CONSUMPTIONS_BY_TYPE_UNIQUE,
      POST_CONSUMPTIONS_UNIQUE,
      POST_ENGAGED_USERS,
      POST_IMPRESSIONS,
      POST_IMPRESSIONS_BY_PAID_NON_PAID,
      POST_IMPRESSIONS_BY_PAID_NON_PAID_UNIQUE,
      POST_IMPRESSIONS_BY_STORY_TYPE,
      POST_IMPRESSIONS_BY_STORY_TYPE_UNIQUE,
      POST_IMPRESSIONS_FAN,
      POST_IMPRESSIONS_FAN_PAID,
      POST_IMPRESSIONS_FAN_PAID_UNIQUE,
      POST_IMPRESSIONS_FAN_UNIQUE,
      POST_IMPRESSIONS_ORGANIC,
      POST_IMPRESSIONS_ORGANIC_UNIQUE,
      POST_IMPRESSIONS_PAID,
      POST_IMPRESSIONS_PAID_UNIQUE,
      POST_IMPRESSIONS_UNIQUE,
      POST_IMPRESSIONS_VIRAL,
      POST_IMPRESSIONS_VIRAL_UNIQUE,
      POST_NEGATIVE_FEEDBACK,
      POST_NEGATIVE_FEEDBACK_BY_TYPE,
      POST_NEGATIVE_FEEDBACK_BY_TYPE_UNIQUE,
      POST_NEGATIVE_FEEDBACK_UNIQUE,
      POST_STORIES,
      POST_STORIES_BY_ACTION_TYPE,
      POST_STORYTELLERS,
      POST_STORYTELLERS_BY_ACTION_TYPE,
      POST_VIDEO_AVG_TIME_WATCHED,
      POST_VIDEO_COMPLETE_VIEWS_ORGANIC,
      POST_VIDEO_COMPLETE_VIEWS_ORGANIC_UNIQUE,
      POST_VIDEO_COMPLETE_VIEWS_PAID,
      POST_VIDEO_COMPLETE_VIEWS_PAID_UNIQUE,
      POST_VIDEO_RETENTION_GRAPH,
      POST_VIDEO_RETENTION_GRAPH_AUTOPLAYED,
      POST_VIDEO_RETENTION_GRAPH_CLICKED_TO_PLAY,
      POST_VIDEO_VIEW_TIME_BY_AGE_BUCKET_AND_GENDER,
      POST_VIDEO_VIEW_TIME_BY_COUNTRY_ID,
      POST_VIDEO_VIEW_TIME_BY_DISTRIBUTION_TYPE,
      POST_VIDEO_VIEW_TIME_BY_REGION_ID,
      POST_VIDEO_VIEWS_BY_DISTRIBUTION_TYPE,
      POST_VIDEO_VIEWS_ORGANIC,
      POST_VIDEO_VIEWS_ORGANIC_UNIQUE,
      POST_VIDEO_VIEWS_PAID,
      POST_VIDEO_VIEWS_PAID_UNIQUE
  }
  
  /**
   * Holder for one discovered column. As an inner class, each instance is tied to the
   * InsightSchemaCreator that creates it. buildSchemaXml sets the fields directly and reads them
   * back only when writing the attr elements.
   */
  class Column {
    
    public String columnName;
    /**
     * This string default is the type a column keeps when no numeric parse succeeds, in both
     * discovery branches.
     */
    public String columnType = "string";
    public String description;
    
    /**
     * Does no setup; callers assign the public fields after construction.
     */
    public Column() {
      
    }
    
  }
}
