/*
 * Generates a schema script for one app insight and saves it to disk, using the connection's OAuth
 * client and Location settings. execute runs four steps in a fixed order: initialize, mark the
 * connection for schema creation, validate the connection, then build and write the schema.
 * buildSchemaXml maps the InsightName input to an InsightType constant and picks its period
 * options and default description. It fills the inherited requestParams, runs queryOperation, and
 * assembles the XML from column size attributes and the inputs. writeSchemaFile saves the text as
 * the upper-cased insight name plus ".rsd" and reports the path through the context's outputs.
 */
package RenvaVio;

import java.io.File;

public class AppInsightsSchemaWriter extends AbstractGraphConnector implements InsightAction {


  // Facebook App Insight names
  public enum InsightType {
    /**
     * Each constant's name is the upper-case form of an accepted InsightName input.
     * uploadMediaAndGetId matches names to constants, getPeriodOptions puts each constant in a
     * period group, and getInsightDescription gives each its default text.
     */
    API_AVG_REQUEST_TIME, 
    API_CALLS,
    API_CALLS_BY_METHOD,
    API_ERROR_RATE_BY_METHOD,
    API_ERRORS,
    API_ERRORS_BY_METHOD,
		APP_BLOCKS, 
    APP_CENTER_INITIAL_PERMISSION_GRANTS, 
    APP_CENTER_INITIAL_PERMISSION_REQUESTS, 
		APP_EVENT, 
    APP_NOTIFICATION_CLICKS, 
    APP_NOTIFICATION_HIDE_RATE, 
    APP_NOTIFICATION_HIDES, 
    APP_NOTIFICATION_IMPLICIT_ACCEPTS, 
    APP_NOTIFICATION_IMPRESSIONS, 
    APP_NOTIFICATION_REJECTS, 
    APP_NOTIFICATION_SENDS, 
    APP_NOTIFICATION_SPAM_RATE, 
    APP_NOTIFICATION_SPAM_REPORTS, 
    APP_NOTIFICATION_TOTAL_ACCEPTS, 
    APP_NOTIFICATION_UNHIDES, 
		FACEBOOK_FEATURES_MONTHLY_ACTIVE_USERS,
    FACEBOOK_FEATURES_WEEKLY_ACTIVE_USERS,
		FACEBOOK_FEATURES_DAILY_ACTIVE_USERS,
		FACEBOOK_LOGIN_TOTAL_USERS,
    GAMER_GROUP_JOINS, 
    GAMER_GROUP_LEAVES, 
    GAMER_GROUP_POST_COMMENTS, 
    GAMER_GROUP_POST_LIKES, 
    GAMER_GROUP_POSTS, 
    GAMER_GROUP_SESSION_START_GUESTS, 
    GAMER_GROUP_SESSION_START_MEMBERS, 
		GAMER_GROUP_VISITS,
		INITIAL_PERMISSION_GRANTS,
		LOGIN_DIALOG_ADDITIONAL_PERMISSION_GRANTS,
		LOGIN_DIALOG_ADDITIONAL_PERMISSION_REQUESTS,
		LOGIN_DIALOG_INITIAL_PERMISSION_GRANTS,
		LOGIN_DIALOG_INITIAL_PERMISSION_REQUESTS,
		LOGIN_DIALOG_PUBLISH_PERMISSION_GRANTS,
		LOGIN_DIALOG_PUBLISH_PERMISSION_REQUESTS,
    MOBILE_REFERRAL_INSTALLS, 
    MOBILE_REFERRALS, 
		PAYMENTS_DAILY_CHARGEBACKS,
		PAYMENTS_DAILY_REFUNDS,
    PAYMENTS_DAILY_SPEND, 
		PERMISSION_REVOCATIONS,
		REQUEST_ACCEPTS,
    REQUEST_BLOCKS, 
		REQUEST_IMPRESSIONS,
    REQUEST_SENDS, 
		REQUEST_SPAM_RATE, 
		STORY_CLICKS, 
		STORY_COMMENTS, 
		STORY_IMPRESSIONS, 
		STORY_LIKES, 
		STORY_PUBLISHES, 
		STORY_SPAM_RATE, 
		STRUCTURED_REQUEST_ACCEPTS, 
		STRUCTURED_REQUEST_IMPRESSIONS, 
		STRUCTURED_REQUEST_SENDS, 
		TOTAL_REFERRALS
	}

	/**
	 * Input names read from the ActionContext; INSIGHT_NAME, TARGET and TO_DATE_TIME are also
	 * reused as request parameter keys in buildSchemaXml.
	 */
	public static final String INSIGHT_NAME = "InsightName";
	public static final String TARGET = "Target";
	public static final String DESCRIPTION = "Description";
	public static final String FROM_DATE_TIME = "FromDateTime";
	public static final String TO_DATE_TIME = "ToDateTime";

	@Override
	public String getSpec() {
		// An empty string: this action has no rsb:info, so no input takes a default.
		return "";
	}

