/*
 * Fills in an HTTP request for a versioned graph API call from the values of one input row. It
 * chooses response paths by relation type and registers static and repeated paths. It then builds
 * the URL with buildUrl unless URL is given, appends an access token and an HMAC proof, and hands
 * the result to setRequestUrl. The row is stored in the inherited action field first, and every
 * later step reads from that field.
 */
package RenvaVio;

public class GraphUrlBuilder extends HttpRequestAction implements InsightAction
{           
    @Override
    public void execute(ResultRow params) throws ActionException
    {
        action = params;
              
        // nullToEmpty lets the equals calls below run when RelationType is absent.
        String relationType =  PlatformUtils.nullToEmpty(action.getValue("RelationType"));
        
        // Known relation types pick fixed paths; any other type uses ItemXPath when set, else
        // /json/data.
        if (relationType.equals("stats"))
        {
            addPath("/json");            
        }
        else if (relationType.equals("conversions"))
        {
            addPath("/json/values");
            addPathSuffix("/conversions");
            
            // For conversions, start_time and end_time under the values node are also exposed as
            // static values.
            addStaticParam("/json/values/start_time", "start_time");
            addStaticParam("/json/values/end_time", "end_time");
            
        }
        else if (relationType.equals("leads"))
        {
            addPath("/json/data");
            addPathSuffix("/field_data");            
        }        
        
        else if (!PlatformUtils.isEmpty(action.getValue("ItemXPath")))
        {
            addPath(action.getValue("ItemXPath"));
        }
        else
        {
            addPath("/json/data");
        }
        
        // StaticXPath and StaticName are read as parallel lists by the same index, so StaticName
        // needs at least as many entries.
        if (action.getCount("StaticXPath") > 0)
        {            
            for (int index = 0; index < action.getCount("StaticXPath"); index++)
            {
                addStaticParam(action.getAt("StaticXPath", index), action.getAt("StaticName", index));
            }
        }
             
        // Sub-repeat paths are skipped for the accounts relation type.
        if (action.getCount("SubRepeatPath") > 0 && !relationType.equals("accounts"))
        {
            int count = action.getCount("SubRepeatPath");
            
            for (int index = 0; index < count; index++)
            {
                addPathSuffix(action.getAt("SubRepeatPath", index));
            }
        }
        
        // get the target primary call
        String url = action.getValue("URL");

        // A given URL bypasses buildUrl, so Limit, Fields and the other query options apply only
        // when URL is empty.
        if (PlatformUtils.isEmpty(url))
        {
        	String path;
        		
	        if (!PlatformUtils.isEmpty(action.getValue("Target")))
	        {
	        	// The base comes from GraphURL with a built-in fallback, and Version fills %1$s,
	        	// giving base + "v" + Version + "/" + Target + "/"; without Target the node is
	        	// "me".
	        	path = String.format(FacebookParams.getGraphUrl(action.getValue("GraphURL"), "https://graph.facebook.com/") + "v%1$s/", action.getValue("Version")) + action.getValue("Target") + "/";
	        }
	        else
	        {
	            path = String.format(FacebookParams.getGraphUrl(action.getValue("GraphURL"), "https://graph.facebook.com/") + "v%1$s/me/", action.getValue("Version"));
	        }
	        
	        url = buildUrl(action, path);
        }
        
        // tag on additional optional parameters

        String accessToken = action.getValue("AccessToken");
        String clientSecret = action.getValue("client_secret");
        
        // If we have additional parameters we need to tag them to the
        // end of the parameter list.

        if (url.indexOf("access_token=") < 0)
		{
	        // Added only when the URL lacks access_token=, so a token already inside a given URL
	        // is not repeated.
	        if (!PlatformUtils.isEmpty(accessToken))
	        {
	            url += "&access_token=" + PlatformUtils.urlEncode(accessToken);
	        }
		}
        
        // UseAppsecretProof is passed to toBoolean with true as its default, and both a token and
        // client_secret must be present.
        if (!PlatformUtils.isEmpty(accessToken) && !PlatformUtils.isEmpty(clientSecret) && PlatformUtils.toBoolean(action.getValue("UseAppsecretProof"), true))
        {
            // add app secret proof derived from the access token and client secret
            
    		try 
            {
    			// The proof is an HMAC over the token and client secret bytes, hex-encoded and
    			// then URL-encoded.
    			byte[] proofBytes = Hmac.sign(PlatformUtils.toBytes(accessToken), PlatformUtils.toBytes(clientSecret));

        
                String proofText = PlatformUtils.toHex(proofBytes);
                
                url += "&appsecret_proof=" + PlatformUtils.urlEncode(proofText);
    		}
    		catch (Exception e) 
    		{
    			// Any failure while signing is rethrown wrapped in CsvException.
    			throw new CsvException(e);
    		}
        }
        
        setRequestUrl(action, url);
    }    
    
