package RenvaVio;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * execute builds the request parameters and sends the request. Each response arrives through
 * collectResult into results, and fillRows turns results into output rows.
 */
public class InsightsTable extends AbstractGraphConnector implements InsightAction, ResourceHandle  {

  /**
   * Column names.
   */
  public static final String VALUES_COLUMN = "Values";
  public static final String VALUE_COLUMN = "Value";
  public static final String END_TIME_COLUMN = "EndTime";
  public static final String DATA_POINT_COLUMN = "DataPoint";
  public static final String ROW_NUMBER_COLUMN = "RowNumber";
  public static final String TIME_COLUMN = "Time";
  public static final String VALUES_LOWER_COLUMN = "values";
  private Hashtable<String, String> internalNames = new Hashtable<String, String>();

  @Override
  public String getSpec(){
    return "";
  }

  @Override
  /**
   * Sets the request parameters from the connection and the criteria,
   * sends the request and fills the rows.
   *
   * @param context ActionContext object.
   */
  public void execute(ActionContext context) throws ServiceException {

    initialize(context);

    // Apply the OAuth settings when configured.
    if (OAuthHelper.isOAuthEnabled(connection)) {
      OAuthHelper.applyOAuthSettings(this.context, connection, requestParams);
    }

    buildColumnMap();

    // Remove the column parameters except the date range.
    for (int i = 0; i < columnMap.getColumnCount(); ++i) {
      String cn = columnMap.getName(i);

      if (!(cn.equalsIgnoreCase("ToDateTime")
            || cn.equalsIgnoreCase("Fromdatetime"))) {
        this.requestParams.removeValue(cn);
      }
    }

    // List of internal names.
    for (int i = 0; i < columnMap.getColumnCount(); i++)
    {
      ColumnInfo columnInfo = columnMap.getColumn(i);
      String internalName = columnInfo.getAttribute("other:internalname");
      {
        if (!PlatformUtils.isEmpty(internalName))
        {
          internalNames.put(internalName, columnInfo.getColumnName());
        }
      }
    }

    // Get the query parameters and handle pseudo column arguments.
    this.filterParams = this.context.newItem();

    // Pseudo columns are applied only when the attribute is exactly "*=*".
    if (!PlatformUtils.isEmpty(connection.getString("PseudoColumns")) &&
        connection.getString("PseudoColumns").equals("*=*"))
    {
      copyRequestParams(this.filterParams, this.context, requestParams);
    }

    checkAppCredentials(this.context, connection);

    //returns a HashTable of list for column[operator, value]
    Hashtable criteria = aliasMap.buildCriteria(this.query.getResource(), this.parameters, columnMap, false);
    // Pass the criteria to the request parameters.
    applyRequestParams(connection , requestParams, criteria, context);

    // Applies only when both bounds are absent. The range then runs from 30 days before now to
    // now, in Unix seconds.
    if (PlatformUtils.isEmpty(requestParams.getValue("ToDateTime")) &&
        PlatformUtils.isEmpty(requestParams.getValue("Fromdatetime")))
    {
      //By default a 30-day time period is used to metric values for, unless specific date range is requested.
      DateTimeValue todate = DateTimeValue.now();
      requestParams.setValue("ToDateTime", "" + todate.getSeconds());

      todate.addDays(-30);
      requestParams.setValue("Fromdatetime", "" + todate.getSeconds());

    }

    // Get the metric name from the table definition.
    String metricName = ColumnTypes.getParam(context.getMetadata(), "insightname");
    // The table definition's metric name wins over the insightname option. Metric names in the
    // criteria below override both.
    if (!PlatformUtils.isEmpty(metricName))
    {
      requestParams.setValue("insightname", metricName.toLowerCase());
      // Post reactions use the lifetime period.
      if (PlatformUtils.equalsIgnoreCase(metricName, "POST_REACTIONS_BY_TYPE_TOTAL"))
        requestParams.setValue("Period", "lifetime");
    }
    else
    {
      requestParams.setValue("InsightName", context.getInput("insightname"));
    }


    // Metric names given in the criteria.
    List values = aliasMap.getValues("insightname");

    if (values.size() > 0)
    {
      StringBuilder metricNames = new StringBuilder();
      Iterator i = values.iterator();
      while (i.hasNext()){
        // For example, criteria values PAGE_FANS and PAGE_VIEWS give "page_fans,page_views".
        metricNames.append( (metricNames.length() > 0 ? "," : "")  + ((String)i.next()).toLowerCase());
      }
      //setting InsightName to call API
      requestParams.setValue("InsightName", metricNames.toString());
    }

    activeRequest = new RequestBuilder();

    try {
      // Send the request; the results come back through collectResult.
      this.executeByType(this);
      processResults(criteria, aliasMap, false);
    } catch (CsvException csvEx) {
      throw new CsvException(csvEx);
    }
  }