	/**
	 * Order matters: validation runs before any request parameters are set, any query runs or any
	 * file is written, so a missing credential or Location throws before anything reaches the
	 * disk.
	 */
	@Override
	public void execute(ActionContext context) throws ActionException {
	  
	  this.initialize(context);
	  
	  // The createschema property is set on the connection before validateConnection and
	  // buildSchemaXml read it, so both see it.
	  this.connection.setProperty("createschema", "CreateAppInsightSchema");
	  
	  // Throws ActionException on the first missing setting, which ends execute before the schema
	  // is built.
	  this.validateConnection(this.connection);
	  
	  // Get relevant inputs and build the requestparams with Target and Insight
		String schemaXml = this.buildSchemaXml(context);
		
		// Writing is separate from building; writeSchemaFile reads the InsightName input again to
		// name the file, so the name is not passed along with the XML.
		this.writeSchemaFile(schemaXml, context);
	}

  /**
   * Three checks run in order and the first failure throws: client id and secret, then an access
   * token, then Location. Only emptiness is tested; the values are not inspected further.
   */
  private void validateConnection(ConnectionProperties3 properties) throws ActionException {
    
    // Both the client id and the client secret must be non-empty; either one missing gives the
    // same error.
    if (PlatformUtils.isNullOrEmpty(properties.getString("OAuthClientId")) ||
        PlatformUtils.isNullOrEmpty(properties.getString("OAuthClientSecret"))) {
      throw FacebookMessages.formatError(
      "CreateAppInsightSchemaException", "You must be using your own Facebook App to " +
      "create and retrieve App Insights. Specify the OAuthClientId and OAuthClientSecret " +
      "connection properties.",   new Object[0]);
    }
     
    // The token is fetched through OAuthHelper from the same properties, so this check depends on
    // the client credentials that were just checked.
    String oauthToken = OAuthHelper.getAccessToken(properties);
    if (PlatformUtils.isNullOrEmpty(oauthToken)) {
      throw FacebookMessages.formatError(
          "CreateAppInsightSchemaException", "The OAuth Access Token must be specified to " +
          "perform this operation.",   new Object[0]);
    }
    
    // Location is only checked here for presence; the file path itself comes from
    // getDefaultDirectoryPath in writeSchemaFile.
    String location = properties.getString("Location");
    if (PlatformUtils.isNullOrEmpty(location)) {
      throw FacebookMessages.formatError(
          "CreateAppInsightSchemaException", "You must specify the Location connection " +
          "string property to indicate where the schema file will be saved.",   new Object[0]);
    }
  }
  
