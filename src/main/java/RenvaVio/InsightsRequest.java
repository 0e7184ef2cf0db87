/*
 * Builds the request URL for an insights report query from an input row and hands it to the
 * inherited HTTP request code. execute checks required inputs and picks JSON paths by method. It
 * then chooses the target and either takes a given URL or calls buildInsightsUrl for the query
 * string. Finally it appends token and proof parameters before calling setRequestUrl.
 */
package RenvaVio;

	public class InsightsRequest extends HttpRequestAction implements InsightAction {

		@Override
		public void execute(ResultRow input) throws ActionException {
			this.action = input;
			// RelationType is later compared with equals directly, so it is checked here before
			// that use.
			requireInput("Target",input,"GetReport"); //$NON-NLS-2$
			requireInput("RelationType",input,"GetReport"); //$NON-NLS-2$
			
			String method = input.getValue("Method");
			// Any method other than the exact, case-sensitive string POST takes the data-path
			// branch, including an empty method and a lower-case post.
			if (PlatformUtils.isNullOrEmpty(method)||!method.equals("POST")) { //$NON-NLS-1$
				addPath("/json/data"); //$NON-NLS-1$
				if (!PlatformUtils.isNullOrEmpty(input.getValue("ExtraXPaths"))) //$NON-NLS-1$
				{
					// ExtraXPaths is a comma-separated list and each piece becomes an extra XPath;
					// for example, a,b adds a and b.
					String[] additionalXPaths = PlatformUtils.split(input.getValue("ExtraXPaths"), ",", true); //$NON-NLS-1$ //$NON-NLS-2$
					for (String path:additionalXPaths)
					{
						addXPath(path);
					}
				}
				// Repeat-path suffixes apply only when at least one SubRepeatPath value exists and
				// the relation type is not accounts.
				if (!(input.getCount("SubRepeatPath")<=0) && !input.getValue("RelationType").equals("accounts")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				{
					for (int i = 0, len = input.getCount("SubRepeatPath"); i < len; i++) //$NON-NLS-1$
					{
						addPathSuffix(input.getAt("SubRepeatPath", i)); //$NON-NLS-1$
					}
				}
			}else
				addPath("/json"); //$NON-NLS-1$
			
			// A report run id, when present, replaces Target as the URL segment, and it also makes
			// buildInsightsUrl skip every query parameter.
			String target = input.getValue("ReportRunId"); //$NON-NLS-1$
			if (PlatformUtils.isNullOrEmpty(target))
				target = input.getValue("Target"); //$NON-NLS-1$
			String uri = input.getValue("URL"); //$NON-NLS-1$
			// Without an explicit URL, the base is the graph URL from GraphURL or the default
			// host, then v, the Version value and a slash, then the target and a slash. For
			// example, Version 19.0 and Target act_1 give .../v19.0/act_1/ before insights? is
			// added.
			if (PlatformUtils.isNullOrEmpty(uri))
				uri = buildInsightsUrl(input,String.format(FacebookParams.getGraphUrl(input.getValue("GraphURL"), "https://graph.facebook.com/") + "v%1$s/", input.getValue("Version")) + target + "/"); //$NON-NLS-1$ //$NON-NLS-2$
			
			String accessToken = input.getValue("AccessToken"); //$NON-NLS-1$
			String clientSecret = input.getValue("client_secret"); //$NON-NLS-1$
			
			// The token is added only if the URL does not already carry one, so a caller-supplied
			// URL keeps its own token.
			if (uri.indexOf("access_token=") < 0) { //$NON-NLS-1$
				if (!PlatformUtils.isNullOrEmpty(accessToken))
					uri += "&access_token=" + PlatformUtils.urlEncode(accessToken); //$NON-NLS-1$
			}
			
			// The proof needs both a token and a secret, and it is on unless UseAppsecretProof is
			// false. It is the hex form of Hmac.sign over the token and secret, URL-encoded, and
			// it is appended even when the URL already carried a token.
			if (!PlatformUtils.isNullOrEmpty(accessToken) && !PlatformUtils.isNullOrEmpty(clientSecret)) {
				if (PlatformUtils.toBoolean(input.getValue("UseAppsecretProof"), true)) { //$NON-NLS-1$
					try {
						byte[] digest = Hmac.sign(PlatformUtils.toBytes(accessToken), PlatformUtils.toBytes(clientSecret));
						String digest2 = PlatformUtils.toHex(digest);
						uri += "&appsecret_proof=" + PlatformUtils.urlEncode(digest2); //$NON-NLS-1$
					} catch (Exception e) {
						throw new CsvException(e);
					}
				}
			}
			
			setRequestUrl(input,uri);

		}
		
		/**
		 * Appends insights? and, only when no ReportRunId is given, the query parameters. The
		 * first parameter starts with &, which gives insights?&limit=... With a run id, the URL
		 * ends at insights?.
		 */
		public String buildInsightsUrl(ResultRow input,String url) throws ActionException{
			url += "insights?"; //$NON-NLS-1$
			if(PlatformUtils.isNullOrEmpty(input.getValue("ReportRunId"))){ //$NON-NLS-1$
				// Limit defaults to 50, an unparsable value keeps 50, and anything 50 or above is
				// sent as 50. So 20 gives &limit=20, 200 gives &limit=50 and abc gives &limit=50.
				int limit=50;
				if (!PlatformUtils.isNullOrEmpty(input.getValue("Limit"))) //$NON-NLS-1$
					try {
						limit=Integer.parseInt(input.getValue("Limit")); //$NON-NLS-1$
					} catch (Exception e) {
					}
			
				if (limit<50)
					url += "&limit=" + limit ; //$NON-NLS-1$
				else
					url+="&limit=50"; //$NON-NLS-1$
				
				// Breakdowns, action breakdowns, level and attribution windows are appended as
				// given, without URL encoding. The date and offset values go through
				// formatParameter.
				if (!PlatformUtils.isNullOrEmpty(input.getValue("Breakdowns"))) //$NON-NLS-1$
					url += "&breakdowns=" + input.getValue("Breakdowns") ; //$NON-NLS-1$ //$NON-NLS-2$
				if (!PlatformUtils.isNullOrEmpty(input.getValue("ActionBreakdowns"))) //$NON-NLS-1$
					url += "&action_breakdowns=" + input.getValue("ActionBreakdowns") ; //$NON-NLS-1$ //$NON-NLS-2$
				if (!PlatformUtils.isNullOrEmpty(input.getValue("Level"))) //$NON-NLS-1$
					url += "&level=" + input.getValue("Level") ; //$NON-NLS-1$ //$NON-NLS-2$
				if (!PlatformUtils.isNullOrEmpty(input.getValue("ActionAttributionWindows"))) //$NON-NLS-1$
					url += "&action_attribution_windows=" + input.getValue("ActionAttributionWindows") ; //$NON-NLS-1$ //$NON-NLS-2$
				if (!PlatformUtils.isNullOrEmpty(input.getValue("Fromdatetime"))) //$NON-NLS-1$
					url += "&since=" + formatParameter(input.getValue("Fromdatetime")) ; //$NON-NLS-1$ //$NON-NLS-2$
				if (!PlatformUtils.isNullOrEmpty(input.getValue("ToDateTime"))) //$NON-NLS-1$
					url += "&until=" + formatParameter(input.getValue("ToDateTime")) ; //$NON-NLS-1$ //$NON-NLS-2$
				if (!PlatformUtils.isNullOrEmpty(input.getValue("Offset"))) //$NON-NLS-1$
					url += "&offset=" + formatParameter(input.getValue("Offset")) ; //$NON-NLS-1$ //$NON-NLS-2$
				
				// These five values are URL-encoded before being appended.
				if (!PlatformUtils.isNullOrEmpty(input.getValue("Fields"))) //$NON-NLS-1$
					url += "&fields=" + PlatformUtils.urlEncode(input.getValue("Fields")) ; //$NON-NLS-1$ //$NON-NLS-2$
				if (!PlatformUtils.isNullOrEmpty(input.getValue("Filter"))) //$NON-NLS-1$
					url += "&filtering=" + PlatformUtils.urlEncode(input.getValue("Filter")) ; //$NON-NLS-1$ //$NON-NLS-2$
				if (!PlatformUtils.isNullOrEmpty(input.getValue("TimeInterval"))) //$NON-NLS-1$
					url += "&time_range=" + PlatformUtils.urlEncode(input.getValue("TimeInterval")) ;//$NON-NLS-1$ //$NON-NLS-2$
				if (!PlatformUtils.isNullOrEmpty(input.getValue("TimeIncrement"))) //$NON-NLS-1$
					url += "&time_increment=" + PlatformUtils.urlEncode(input.getValue("TimeIncrement")) ;//$NON-NLS-1$ //$NON-NLS-2$
				if (!PlatformUtils.isNullOrEmpty(input.getValue("DatePreset"))) //$NON-NLS-1$
					url += "&date_preset=" + PlatformUtils.urlEncode(input.getValue("DatePreset")) ;//$NON-NLS-1$ //$NON-NLS-2$
				// Extra parameters are appended last and verbatim, and a leading & is added only
				// if missing, so a=1 and &a=1 both end as &a=1.
				if (!PlatformUtils.isNullOrEmpty(input.getValue("ExtraUrlParameters"))) //$NON-NLS-1$
				{
					if(!input.getValue("ExtraUrlParameters").startsWith("&")) //$NON-NLS-1$ //$NON-NLS-2$
						url+="&"; //$NON-NLS-1$
					url+=input.getValue("ExtraUrlParameters"); //$NON-NLS-1$
				}
			}
			
			return url;
		}

		@Override
		public String getSpec() {
			return "";
		}

	}
