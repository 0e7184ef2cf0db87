/*
 * Holds the connector's English error texts as constants and a table mapping most of them to a
 * second, localized string. localize consults the table only when the language code equals
 * MessageUtils.LOCALE_KEY and otherwise hands the text back as given. format and formatError pass
 * the shared instance to MessageUtils as the resolver. Because the table is keyed by the full
 * English text, each constant's value is both the message shown and its lookup key.
 */
package RenvaVio;

import java.util.Hashtable;

/**
 * The constructor is protected, so code outside the package reaches this resolver through instance
 * or a subclass.
 */
public class FacebookMessages implements MessageResolver{
	/**
	 * Not final: format and formatError read it at each call, so whatever object it holds then is
	 * the resolver they use.
	 */
	public static FacebookMessages instance = new FacebookMessages();
	/**
	 * All constants are compile-time String literals; localize matches on their exact text, so a
	 * changed constant must be matched by a changed key in the constructor or the lookup misses.
	 */
	public static final String ERR_JSON_CONVERSION = "Unable to process JSON response: conversion from byte to string failed.";
	public static final String ERR_INVALID_RESPONSE = "Invalid response.";
	public static final String ERR_PARSING_RESPONSE = "Error parsing response data.";
	public static final String ERR_DISTANCE_INT = "The distance could not be converted into an int.";
	/**
	 * The numbered braces mark argument slots; this message has two, {0} and {1}, so callers
	 * supply two arguments.
	 */
	public static final String ERR_MUST_SPECIFY_OPERATION = "The [{0}] must be specified to execute a {1} operation.";
	/**
	 * One of ten constants with no entry in translations; the others are ERR_BREAKDOWN_COLUMNS
	 * through ERR_MEDIA_UPLOAD_FAILED at the end of the list.
	 */
	public static final String ERR_COLUMN_REQUIRED = "The column {0} must be specified.";
	public static final String ERR_DELETE_ID = "Error attempting to delete Id {0}. {1}";
	public static final String ERR_UNLIKE_TARGET = "Error attempting to unlike the target {0}. {1}";
	public static final String ERR_INSIGHTS_PARAMS = "To retrieve an insights, you must specify the target, insight name, and period.";
	public static final String ERR_INVALID_INSERT = "An invalid insert was attempted. Make sure that at least one writable field is specified in the insert.";
	/**
	 * OPEN, CLOSED and SECRET are only text in the message; nothing in this class checks a
	 * privacy_type value.
	 */
	public static final String ERR_PRIVACY_TYPE = "Unable to understand privacy_type {0}. Enter OPEN, CLOSED, or SECRET.";
	public static final String ERR_LIKE_ID = "Error attempting to like the Id {0}. {1}";
	public static final String ERR_POST_LINK_OR_MESSAGE = "Either a link or a message must be specified when inserting a Post.";
	public static final String ERR_UPDATE_EVENT = "Error attempting to update the event Id {0}. {1}";
	public static final String ERR_APP_INSIGHTS_APP = "You must be using your own Facebook App to create and retrieve App Insights. Specify the OAuthClientId and OAuthClientSecret connection properties.";
	public static final String ERR_ACCESS_TOKEN_REQUIRED = "The OAuth Access Token must be specified to perform this operation.";
	public static final String ERR_LOCATION_PROPERTY = "You must specify the Location connection string property to indicate where the schema file will be saved.";
	public static final String ERR_NOT_AUTHORIZED = "Unable to authenticate as {0}. It is not authorized for use by the current account or Facebook app.";
	public static final String ERR_TARGET_REQUIRED = "A target must be specified to perform this operation.";
	/**
	 * This and the next three messages differ only in which of Id, target and access token they
	 * name; each is its own key, so choosing another constant also changes the localized text.
	 */
	public static final String ERR_ID_OR_TARGET = "Either an Id or a target must be specified to retrieve {0}.";
	public static final String ERR_TARGET_OR_TOKEN = "Either a target must be specified or an access token must be set in the connection string to retrieve {0}.";
	public static final String ERR_ID_OR_TOKEN = "Either an Id must be specified or an access token must be set in the connection string to retrieve {0}.";
	public static final String ERR_ID_TARGET_OR_TOKEN = "Either an Id, or Target must be specified or an access token must be set in the connection string to retrieve {0}.";
	public static final String ERR_INSIGHTS_ID_OR_TARGET = "Either an Id or a target must be specified to retrieve Insights.";
	/**
	 * Takes the reason in {0}; ERR_AUTH_FAILED below is the fixed form with no argument.
	 */
	public static final String ERR_AUTH_FAILED_FORMAT = "Could not authenticate to Facebook: {0}.";
	public static final String ERR_AUTH_FAILED = "Could not authenticate to Facebook. Refer to the help documentation for instructions on authenticating to Facebook.";
	/**
	 * No translation entry exists for this text, so the web address it ends with is never matched
	 * in the table.
	 */
	public static final String ERR_BREAKDOWN_COLUMNS = "Only certain breakdown columns may be selected togther. To see a list of the breakdowns that may be selected at the same time, see: https://developers.facebook.com/docs/marketing-api/insights/breakdowns/";
	public static final String ERR_ORDER_BY_COLUMN = "You may only specify at most one column to order a report by.";
	public static final String ERR_SCHEDULE_ACCOUNT = "You must specify an AdAccountId to schedule a report.";
	public static final String ERR_SCHEDULED_REPORTS_ACCOUNT = "You must specify an AdAccountId to retrieve scheduled reports.";
	public static final String ERR_SCHEDULED_REPORT_ID = "You must specify a ScheduledReportId to retrieve scheduled report runs.";
	public static final String ERR_GROUP_ID = "A GroupId must be specified to retrieve data from GroupMemberships.";
	public static final String ERR_UPLOAD_SOURCE = "Either the URL or the Filesource needs to be specified to upload {0}.";
	public static final String ERR_INVALID_MEDIA_SOURCE = "Invalid media source: {0}";
	public static final String ERR_MEDIA_UPLOAD_FAILED = "Facebook could not upload the media. Please try again later.";