  private String buildSchemaXml(ActionContext context) throws ActionException {
    
    // Get relevant inputs and build the request parameters
    String insightName = context.getInput(INSIGHT_NAME).toLowerCase();
		// Target, Description and the two dates are taken as given; the dates only affect
		// choosePeriod and the request parameters, and Target also becomes the default of the
		// Target input in the schema.
		String target = context.getInput(TARGET);
		String description = context.getInput(DESCRIPTION);
		String toDate = context.getInput(TO_DATE_TIME);
		String fromDate = context.getInput(FROM_DATE_TIME);
		
		// The request parameters carry the insight name and target
		requestParams.setValue(INSIGHT_NAME, insightName);
		// The request parameter keeps the lower-case name while the variable switches to upper
		// case for the lookup and the schema title; for example "Story_Likes" gives "story_likes"
		// in requestParams and "STORY_LIKES" here.
		insightName =  insightName.toUpperCase();
		 
		// create the insight enum type
		InsightType aInsight = uploadMediaAndGetId(insightName);
		// A null result means the name matched no InsightType constant, so the action stops before
		// touching requestParams further or writing anything.
		if (aInsight == null) {
		  throw FacebookMessages.formatError(
		      "CreateAppInsightSchemaException", "The specified InsightName is not a " +
		      "recognized app insight.",   new Object[0]);
		}
		
		// Fall back to the built-in description of the insight
		if (PlatformUtils.isNullOrEmpty(description)) {
		  // An empty or missing Description input is replaced by the built-in text; if that text
		  // is empty too, the description attribute holds only the period appended below.
		  description = getInsightDescription(aInsight);
		}
		 
		// Periods supported by the insight
		String periodsStr = getPeriodOptions(aInsight);
    
    // For example "daily,hourly,range" splits into three entries, and the first, "daily", becomes
    // the fallback period and the Period input's default.
    String[] periods = PlatformUtils.split(periodsStr, ",");
		// Returns "range" only when both dates are given and the insight offers a range period;
		// otherwise it returns the first option.
		String period = choosePeriod(periods, fromDate, toDate);

		// The chosen period is sent with the request, while the schema's Period input keeps
		// periods[0] as its default, so the two can differ when both dates were given.
		requestParams.setValue("Period", period);
		
		// Target and the two dates go into requestParams even when empty; only the generated
		// script checks for a Target at run time.
		requestParams.setValue(TARGET, target);
    
		requestParams.setValue("Fromdatetime", fromDate);

		requestParams.setValue(TO_DATE_TIME, toDate);
		
		// Mark the request as an app insight
		requestParams.setValue("IsApp", "true");

		// Build the metadata
		InsightRequest request = new InsightRequest();
		((InsightClient)context).queryOperation(request, requestParams);
		
		// Get the size and type of the integer value columns
		int[] outputKeyData = ColumnSizes.getSizes(
		    this.connection, 4, null, null, null, false);
		// The three size values from getSizes are formatted into one attribute string that is
		// appended after xs:type for both RowNumber and Value, so those two columns share the same
		// size attributes.
		String outputKeyAttrType =
		    ColumnTypes.formatSizeAttributes(4, outputKeyData[0], outputKeyData[1], outputKeyData[2]);

		// Get the size and type of the time column
		int[] timeData = ColumnSizes.getSizes(
		    this.connection, 92, null, null, null, false);
		// Same pattern as above for the Time column, using its own size values.
		String timeAttrType = ColumnTypes.formatSizeAttributes(
		    92, timeData[0], timeData[1], timeData[2]);
		
		// Now start building the schema file
		StringBuilder schemaFile = new StringBuilder();
		
		// The text has an outer api:script that holds the api:info block (columns and inputs) and
		// then an inner GET api:script that runs the query; the two closing tags at the end must
		// stay in that order.
		schemaFile.append("<" + "api:script xmlns:api=\"http://apiscript.com/ns?v1\">\r\n");
		// Write the api:info element describing the table
		schemaFile.append("\r\n  <api:info title=" + "\"" + insightName + "\" ");	  
		schemaFile.append("other:version" +  "=\"" + "20" + "\" ");
		// The description is inserted as given with a period appended before the closing quote.
		schemaFile.append("description=\"" + description + ".\">\r\n\r\n");
		
		// RowNumber is the only column marked key="true"; all three columns are readonly.
		schemaFile.append("    <attr name=\"RowNumber\"     xs:type=\"int\"" + outputKeyAttrType + " readonly=\"true\" " +
		    "key=\"true\"      description=\"The row number of the result.\"/>\r\n");
		schemaFile.append("    <attr name=\"Value\" xs:type=\"int\"" + outputKeyAttrType + " readonly=\"true\" " +
		    "description=\"The value valid for the given time.\"/>\r\n");
		// Time uses the timeAttrType string, not the integer one, because its type is datetime.
		schemaFile.append("    <attr name=\"Time\" xs:type=\"datetime\"" + timeAttrType + " readonly=\"true\" " +
		    "description=\"The most recent date this insight data is relevant for.\"/>\r\n");

		// Write extra inputs
		schemaFile.append("\r\n    <input name=\"Target\" description=\"The target of the insight. " + 
		    "This must always be specified.\" " + "default=\"" + target + "\"/>\r\n");
		// The values attribute lists every period from getPeriodOptions, and the default is the
		// first, e.g. default "daily" with values "daily,range".
		schemaFile.append("    <input name=\"Period\" description=\"" + "The period for the insight. " + 
         "This must always be specified.\" default=\"" + periods[0] + "\"" + " values=\"" + periodsStr + "\"/>\r\n");
		schemaFile.append("    <input name=\"FromDateTime\" description=\"The earliest time for insight " +
		    "data to have been collected.\"/>\r\n");
		schemaFile.append("    <input name=\"ToDateTime\" description=\"The latest time for insight data to " +
		    "have been collected.\"/>\r\n");
		schemaFile.append("  </api:info>\r\n\r\n\r\n");
		
		// Build the API Script to get the value. 
		schemaFile.append("<api:script method='GET'>\r\n");
		// The script sets the lower-case name, matching the form placed in requestParams earlier.
		schemaFile.append("  <api:set attr=\"insightname\" value=\"" + insightName.toLowerCase() + "\"/>\r\n");
		// Mark the query as an app insight
		schemaFile.append("  <api:set attr=\"isapp\" value=\"true\"/>\r\n");
		// Check if  a Target was specified - it's a mandatory input!
		schemaFile.append("  <api:notexists attr=\"Target\">\r\n");
		// At run time a query without Target fails with code 500 before the retrieval call is
		// made.
		schemaFile.append("    <api:throw code=\"500\" desc=\"A target must be specified to retrieve insights!\"/>\r\n");
		schemaFile.append("  </api:notexists>\r\n");
		
		// Stamp the query with the date
		schemaFile.append("  <api:set attr=\"today\" value=\"[ nothing | def() | todate ]\"/>\r\n");

		
		// Get the data from Facebook
		schemaFile.append("  <api:call op=\"facebookadoRetrieveInsights\" output=\"out\">\r\n");
		// Only output items that carry a time are copied into toout and pushed, so a result
		// without out.time yields no row.
		schemaFile.append("    <api:exists attr=\"out.time\">\r\n");
		schemaFile.append("      <api:set attr=\"toout.time\" value=\"[out.time | def()]\"/>\r\n");
		schemaFile.append("      <api:set attr=\"toout.value\" value=\"[out.value | def()]\"/>\r\n");
		schemaFile.append("      <api:set attr=\"toout.rownumber\" value=\"[out.rownumber | def()]\"/>\r\n");
		schemaFile.append("      <api:push item=\"toout\"/>\r\n");
		schemaFile.append("    </api:exists>\r\n");
		schemaFile.append("  </api:call>\r\n");
		// The first tag closes the GET script and the second closes the outer script opened at the
		// top.
		schemaFile.append("\n</api:script>\r\n\r\n\r\n</api:script>");
		
		return schemaFile.toString();
	}