  /**
   * Calls fillRows function to add the rows.
   *
   * @param queryAll boolean false.
   */
  @Override
  protected void execute(boolean queryAll) throws ServiceException {

    fillRows();
  }
  /**
   * Calls fillRows function to add the rows.
   *
   * @param values Criteria of the query.
   * @param aliasMap ColumnFilter aliasMap.
   * @param queryAll boolean false.
   */
  @Override
  protected void processResults(Hashtable<String, String> values, ColumnFilter aliasMap, boolean queryAll) throws ServiceException {

    fillRows();
  }

  /**
   * Verifies that an own Facebook App is configured when App Insights are requested.
   *
   * @throws ServiceException Thrown if the app credentials are missing.
   */
  private void checkAppCredentials(ActionContext context, ConnectionProperties3 connection) throws ServiceException {
    // Checked only when the IsApp option parses as true.
    if (!PlatformUtils.isEmpty(context.getInput("IsApp"))
        && PlatformUtils.toBoolean(context.getInput("IsApp"), false)) {
      if (PlatformUtils.isEmpty(requestParams.getValue("client_id"))
          || PlatformUtils.isEmpty(requestParams.getValue("client_secret")))
        throw FacebookMessages.formatError("RetrieveInsightsException",
            "You must be using your own Facebook App to create and retrieve App Insights. " +
            "Specify the OAuthClientId and OAuthClientSecret connection properties.",
            new Object[0]);
    }
  }
  private void applyRequestParams(ConnectionProperties3 connection, ResultRow filterParams,
       Hashtable<String, String> criteria, ActionContext context) throws ServiceException {
    // The period option takes precedence over the table definition.
    String period = context.getInput("period");
    if ( PlatformUtils.isEmpty(period))
    {
      period = ColumnTypes.getParam(context.getMetadata(), "period");
    }
    requestParams.setValue("Period", period);

    requestParams.setValue("Target", targetId);

    Enumeration enumeration = criteria.keys();
    while ( enumeration.hasMoreElements() ) {
      String key = (String) enumeration.nextElement();
      String val = criteria.get(key);
      // Criteria keys have the form Column[op], for example "EndTime[<]" gives EndTime and "<". A
      // key without both brackets throws.
      String colName = key.substring(0,key.indexOf('['));
      String oper = key.substring(key.indexOf('[')+1,key.indexOf(']'));

      if (oper.equals("=")) {
        // Only equality criteria enter extraParams, which fillRows copies onto every row.
        extraParams.put(colName, val);

        if (colName.equalsIgnoreCase("InsightName"))
          val = val.toLowerCase();
        requestParams.setValue(colName,val);
      }
      else{
        if (colName.equalsIgnoreCase("ToDateTime"))
          requestParams.setValue(colName,val);
        else if (colName.equalsIgnoreCase("Fromdatetime"))
          requestParams.setValue(colName,val);
        else if (colName.equalsIgnoreCase("endtime") && oper.equals("<")) {
          // For EndTime < D, ToDateTime becomes D plus 1 day. For EndTime <= D, it becomes D plus
          // 2 days.
          DateTimeValue endDate = DateTimeValue.parse(val);
          endDate.addDays(1);
          requestParams.setValue("ToDateTime", endDate.format("yyyy-MM-dd'T'HH:mm:sszzz"));
        }else if (colName.equalsIgnoreCase("endtime") && oper.equals("<=")) {
          DateTimeValue endDate = DateTimeValue.parse(val);
          endDate.addDays(2);
          requestParams.setValue("ToDateTime", endDate.format("yyyy-MM-dd'T'HH:mm:sszzz"));
        }else if (colName.equalsIgnoreCase("endtime") &&
                  (oper.equals(">") || oper.equals(">=")))
          requestParams.setValue("Fromdatetime", val);
      }
    }

  }
  /**
   * Iterates through the collected results, sets the fields of each one
   * on the current row and ends the row.
   */

