package RenvaVio;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * execute builds the request parameters and sends the request. Each response arrives through
 * addRow into results, and fillRows turns results into output rows.
 */
public class InsightsTable extends AbstractGraphConnector implements ServiceOperation, ResourceHandle  {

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
  public String getTableName(){
    return "";
  }

  @Override
  /**
   * Sets the request parameters from the connection and the criteria,
   * sends the request and fills the rows.
   *
   * @param context RequestOptions object.
   */
  public void execute(RequestOptions context) throws ServiceException {

    initialize(context);

    // Apply the OAuth settings when configured.
    if (OAuthHelper.isConfigured(connection)) {
      OAuthHelper.applyConnection(this.context, connection, requestParams);
    }

    buildColumnMap();

    // Remove the column parameters except the date range.
    for (int i = 0; i < columnMap.size(); ++i) {
      String cn = columnMap.getName(i);

      if (!(cn.equalsIgnoreCase("ToDateTime")
            || cn.equalsIgnoreCase("Fromdatetime"))) {
        this.requestParams.removeParam(cn);
      }
    }

    // List of internal names.
    for (int i = 0; i < columnMap.size(); i++)
    {
      ColumnInfo columnInfo = columnMap.getColumn(i);
      String internalName = columnInfo.getAttribute("other:internalname");
      {
        if (!PlatformUtil.isEmpty(internalName))
        {
          internalNames.put(internalName, columnInfo.getColumn());
        }
      }
    }

    // Get the query parameters and handle pseudo column arguments.
    this.filterParams = this.context.getParams();

    // Pseudo columns are applied only when the attribute is exactly "*=*".
    if (!PlatformUtil.isEmpty(connection.getAttribute("PseudoColumns")) &&
        connection.getAttribute("PseudoColumns").equals("*=*"))
    {
      copyRequestParams(this.filterParams, this.context, requestParams);
    }

    checkAppCredentials(this.context, connection);

    //returns a HashTable of list for column[operator, value]
    Hashtable criteria = aliasMap.resolve(this.query.getAlias(), this.parameters, columnMap, false);
    // Pass the criteria to the request parameters.
    applyRequestParams(connection , requestParams, criteria, context);

    // Applies only when both bounds are absent. The range then runs from 30 days before now to
    // now, in milliseconds.
    if (PlatformUtil.isEmpty(requestParams.getParam("ToDateTime")) &&
        PlatformUtil.isEmpty(requestParams.getParam("Fromdatetime")))
    {
      //By default a 30-day time period is used to metric values for, unless specific date range is requested.
      DateValue todate = DateValue.now();
      requestParams.setParam("ToDateTime", "" + todate.toMillis());

      todate.addDays(-30);
      requestParams.setParam("Fromdatetime", "" + todate.toMillis());

    }

    // Get the metric name from the table definition.
    String metricName = ColumnTypes.getParam((TableDefinition) query.getAlias().getDefinition(), "insightname");
    // The table definition's metric name wins over the insightname option. Metric names in the
    // criteria below override both.
    if (!PlatformUtil.isEmpty(metricName))
    {
      requestParams.setParam("insightname", metricName.toLowerCase());
      // Post reactions use the lifetime period.
      if (PlatformUtil.equalsIgnoreCase(metricName, "POST_REACTIONS_BY_TYPE_TOTAL"))
        requestParams.setParam("Period", "lifetime");
    }
    else
    {
      requestParams.setParam("InsightName", context.getOption("insightname"));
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
      requestParams.setParam("InsightName", metricNames.toString());
    }

    activeRequest = new RequestBuilder();

    try {
      // Send the request; the results come back through addRow.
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
   * @param aliasMap AliasMap aliasMap.
   * @param queryAll boolean false.
   */
  @Override
  protected void processResults(Hashtable<String, String> values, AliasMap aliasMap, boolean queryAll) throws ServiceException {

    fillRows();
  }

  /**
   * Verifies that an own Facebook App is configured when App Insights are requested.
   *
   * @throws ServiceException Thrown if the app credentials are missing.
   */
  private void checkAppCredentials(RequestOptions context, DataConnection connection) throws ServiceException {
    // Checked only when the IsApp option parses as true.
    if (!PlatformUtil.isEmpty(context.getOption("IsApp"))
        && PlatformUtil.toBoolean(context.getOption("IsApp"), false)) {
      if (PlatformUtil.isEmpty("client_id")
          || PlatformUtil.isEmpty("client_secret"))
        throw FacebookMessages.formatError("RetrieveInsightsException",
            "You must be using your own Facebook App to create and retrieve App Insights. " +
            "Specify the OAuthClientId and OAuthClientSecret connection properties.",
            new Object[0]);
    }
  }
  private void applyRequestParams(DataConnection connection, ServiceParams filterParams,
       Hashtable<String, String> criteria, RequestOptions context) throws ServiceException {
    // The period option takes precedence over the table definition.
    String period = context.getOption("period");
    if ( PlatformUtil.isEmpty(period))
    {
      period = ColumnTypes.getParam((TableDefinition) query.getAlias().getDefinition(), "period");
    }
    requestParams.setParam("Period", period);

    requestParams.setParam("Target", targetId);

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
        requestParams.setParam(colName,val);
      }
      else{
        if (colName.equalsIgnoreCase("ToDateTime"))
          requestParams.setParam(colName,val);
        else if (colName.equalsIgnoreCase("Fromdatetime"))
          requestParams.setParam(colName,val);
        else if (colName.equalsIgnoreCase("endtime") && oper.equals("<")) {
          // For EndTime < D, ToDateTime becomes D plus 1 day. For EndTime <= D, it becomes D plus
          // 2 days.
          DateValue endDate = DateValue.parse(val);
          endDate.addDays(1);
          requestParams.setParam("ToDateTime", endDate.format("yyyy-MM-dd'T'HH:mm:sszzz"));
        }else if (colName.equalsIgnoreCase("endtime") && oper.equals("<=")) {
          DateValue endDate = DateValue.parse(val);
          endDate.addDays(2);
          requestParams.setParam("ToDateTime", endDate.format("yyyy-MM-dd'T'HH:mm:sszzz"));
        }else if (colName.equalsIgnoreCase("endtime") &&
                  (oper.equals(">") || oper.equals(">=")))
          requestParams.setParam("Fromdatetime", val);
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
    boolean removeunderscore = PlatformUtil.toBoolean(context.getOption("removeunderscores") , false);
    // Results are processed in the order addRow received them.
    for (int i = 0; i < results.size(); i++) {
      PropertySet ps = (PropertySet)results.get(i);

      //Add all of the query parameters to each row.
      String[] qualifiers = filterParams.names();
      for (int j = 0; j < qualifiers.length; j++){
        context.setValue(qualifiers[j], filterParams.getValue(qualifiers[j]));
      }

      //Target.
      if (! PlatformUtil.isEmpty(targetId) ) {
        context.setValue("Target", targetId);
      }

      //Description.
      if (! PlatformUtil.isEmpty(ps.getValue("description")) ) {
        context.setValue("Description", ps.getValue("description"));
      }

      // Multiple values can be found for one DataPoint table.
      Vector vcount = ps.getValues("values_value_*");

      if (vcount.size() > 0) {

        for (int k= 0; k < vcount.size(); k++) {
          String colName = (String)vcount.elementAt(k);

          //Check for internal names
          if (this.internalNames.containsKey(colName)){
            //Metrics are set
            context.setValue(this.internalNames.get(colName), ps.getValue(colName));
          }
          else{
            //Column name after trimming the "values_value_" prefix
            String trimmedName = colName.substring(13);
            if (!PlatformUtil.isEmpty(trimmedName) )
            {
              if (removeunderscore)
              {
                //Remove all _ in dynamic metrics
                trimmedName = PlatformUtil.replace(trimmedName, "_", "");
              }
              context.setValue(trimmedName, ps.getValue(colName));
            }
          }

        }
      }

      if ( !PlatformUtil.isEmpty(ps.getValue("values_end_time"))) {
        //take the date from the first 10 characters and remove 1 day.
        DateValue endDate = DateValue.parseFormatted(ps.getValue("values_end_time").substring(0,10), "yyyy-MM-dd");
        endDate.addDays(-1);
        context.setValue(END_TIME_COLUMN, endDate.format("yyyy-MM-dd'T'HH:mm:sszzz"));
      }

      // Set only when the field occurs exactly once.
      if (ps.getCount("time") == 1){
        context.setValue(TIME_COLUMN, ps.getValue("time"));
      }

      if (ps.getCount("values_value") == 1) {
        context.setValue(VALUE_COLUMN, ps.getValue("values_value"));
      }

      if (ps.getCount("name") == 1) {
        context.setValue("insightname", ps.getValue("name").toUpperCase());
      }

      //insightname , period
      Enumeration extraParamsKey = extraParams.keys();
      while ( extraParamsKey.hasMoreElements() ) {
        String member = (String) extraParamsKey.nextElement();
        context.setValue(member, extraParams.get(member));
      }

      // Row numbers start at 1 and count emitted rows.
      rowCount += 1;
      context.setValue(ROW_NUMBER_COLUMN, "" + rowCount);

      // paging information to fetch the next page is placed under column Nextpage
      String pageobject = ps.getValue("Nextpage");

      // Only a Nextpage value starting with "TargetList=" is exposed as rows@next.
      if(!PlatformUtil.isEmpty(pageobject) && pageobject.startsWith("TargetList="))
        context.setValue("rows@next", pageobject);

      context.endRow();


      // Zero or a negative maxRows means no limit. The check follows endRow, so the row that
      // reaches the limit is still emitted.
      if (rowCount >= maxRows && maxRows > 0) {
        break;
      }
    }
  }

  @Override
  public void addRow(ServiceParams parcel) throws ServiceException {
    // Any parcel that is not a RequestLogEntry throws ClassCastException.
    PropertySet ps = ((RequestLogEntry)parcel).getProperties();
    this.results.add(ps);
  }
}