  /**
   * Needs this.connection to give the default directory path; a failed write throws
   * ActionException before any output is set.
   */
  private void writeSchemaFile(String schemaFile, ActionContext context) throws ActionException {

    // The upper-cased input matches the api:info title, so the file name and title agree;
    // "story_likes" becomes "STORY_LIKES".
    String insightName = context.getInput(INSIGHT_NAME).toUpperCase();

    // Now write the file to the disk.
    String schemaPath = this.connection.getDefaultDirectoryPath();	
    // Adds a separator only when missing, so "schemas" and "schemas/" both lead to
    // "schemas/STORY_LIKES.rsd" where the separator is "/".
    if (!schemaPath.endsWith(File.separator))
      schemaPath += File.separator;

    // The file is named after the insight, so two runs for the same insight target the same path.
    final String schemaFileName = schemaPath + insightName + ".rsd";
    PlatformUtils.writeFile(context, schemaFile, schemaFileName, false);
    
    // Write a descriptive message to the feedback object.
    context.setOutput("result", "success");
    // The full path is returned in schemafile so callers can find the file; result is set to
    // "success" only after the write returned.
    context.setOutput("schemafile", schemaFileName);
    context.addMessage("Schema: " + insightName + ".rsd", "The schema " + schemaFileName + " was created.");
    // One item is pushed with no name and no value; the outputs set above go along with it.
    context.pushItem(null, null);
  }
  