    /**
     * Builds path + relation type + "?" followed by &name=value options; limit is always written,
     * so the query part starts with "&". Example: path ".../v2/me/", RelationType
     * "videosuploaded", no Limit gives ".../v2/me/videos/uploaded?&limit=50".
     */
    public String buildUrl(ResultRow action, String path) throws ActionException
    {
    	String relationType = PlatformUtils.nullToEmpty(action.getValue("RelationType"));
    	
    	if (relationType.equals("videosuploaded"))
    	{
    		relationType = "videos/uploaded";
    	}
    	
        String result = path + relationType + "?";

        int limit = 50;
        
        // A Limit that does not parse as an int is ignored and 50 stays.
        if (!PlatformUtils.isEmpty(action.getValue("Limit")))
        {
        	try
        	{
        		limit = Integer.parseInt(action.getValue("Limit"));
        	}
        	catch (Exception ex)
        	{        		
        		// ignore bad data 
        	}
        }
        
        // Negative limits become 50; zero is kept.
        if (limit >= 0)
        {
            result +=  "&limit=" + limit;
        }
        else
        {
            result += "&limit=50";
        }
        
        if (!PlatformUtils.isEmpty(action.getValue("Fromdatetime")))
        {
            result += "&since=" + formatParameter(action.getValue("Fromdatetime"));
        }
        
        
        if (!PlatformUtils.isEmpty(action.getValue("ToDateTime")))
        {
        	// Searches the whole URL built so far, path included, for video_insights to pick the
        	// parameter name.
        	if (result.indexOf("video_insights") == -1)
        		
        	{
        		result += "&until=" + formatParameter(action.getValue("ToDateTime"));
        	}
        	else
        	{
        		// videos use a different param
        		
        		result += "&from=" + formatParameter(action.getValue("ToDateTime"));
        	}        	
        }
        
        if (!PlatformUtils.isEmpty(action.getValue("UpdatedSince")))
        {
            result += "&updated_since=" + formatParameter(action.getValue("UpdatedSince"));
        }
        
        if (!PlatformUtils.isEmpty(action.getValue("Offset")))
        {
            result += "&offset=" + formatParameter(action.getValue("Offset"));
        }
        
        if (!PlatformUtils.isEmpty(action.getValue("Fields")))
        {      	
            // Fields and Summary are URL-encoded; ExtraUrlParameters is appended unencoded, with
            // "&" prepended when it does not start with one.
            result += "&fields=" + PlatformUtils.urlEncode(action.getValue("Fields"));
        }
        
        if (!PlatformUtils.isEmpty(action.getValue("Summary")))
        {
            result += "&summary=" + PlatformUtils.urlEncode(action.getValue("Summary"));
        }
        
        if (!PlatformUtils.isEmpty(action.getValue("ExtraUrlParameters")))
        {
            if (!action.getValue("ExtraUrlParameters").startsWith("&"))
            {
                result += "&";
            }
            
            result += action.getValue("ExtraUrlParameters");
        }

        return result;
    }

    @Override
    public String getSpec()
    {        
        // This action has no rsb:info, so no input takes a default.
        return "";
    }    
}