  private void fillRows() throws ServiceException {

    int rowCount = 0;
    // Whether "_" is removed from the dynamic metric names.
    boolean removeunderscore = PlatformUtils.toBoolean(context.getInput("removeunderscores") , false);
    // Results are processed in the order collectResult received them.
    for (int i = 0; i < results.size(); i++) {
      PropertySet ps = (PropertySet)results.get(i);

      //Add all of the query parameters to each row.
      String[] qualifiers = filterParams.getNamesWithPrefix("*");
      for (int j = 0; j < qualifiers.length; j++){
        context.setOutput(qualifiers[j], filterParams.getValue(qualifiers[j]));
      }

      //Target.
      if (! PlatformUtils.isEmpty(targetId) ) {
        context.setOutput("Target", targetId);
      }

      //Description.
      if (! PlatformUtils.isEmpty(ps.getValue("description")) ) {
        context.setOutput("Description", ps.getValue("description"));
      }

      // Multiple values can be found for one DataPoint table.
      Vector vcount = ps.getVector("values_value_*");

      if (vcount.size() > 0) {

        for (int k= 0; k < vcount.size(); k++) {
          String colName = (String)vcount.elementAt(k);

          //Check for internal names
          if (this.internalNames.containsKey(colName)){
            //Metrics are set
            context.setOutput(this.internalNames.get(colName), ps.getValue(colName));
          }
          else{
            //Column name after trimming the "values_value_" prefix
            String trimmedName = colName.substring(13);
            if (!PlatformUtils.isEmpty(trimmedName) )
            {
              if (removeunderscore)
              {
                //Remove all _ in dynamic metrics
                trimmedName = PlatformUtils.replace(trimmedName, "_", "");
              }
              context.setOutput(trimmedName, ps.getValue(colName));
            }
          }

        }
      }

      if ( !PlatformUtils.isEmpty(ps.getValue("values_end_time"))) {
        //take the date from the first 10 characters and remove 1 day.
        DateTimeValue endDate = DateTimeValue.parseFormatted(ps.getValue("values_end_time").substring(0,10), "yyyy-MM-dd");
        endDate.addDays(-1);
        context.setOutput(END_TIME_COLUMN, endDate.format("yyyy-MM-dd'T'HH:mm:sszzz"));
      }

      // Set only when the field occurs exactly once.
      if (ps.getCount("time") == 1){
        context.setOutput(TIME_COLUMN, ps.getValue("time"));
      }

      if (ps.getCount("values_value") == 1) {
        context.setOutput(VALUE_COLUMN, ps.getValue("values_value"));
      }

      if (ps.getCount("name") == 1) {
        context.setOutput("insightname", ps.getValue("name").toUpperCase());
      }

      //insightname , period
      Enumeration extraParamsKey = extraParams.keys();
      while ( extraParamsKey.hasMoreElements() ) {
        String member = (String) extraParamsKey.nextElement();
        context.setOutput(member, extraParams.get(member));
      }

      // Row numbers start at 1 and count emitted rows.
      rowCount += 1;
      context.setOutput(ROW_NUMBER_COLUMN, "" + rowCount);

      // paging information to fetch the next page is placed under column Nextpage
      String pageobject = ps.getValue("Nextpage");

      // Only a Nextpage value starting with "TargetList=" is exposed as rows@next.
      if(!PlatformUtils.isEmpty(pageobject) && pageobject.startsWith("TargetList="))
        context.setOutput("rows@next", pageobject);

      context.pushItem(null, null);


      // Zero or a negative maxRows means no limit. The check follows pushItem, so the row that
      // reaches the limit is still emitted.
      if (rowCount >= maxRows && maxRows > 0) {
        break;
      }
    }
  }

  @Override
  public void collectResult(ResultRow parcel) throws ServiceException {
    // Any parcel that is not a RequestLogEntry throws ClassCastException.
    PropertySet ps = ((RequestLogEntry)parcel).getProperties();
    this.results.add(ps);
  }
}