  /**
   * Maps a name to the InsightType constant with the same spelling, comparing after upper-casing;
   * returns null when nothing matches, which buildSchemaXml turns into an error.
   */
  public static InsightType uploadMediaAndGetId(String insightName)
  {
    InsightType new_value = null;
    
    // Upper-casing here makes the match case-insensitive, so "api_calls" and "API_CALLS" both give
    // API_CALLS.
    insightName = insightName.toUpperCase();
    
    if (insightName.equals("API_AVG_REQUEST_TIME")) {
      new_value = InsightType.API_AVG_REQUEST_TIME;
    }
    else if (insightName.equals("API_CALLS")) {
    	new_value = InsightType.API_CALLS;
    }
    else if (insightName.equals("API_CALLS_BY_METHOD")) {
      new_value = InsightType.API_CALLS_BY_METHOD;
    }
    else if (insightName.equals("API_ERROR_RATE_BY_METHOD")) {
      new_value = InsightType.API_ERROR_RATE_BY_METHOD;
    }
    else if (insightName.equals("API_ERRORS")) {
      new_value = InsightType.API_ERRORS;
    }
    else if (insightName.equals("API_ERRORS_BY_METHOD")) {
      new_value = InsightType.API_ERRORS_BY_METHOD;
    }
    else if (insightName.equals("APP_BLOCKS")) {
      new_value = InsightType.APP_BLOCKS;
    }
    else if (insightName.equals("APP_CENTER_INITIAL_PERMISSION_GRANTS")) {
      new_value = InsightType.APP_CENTER_INITIAL_PERMISSION_GRANTS;
    }
    else if (insightName.equals("APP_CENTER_INITIAL_PERMISSION_REQUESTS")) {
      new_value = InsightType.APP_CENTER_INITIAL_PERMISSION_REQUESTS;
    }
    else if (insightName.equals("APP_EVENT")) {
      new_value = InsightType.APP_EVENT;
    }
    else if (insightName.equals("APP_NOTIFICATION_CLICKS")) {
      new_value = InsightType.APP_NOTIFICATION_CLICKS;
    }
    else if (insightName.equals("APP_NOTIFICATION_HIDE_RATE")) {
      new_value = InsightType.APP_NOTIFICATION_HIDE_RATE;
    }
    else if (insightName.equals("APP_NOTIFICATION_HIDES")) {
      new_value = InsightType.APP_NOTIFICATION_HIDES;
    }
    else if (insightName.equals("APP_NOTIFICATION_IMPLICIT_ACCEPTS")) {
      new_value = InsightType.APP_NOTIFICATION_IMPLICIT_ACCEPTS;
    }
    else if (insightName.equals("APP_NOTIFICATION_IMPRESSIONS")) {
      new_value = InsightType.APP_NOTIFICATION_IMPRESSIONS;
    }
    else if (insightName.equals("APP_NOTIFICATION_REJECTS")) {
      new_value = InsightType.APP_NOTIFICATION_REJECTS;
    }
    else if (insightName.equals("APP_NOTIFICATION_SENDS")) {
      new_value = InsightType.APP_NOTIFICATION_SENDS;
    }
    else if (insightName.equals("APP_NOTIFICATION_SPAM_RATE")) {
      new_value = InsightType.APP_NOTIFICATION_SPAM_RATE;
    }
    else if (insightName.equals("APP_NOTIFICATION_SPAM_REPORTS")) {
      new_value = InsightType.APP_NOTIFICATION_SPAM_REPORTS;
    }
    else if (insightName.equals("APP_NOTIFICATION_TOTAL_ACCEPTS")) {
      new_value = InsightType.APP_NOTIFICATION_TOTAL_ACCEPTS;
    }
    else if (insightName.equals("APP_NOTIFICATION_UNHIDES")) {
      new_value = InsightType.APP_NOTIFICATION_UNHIDES;
    }
    else if (insightName.equals("FACEBOOK_FEATURES_MONTHLY_ACTIVE_USERS")) {
    	new_value = InsightType.FACEBOOK_FEATURES_MONTHLY_ACTIVE_USERS;
  	}	
    else if (insightName.equals("FACEBOOK_FEATURES_WEEKLY_ACTIVE_USERS")) {
    	new_value = InsightType.FACEBOOK_FEATURES_WEEKLY_ACTIVE_USERS;
  	}	
    else if (insightName.equals("FACEBOOK_FEATURES_DAILY_ACTIVE_USERS")) {
    	new_value = InsightType.FACEBOOK_FEATURES_DAILY_ACTIVE_USERS;
  	}	
    else if (insightName.equals("FACEBOOK_LOGIN_TOTAL_USERS")) {
    	new_value = InsightType.FACEBOOK_LOGIN_TOTAL_USERS;
  	}	
    else if (insightName.equals("GAMER_GROUP_JOINS")) {
      new_value = InsightType.GAMER_GROUP_JOINS;
    }
    else if (insightName.equals("GAMER_GROUP_LEAVES")) {
      new_value = InsightType.GAMER_GROUP_LEAVES;
    }
    else if (insightName.equals("GAMER_GROUP_POST_COMMENTS")) {
      new_value = InsightType.GAMER_GROUP_POST_COMMENTS;
    }
    else if (insightName.equals("GAMER_GROUP_POST_LIKES")) {
      new_value = InsightType.GAMER_GROUP_POST_LIKES;
    }
    else if (insightName.equals("GAMER_GROUP_POSTS")) {
      new_value = InsightType.GAMER_GROUP_POSTS;
    }
    else if (insightName.equals("GAMER_GROUP_SESSION_START_GUESTS")) {
      new_value = InsightType.GAMER_GROUP_SESSION_START_GUESTS;
    }
    else if (insightName.equals("GAMER_GROUP_SESSION_START_MEMBERS")) {
      new_value = InsightType.GAMER_GROUP_SESSION_START_MEMBERS;
    }
    else if (insightName.equals("GAMER_GROUP_VISITS")) {
    	new_value = InsightType.GAMER_GROUP_VISITS;
    }	
    else if (insightName.equals("INITIAL_PERMISSION_GRANTS")) {
    	new_value = InsightType.INITIAL_PERMISSION_GRANTS;
    }	
    else if (insightName.equals("LOGIN_DIALOG_ADDITIONAL_PERMISSION_GRANTS")) {
    	new_value = InsightType.LOGIN_DIALOG_ADDITIONAL_PERMISSION_GRANTS;
    }	
    else if (insightName.equals("LOGIN_DIALOG_ADDITIONAL_PERMISSION_REQUESTS")) {
    	new_value = InsightType.LOGIN_DIALOG_ADDITIONAL_PERMISSION_REQUESTS;
    }	
    else if (insightName.equals("LOGIN_DIALOG_INITIAL_PERMISSION_GRANTS")) {
    	new_value = InsightType.LOGIN_DIALOG_INITIAL_PERMISSION_GRANTS;
    }	
    else if (insightName.equals("LOGIN_DIALOG_INITIAL_PERMISSION_REQUESTS")) {
    	new_value = InsightType.LOGIN_DIALOG_INITIAL_PERMISSION_REQUESTS;
    }	
    else if (insightName.equals("LOGIN_DIALOG_PUBLISH_PERMISSION_GRANTS")) {
    	new_value = InsightType.LOGIN_DIALOG_PUBLISH_PERMISSION_GRANTS;
    }	
    else if (insightName.equals("LOGIN_DIALOG_PUBLISH_PERMISSION_REQUESTS")) {
    	new_value = InsightType.LOGIN_DIALOG_PUBLISH_PERMISSION_REQUESTS;
    }	
    else if (insightName.equals("MOBILE_REFERRAL_INSTALLS")) {
      new_value = InsightType.MOBILE_REFERRAL_INSTALLS;
    }
    else if (insightName.equals("MOBILE_REFERRALS")) {
      new_value = InsightType.MOBILE_REFERRALS;
    }
    else if (insightName.equals("PAYMENTS_DAILY_CHARGEBACKS")) {
      new_value = InsightType.PAYMENTS_DAILY_CHARGEBACKS;
    }
    else if (insightName.equals("PAYMENTS_DAILY_REFUNDS")) {
      new_value = InsightType.PAYMENTS_DAILY_REFUNDS;
    }
    else if (insightName.equals("PAYMENTS_DAILY_SPEND")) {
      new_value = InsightType.PAYMENTS_DAILY_SPEND;
    }
    else if (insightName.equals("PERMISSION_REVOCATIONS")) {
    	new_value = InsightType.PERMISSION_REVOCATIONS;
    }	
    else if (insightName.equals("REQUEST_ACCEPTS")) {
    	new_value = InsightType.REQUEST_ACCEPTS;
  	}	
    else if (insightName.equals("REQUEST_BLOCKS")) {
      new_value = InsightType.REQUEST_BLOCKS;
    }
    else if (insightName.equals("REQUEST_IMPRESSIONS")) {
    	new_value = InsightType.REQUEST_IMPRESSIONS;
  	}	
    else if (insightName.equals("REQUEST_SENDS")) {
    	new_value = InsightType.REQUEST_SENDS;
  	}	
    else if (insightName.equals("REQUEST_SPAM_RATE")) {
    	new_value = InsightType.REQUEST_SPAM_RATE;
  	}	
    else if (insightName.equals("STORY_CLICKS")) {
    	new_value = InsightType.STORY_CLICKS;
  	}	
    else if (insightName.equals("STORY_COMMENTS")) {
    	new_value = InsightType.STORY_COMMENTS;
  	}	
    else if (insightName.equals("STORY_IMPRESSIONS")) {
    	new_value = InsightType.STORY_IMPRESSIONS;
  	}	
    else if (insightName.equals("STORY_LIKES")) {
    	new_value = InsightType.STORY_LIKES;
  	}	
    else if (insightName.equals("STORY_PUBLISHES")) {
    	new_value = InsightType.STORY_PUBLISHES;
  	}	
    else if (insightName.equals("STORY_SPAM_RATE")) {
    	new_value = InsightType.STORY_SPAM_RATE;
  	}	
    else if (insightName.equals("STRUCTURED_REQUEST_ACCEPTS")) {
    	new_value = InsightType.STRUCTURED_REQUEST_ACCEPTS;
  	}	
    else if (insightName.equals("STRUCTURED_REQUEST_IMPRESSIONS")) {
    	new_value = InsightType.STRUCTURED_REQUEST_IMPRESSIONS;
  	}	
    else if (insightName.equals("STRUCTURED_REQUEST_SENDS")) {
    	new_value = InsightType.STRUCTURED_REQUEST_SENDS;
  	}	
    else if (insightName.equals("TOTAL_REFERRALS")) {
      new_value = InsightType.TOTAL_REFERRALS;
    }
    
    // Stays null when no branch matched, for example for an empty string or a misspelled name.
    return new_value;
  }
  