	/**
	 * Hashtable throws NullPointerException on a null key or value, so every entry must be
	 * non-null; each put below uses literals on both sides.
	 */
	private Hashtable<String, String> translations = null;
	protected FacebookMessages() {
		// The table is filled before the constructor returns, so instance is complete by the time
		// the static field holds it.
		this.translations = new Hashtable<String, String>();
		// Each key repeats a constant's literal text rather than naming the constant, so the two
		// must change together; the 25 entries cover 25 of the 35 constants.
		this.translations.put("Unable to process JSON response: conversion from byte to string failed.", "JSON\u5fdc\u7b54\u3092\u51e6\u7406\u3067\u304d\u307e\u305b\u3093\u3002\u30d0\u30a4\u30c8\u304b\u3089\u6587\u5b57\u5217\u3078\u306e\u5909\u63db\u306b\u5931\u6557\u3057\u307e\u3057\u305f\u3002");
		this.translations.put("Invalid response.", "\u7121\u52b9\u306a\u5fdc\u7b54\u3067\u3059\u3002");
		this.translations.put("Error parsing response data.", "\u5fdc\u7b54\u30c7\u30fc\u30bf\u306e\u89e3\u6790\u3067\u30a8\u30e9\u30fc\u304c\u3042\u308a\u307e\u3057\u305f\u3002");
		this.translations.put("The distance could not be converted into an int.", "\u8ddd\u96e2\u3092\u6574\u6570\u306b\u5909\u63db\u3067\u304d\u307e\u305b\u3093\u3067\u3057\u305f\u3002");
		this.translations.put("The [{0}] must be specified to execute a {1} operation.", "\u3053\u306e\u64cd\u4f5c\u306b\u306f\u5165\u529b{0}\u304c\u5fc5\u8981\u3067\u3059\u3002");
		this.translations.put("Error attempting to delete Id {0}. {1}", "ID{0}\u306e\u524a\u9664\u3067\u30a8\u30e9\u30fc\u304c\u3042\u308a\u307e\u3057\u305f\u3002{1}");
		this.translations.put("Error attempting to unlike the target {0}. {1}", "\u30bf\u30fc\u30b2\u30c3\u30c8{0}\u306e\u3044\u3044\u306d\uff01\u306e\u53d6\u308a\u6d88\u3057\u3067\u30a8\u30e9\u30fc\u304c\u3042\u308a\u307e\u3057\u305f\u3002{1}");
		this.translations.put("To retrieve an insights, you must specify the target, insight name, and period.", "\u30a4\u30f3\u30b5\u30a4\u30c8\u3092\u53d6\u5f97\u3059\u308b\u306b\u306f\u3001ID\u307e\u305f\u306fURL\u304c\u5fc5\u8981\u3067\u3059\u3002\u307e\u305f\u306f\u3001URL\u306e\u751f\u6210\u304c\u53ef\u80fd\u306a\u30bf\u30fc\u30b2\u30c3\u30c8\u3001\u30a4\u30f3\u30b5\u30a4\u30c8\u540d\u3001\u307e\u305f\u306f\u671f\u9593\u3092\u6307\u5b9a\u3067\u304d\u307e\u3059\u3002");
		this.translations.put("An invalid insert was attempted. Make sure that at least one writable field is specified in the insert.", "\u7121\u52b9\u306a\u633f\u5165\u304c\u8a66\u884c\u3055\u308c\u307e\u3057\u305f\u3002\u5c11\u306a\u304f\u3068\u30821\u3064\u306e\u66f8\u304d\u8fbc\u307f\u53ef\u80fd\u306a\u30d5\u30a3\u30fc\u30eb\u30c9\u304c\u633f\u5165\u306b\u6307\u5b9a\u3055\u308c\u3066\u3044\u308b\u3053\u3068\u3092\u78ba\u8a8d\u3057\u3066\u304f\u3060\u3055\u3044\u3002");
		this.translations.put("Unable to understand privacy_type {0}. Enter OPEN, CLOSED, or SECRET.", "privacy_type{0}\u3092\u89e3\u91c8\u3067\u304d\u307e\u305b\u3093\u3002OPEN\u3001CLOSED\u3001\u307e\u305f\u306fSECRET\u3092\u5165\u529b\u3057\u3066\u304f\u3060\u3055\u3044\u3002");
		this.translations.put("Error attempting to like the Id {0}. {1}", "ID{0}\u306e\u3044\u3044\u306d\uff01\u3067\u30a8\u30e9\u30fc\u304c\u3042\u308a\u307e\u3057\u305f\u3002{1}");
		this.translations.put("Either a link or a message must be specified when inserting a Post.", "\u6295\u7a3f\u306e\u633f\u5165\u6642\u306b\u306f\u3001\u30ea\u30f3\u30af\u307e\u305f\u306f\u30e1\u30c3\u30bb\u30fc\u30b8\u306e\u3044\u305a\u308c\u304b\u3092\u6307\u5b9a\u3059\u308b\u5fc5\u8981\u304c\u3042\u308a\u307e\u3059\u3002");
		this.translations.put("Error attempting to update the event Id {0}. {1}", "\u30a4\u30d9\u30f3\u30c8ID{0}\u306e\u66f4\u65b0\u3067\u30a8\u30e9\u30fc\u304c\u3042\u308a\u307e\u3057\u305f\u3002{1}");
		this.translations.put("You must be using your own Facebook App to create and retrieve App Insights. Specify the OAuthClientId and OAuthClientSecret connection properties.", "\u30a2\u30d7\u30ea\u30a4\u30f3\u30b5\u30a4\u30c8\u3092\u4f5c\u6210\u304a\u3088\u3073\u53d6\u5f97\u3059\u308b\u306b\u306f\u3001\u72ec\u81ea\u306eFacebook\u30a2\u30d7\u30ea\u3092\u4f7f\u7528\u3059\u308b\u5fc5\u8981\u304c\u3042\u308a\u307e\u3059\u3002OAuthClientId\u304a\u3088\u3073OAuthClientSecret\u63a5\u7d9a\u30d7\u30ed\u30d1\u30c6\u30a3\u3092\u6307\u5b9a\u3057\u3066\u304f\u3060\u3055\u3044\u3002");
		this.translations.put("The OAuth Access Token must be specified to perform this operation.", "\u3053\u306e\u64cd\u4f5c\u3092\u5b9f\u884c\u3059\u308b\u306b\u306f\u3001OAuth\u30a2\u30af\u30bb\u30b9\u30c8\u30fc\u30af\u30f3\u3092\u6307\u5b9a\u3059\u308b\u5fc5\u8981\u304c\u3042\u308a\u307e\u3059\u3002");
		this.translations.put("You must specify the Location connection string property to indicate where the schema file will be saved.", "Location\u63a5\u7d9a\u6587\u5b57\u5217\u30d7\u30ed\u30d1\u30c6\u30a3\u3092\u6307\u5b9a\u3057\u3066\u3001\u30b9\u30ad\u30fc\u30de\u30d5\u30a1\u30a4\u30eb\u306e\u4fdd\u5b58\u5834\u6240\u3092\u793a\u3059\u5fc5\u8981\u304c\u3042\u308a\u307e\u3059\u3002");
		this.translations.put("Unable to authenticate as {0}. It is not authorized for use by the current account or Facebook app.", "{0}\u3068\u3057\u3066\u8a8d\u8a3c\u3067\u304d\u307e\u305b\u3093\u3002\u73fe\u5728\u306e\u30a2\u30ab\u30a6\u30f3\u30c8\u307e\u305f\u306fFacebook\u30a2\u30d7\u30ea\u3067\u306e\u4f7f\u7528\u306f\u627f\u8a8d\u3055\u308c\u3066\u3044\u307e\u305b\u3093\u3002");
		this.translations.put("A target must be specified to perform this operation.", "\u3053\u306e\u64cd\u4f5c\u3092\u5b9f\u884c\u3059\u308b\u306b\u306f\u3001\u30bf\u30fc\u30b2\u30c3\u30c8\u3092\u6307\u5b9a\u3059\u308b\u5fc5\u8981\u304c\u3042\u308a\u307e\u3059\u3002");
		this.translations.put("Either an Id or a target must be specified to retrieve {0}.", "{0}\u3092\u53d6\u5f97\u3059\u308b\u306b\u306f\u3001ID\u307e\u305f\u306f\u30bf\u30fc\u30b2\u30c3\u30c8\u306e\u3044\u305a\u308c\u304b\u3092\u6307\u5b9a\u3059\u308b\u5fc5\u8981\u304c\u3042\u308a\u307e\u3059\u3002");
		this.translations.put("Either a target must be specified or an access token must be set in the connection string to retrieve {0}.", "{0}\u3092\u53d6\u5f97\u3059\u308b\u306b\u306f\u3001\u30bf\u30fc\u30b2\u30c3\u30c8\u3092\u6307\u5b9a\u3059\u308b\u304b\u3001\u63a5\u7d9a\u6587\u5b57\u5217\u3067\u30a2\u30af\u30bb\u30b9\u30c8\u30fc\u30af\u30f3\u3092\u6307\u5b9a\u3059\u308b\u5fc5\u8981\u304c\u3042\u308a\u307e\u3059\u3002");
		this.translations.put("Either an Id must be specified or an access token must be set in the connection string to retrieve {0}.", "{0}\u3092\u53d6\u5f97\u3059\u308b\u306b\u306f\u3001ID\u307e\u305f\u306fSearchTerms\u3092\u6307\u5b9a\u3059\u308b\u304b\u3001\u63a5\u7d9a\u6587\u5b57\u5217\u3067\u30a2\u30af\u30bb\u30b9\u30c8\u30fc\u30af\u30f3\u3092\u6307\u5b9a\u3059\u308b\u5fc5\u8981\u304c\u3042\u308a\u307e\u3059\u3002");
		this.translations.put("Either an Id, or Target must be specified or an access token must be set in the connection string to retrieve {0}.", "{0}\u3092\u53d6\u5f97\u3059\u308b\u306b\u306f\u3001ID\u3001Target\u3001\u307e\u305f\u306fSearchTerms\u3092\u6307\u5b9a\u3059\u308b\u304b\u3001\u63a5\u7d9a\u6587\u5b57\u5217\u3067\u30a2\u30af\u30bb\u30b9\u30c8\u30fc\u30af\u30f3\u3092\u6307\u5b9a\u3059\u308b\u5fc5\u8981\u304c\u3042\u308a\u307e\u3059\u3002");
		this.translations.put("Either an Id or a target must be specified to retrieve Insights.", "\u30a4\u30f3\u30b5\u30a4\u30c8\u3092\u53d6\u5f97\u3059\u308b\u306b\u306f\u3001ID\u307e\u305f\u306f\u30bf\u30fc\u30b2\u30c3\u30c8\u306e\u3044\u305a\u308c\u304b\u3092\u6307\u5b9a\u3059\u308b\u5fc5\u8981\u304c\u3042\u308a\u307e\u3059\u3002");
		this.translations.put("Could not authenticate to Facebook: {0}.", "Facebook\u306b\u5bfe\u3057\u3066\u8a8d\u8a3c\u3067\u304d\u307e\u305b\u3093\u3067\u3057\u305f\uff1a{0}\u3002");
		this.translations.put("Could not authenticate to Facebook. Refer to the help documentation for instructions on authenticating to Facebook.", "Facebook\u306b\u5bfe\u3057\u3066\u8a8d\u8a3c\u3067\u304d\u307e\u305b\u3093\u3067\u3057\u305f\u3002Facebook\u306b\u5bfe\u3059\u308b\u8a8d\u8a3c\u65b9\u6cd5\u306b\u3064\u3044\u3066\u306f\u3001\u30d8\u30eb\u30d7\u30c9\u30ad\u30e5\u30e1\u30f3\u30c8\u3092\u53c2\u7167\u3057\u3066\u304f\u3060\u3055\u3044\u3002");
	}

	/**
	 * langCode must be non-null, since equals is called on it; for any code other than LOCALE_KEY
	 * the message is returned untouched without reading the table.
	 */
	@Override
	public String localize(String langCode, String s) {
		String res = s;
		if (langCode.equals(MessageUtils.LOCALE_KEY)) {
			// A null s with the matching code throws, because Hashtable.get rejects null keys; a
			// text with no entry, such as ERR_GROUP_ID, makes get return null, and the result then
			// rests on how PlatformUtils.isEmpty treats null.
			res = this.translations.get(s);
			// When the looked-up value counts as empty, the English input is returned instead.
			if (PlatformUtils.isEmpty(res)) {
				res = s;
			}
		}
		return res;
	}

	public static String format(String message, Object... args) {
		// Passes the shared instance as the MessageResolver, so any localizing MessageUtils does
		// goes through this class's localize.
		return MessageUtils.format(instance, message, args);
	}
	public static ActionException formatError(String code, String message, Object... args) {
		// Builds and returns an ActionException without throwing it; the caller has to throw the
		// result.
		return MessageUtils.createException(instance, code, message, args);
	}
}
