/*
 * Declares lowercase parameter-name strings as public static fields of one class with no methods,
 * so other code reads the names by field.
 */
package RenvaVio;

class AuthParams 
{
	//
	// Parameter names; all are lowercase.
	//

	public static String userParam = "user";

	public static String passwordParam = "password";

	public static String authMethodParam = "authmethod";

	public static String rolesParam = "roles";

	public static String authTokenParam = "authtoken";

	/**
	 * Three header-style token names are kept as separate fields, each spelled lowercase like the
	 * rest; none is derived from another, so another header name needs a field of its own.
	 */
	public static String primaryHeaderAuthTokenParam = "x-cdata-authtoken";

	public static String secondaryHeaderAuthTokenParam = "x-rssbus-authtoken";

	public static String tertiaryHeaderAuthTokenParam = "x-arcesb-authtoken";

	public static String scriptParam = "script";

	public static String methodParam = "method";

	public static String ipAddressParam = "ipaddress";

	public static String authTokenFromUrlParam = "authtokenfromurl";

	public static String allowedUsersParam = "allowedusers";

	public static String allowedRolesParam = "allowedroles";

	public static String allowedMethodsParam = "allowedmethods";

	public static String allowParam = "allow";

	public static String errorMessageParam = "errormessage";

	public static String errorCodeParam = "errorcode";
}