  // Retrieve the period options for the insight.
  public static String getPeriodOptions(InsightType aInsight) {
 	 
    // Stays empty only when the switch's default is reached.
    String periods = "";
	  
    // Each case group sets a comma-separated list whose first entry is the default period;
    // choosePeriod and the schema's Period input both depend on that order.
    switch(aInsight)
    {
	    
	    case API_CALLS:
	    case API_ERRORS:
	    case API_AVG_REQUEST_TIME:
	    case PAYMENTS_DAILY_CHARGEBACKS:
	    case PAYMENTS_DAILY_REFUNDS:
	    case PAYMENTS_DAILY_SPEND: 
	    case GAMER_GROUP_JOINS:
	    case GAMER_GROUP_LEAVES:
	    case GAMER_GROUP_VISITS:
	    case GAMER_GROUP_POSTS:
	    case GAMER_GROUP_POST_LIKES:
	    case GAMER_GROUP_POST_COMMENTS:
	    case GAMER_GROUP_SESSION_START_MEMBERS:
	    case GAMER_GROUP_SESSION_START_GUESTS:
	    case REQUEST_IMPRESSIONS: 
	    case APP_BLOCKS: 
	    case REQUEST_ACCEPTS:
	    case INITIAL_PERMISSION_GRANTS:
	    case STRUCTURED_REQUEST_IMPRESSIONS: 
	    case STRUCTURED_REQUEST_ACCEPTS:
	    case STRUCTURED_REQUEST_SENDS:
		
      // These insights offer daily data or a date range; with both dates given choosePeriod picks
      // "range".
      periods = "daily,range";
      break;    
      
    case FACEBOOK_LOGIN_TOTAL_USERS:
  
      // A single option means choosePeriod returns "lifetime" whatever dates are given.
      periods = "lifetime";
      break;
	    
    case FACEBOOK_FEATURES_MONTHLY_ACTIVE_USERS:	
    case FACEBOOK_FEATURES_WEEKLY_ACTIVE_USERS:
    case FACEBOOK_FEATURES_DAILY_ACTIVE_USERS: 
    case API_CALLS_BY_METHOD:	    
    case API_ERROR_RATE_BY_METHOD: 
    case API_ERRORS_BY_METHOD: 
      
		// Only daily data, so even with both dates choosePeriod returns "daily", since no "range"
		// entry exists.
		periods = "daily";
		break;

	    
    case APP_NOTIFICATION_SENDS:	 
    case APP_NOTIFICATION_IMPRESSIONS:
    case MOBILE_REFERRAL_INSTALLS:	    
    case MOBILE_REFERRALS:
    case APP_EVENT: 
    case LOGIN_DIALOG_ADDITIONAL_PERMISSION_GRANTS: 
    case LOGIN_DIALOG_INITIAL_PERMISSION_GRANTS: 
    case REQUEST_SPAM_RATE: 
    case STORY_COMMENTS: 
    case REQUEST_SENDS: 
    case APP_NOTIFICATION_HIDE_RATE: 
    case PERMISSION_REVOCATIONS: 
    case APP_NOTIFICATION_SPAM_RATE: 
    case REQUEST_BLOCKS: 
    case LOGIN_DIALOG_PUBLISH_PERMISSION_GRANTS: 
    case LOGIN_DIALOG_ADDITIONAL_PERMISSION_REQUESTS: 
    case TOTAL_REFERRALS: 
    case APP_NOTIFICATION_CLICKS: 
    case APP_CENTER_INITIAL_PERMISSION_GRANTS: 
    case APP_NOTIFICATION_REJECTS: 
    case LOGIN_DIALOG_INITIAL_PERMISSION_REQUESTS: 
    case STORY_SPAM_RATE: 
    case STORY_CLICKS: 
    case STORY_IMPRESSIONS: 
    case STORY_LIKES: 
    case STORY_PUBLISHES: 
    case APP_NOTIFICATION_TOTAL_ACCEPTS: 
    case APP_NOTIFICATION_SPAM_REPORTS: 
    case LOGIN_DIALOG_PUBLISH_PERMISSION_REQUESTS: 
    case APP_CENTER_INITIAL_PERMISSION_REQUESTS: 
    case APP_NOTIFICATION_HIDES: 
    case APP_NOTIFICATION_UNHIDES: 
    case APP_NOTIFICATION_IMPLICIT_ACCEPTS: 
			
		// Three options; "daily" stays the default, and "hourly" is listed only as an allowed
		// value of the Period input.
		periods = "daily,hourly,range";
		break;

		default:
		break;
    }
    
    return periods;
	   
  }
  
  // Choose the appropriate period
  public static String choosePeriod(String[] periods, String fromDate, String toDate)
  {
	  // periods must have at least one entry or this index throws; getPeriodOptions followed by a
	  // split gives at least one entry for every constant listed in its cases.
	  String period = periods[0];
	  String def = periods[0];
	  
	  // If either date is missing the first option is returned at once, e.g. "daily" for
	  // "daily,range" with only fromDate set.
	  if (PlatformUtils.isNullOrEmpty(fromDate) || PlatformUtils.isNullOrEmpty(toDate))
		 return def;
	  
	  // Matching ignores case and the first "range" entry wins; for "daily,hourly,range" with both
	  // dates the result is "range".
	  for (String rand : periods)
      { 
         if ( rand.equalsIgnoreCase("range") )
            return rand;
      }  
	  
	  // Reached only when both dates were given but no entry equals "range", e.g. "lifetime" or
	  // "daily".
	  return period;
  }
 

  // Retrieve the insight description for Facebook
  public static String getInsightDescription(InsightType aInsight)
  {
	  String description = "";

	  // Each constant maps to one fixed sentence; some constants share the same text, such as
	  // REQUEST_IMPRESSIONS and STRUCTURED_REQUEST_IMPRESSIONS.
	  switch(aInsight)
	  {
	    case API_CALLS_BY_METHOD:
	      description = "Sampled API calls from your app.";
	      
	    break;
	    case API_ERROR_RATE_BY_METHOD:
	      description = "Sampled average number of errors per API request from your app.";
	    break;
	    case API_ERRORS_BY_METHOD:
	      description = "Sampled API errors from your app.";
	    break;
	    case FACEBOOK_FEATURES_MONTHLY_ACTIVE_USERS:
	      description = "Daily counts of users who have engaged with your app or viewed your app during past 30 days.";
	    break;
	    case FACEBOOK_FEATURES_WEEKLY_ACTIVE_USERS:
	      description = "Daily counts of users who have engaged with your app or viewed your app during past 7 days.";
	    break;
	    case FACEBOOK_FEATURES_DAILY_ACTIVE_USERS:
	      description =  "Daily counts of users who have engaged with your app or viewed your app.";
	    break;
	    case FACEBOOK_LOGIN_TOTAL_USERS:
	      description =  "Total accepts of your app terms of service or connections to your Connect app.";
	    break;
	    case API_AVG_REQUEST_TIME: 
	    	description = "Average time for API requests from your app in milliseconds.";
	    	break;
	    case API_CALLS:
	    	description = "Total API calls from your app.";
	    	break;
	    case API_ERRORS:
	    	description = "Total API errors from your app.";
	    	break;
			case APP_BLOCKS:
				description = "Blocks of your app.";
				break;		
			case GAMER_GROUP_JOINS:
				description = "Group joins within gamer groups.";
				break;		
			case GAMER_GROUP_LEAVES:
				description = "Group leaves within gamer groups.";
				break;		
			case GAMER_GROUP_POST_COMMENTS:
				description = "Comments within gamer groups.";
				break;		
			case GAMER_GROUP_POST_LIKES:
				description = "Likes of posts within gamer groups.";
				break;		
			case GAMER_GROUP_POSTS:
				description = "Posts within gamer groups.";
				break;		
			case GAMER_GROUP_SESSION_START_GUESTS:
				description = "Guest session starts within gamer groups.";
				break;		
			case GAMER_GROUP_SESSION_START_MEMBERS:
				description = "Member session starts within gamer groups.";
				break;		
			case GAMER_GROUP_VISITS:
				description = "Number of visits to a gamer group.";
				break;		
	    case INITIAL_PERMISSION_GRANTS:
	      description = "Total accepts from all sources.";
	      break;		
	    case PAYMENTS_DAILY_CHARGEBACKS: 
	      description = "Chargeback amount.";
	      break;
	    case PAYMENTS_DAILY_REFUNDS:
	      description = "Refund amount.";
	      break;
	    case PAYMENTS_DAILY_SPEND:
	      description = "Spend amount.";
	      break;    
	    case REQUEST_ACCEPTS:
	      description = "Number of requests from your app accepted by your users friends.";
	      break;
	    case REQUEST_IMPRESSIONS:
	      description = "Number of times a user has seen a request from your app.";
	      break;
	    case STRUCTURED_REQUEST_ACCEPTS:
	      description = "Number of requests from your app accepted by your users' friends.";
	      break;
	    case STRUCTURED_REQUEST_IMPRESSIONS:
	      description = "Number of times a user has seen a request from your app.";
	      break;
	    case STRUCTURED_REQUEST_SENDS:
	      description = "Number of requests from your app sent by your users to their friends.";
	      break;
			case APP_CENTER_INITIAL_PERMISSION_GRANTS:
				description = "App Center Accepts.";
				break;		
			case APP_CENTER_INITIAL_PERMISSION_REQUESTS:
				description = "App Center Impressons.";
				break;		
			case APP_EVENT:
				description = "Custom Events logged for your app.";
				break;		
			case APP_NOTIFICATION_CLICKS:
				description = "Clicks on notifications sent by App to User.";
				break;		
			case APP_NOTIFICATION_HIDE_RATE:
				description = "App To User notifications hidden per 10k impressions.";
				break;		
			case APP_NOTIFICATION_HIDES:
				description = "Hides on notifications sent by App to User.";
				break;		
			case APP_NOTIFICATION_IMPLICIT_ACCEPTS:
				description = "App to User Notification Implicit Accepts.";
				break;		
			case APP_NOTIFICATION_IMPRESSIONS:
				description = "Impressions for notifications sent by App to User.";
				break;		
			case APP_NOTIFICATION_REJECTS:
				description = "App to User Notification Rejects.";
				break;		
			case APP_NOTIFICATION_SENDS:
				description = "App to User Notifications Published.";
				break;		
			case APP_NOTIFICATION_SPAM_RATE:
				description = "App To User notifications marked as spam per 10k impressions.";
				break;		
			case APP_NOTIFICATION_SPAM_REPORTS:
				description = "Spam reports on notifications sent by App to User.";
				break;		
			case APP_NOTIFICATION_TOTAL_ACCEPTS:
				description = "App to User Notification Total Accepts explicit and implicit.";
				break;		
			case LOGIN_DIALOG_ADDITIONAL_PERMISSION_GRANTS:
				description = "Login Dialog Accepts.";
				break;		
			case LOGIN_DIALOG_ADDITIONAL_PERMISSION_REQUESTS:
				description = "Login Dialog Impressions.";
				break;		
			case LOGIN_DIALOG_INITIAL_PERMISSION_GRANTS:
				description = "Login Dialog Accepts.";
				break;		
			case LOGIN_DIALOG_INITIAL_PERMISSION_REQUESTS:
				description = "Login Dialog Impressions.";
				break;		
			case LOGIN_DIALOG_PUBLISH_PERMISSION_GRANTS:
				description = "Publish Permission Request Grants.";
				break;		
			case LOGIN_DIALOG_PUBLISH_PERMISSION_REQUESTS:
				description = "Publish Permission Request Impressions.";
				break;
			case MOBILE_REFERRAL_INSTALLS:
				description = "New mobile referral installations of your app. Follows first use of your application on a mobile device.";
				break;		
			case MOBILE_REFERRALS:
				description = "App Launches from Facebook on Mobile.";
				break;		
			case PERMISSION_REVOCATIONS:
				description = "Users removed premissions for your app or connections to your Connect site.";
				break;		
			case REQUEST_BLOCKS:
				description = "Blocked Requests from App.";
				break;		
			case REQUEST_SENDS:
				description = "Number of requests from your app sent by your users to their friends.";
				break;		
			case REQUEST_SPAM_RATE:
				description = "User To User notifications marked as spam per 10k impressions.";
				break;		
			case STORY_CLICKS:
				description = "The number of clicks on an Open Graph Story from a selected Action.";
				break;		
			case STORY_COMMENTS:
				description = "The number of comments on an Open Graph Story from a selected Action.";
				break;		
			case STORY_IMPRESSIONS:
				description = "The number of impressions of an Open Graph Story from a selected Action.";
				break;		
			case STORY_LIKES:
				description = "The number of likes on an Open Graph Story from a selected Action.";
				break;		
			case STORY_PUBLISHES:
				description = "The number of Open Graph Actions created by this application.";
				break;		
			case STORY_SPAM_RATE:
				description = "Story spam reports per 10000 impressions of an Open Graph story.";
				break;		
			case TOTAL_REFERRALS:
				description = "App Launches from Facebook.";
				break;		
			case APP_NOTIFICATION_UNHIDES:
				description = "Unhides of previously hidden App To User notifications.";
				break;		

	// Leaves the description empty for any constant without its own case, so buildSchemaXml writes
	// only the appended period.
	default: 
		
		description = "";
		break;
	  }
	  
	  
	  // buildSchemaXml uses this only when the Description input is empty.
	  return description;
  }
}
