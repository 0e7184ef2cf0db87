package RenvaVio;

	/**
	 * Target and RelationType are required for every call.
	 */
	public class InsightsRequest extends JsonRequestAction implements InsightAction {

		@Override
		public void execute(ActionItem input) throws ActionException {
			this.input = input;
			requireInput("Target",input,"GetReport"); //$NON-NLS-2$
			requireInput("RelationType",input,"GetReport"); //$NON-NLS-2$
			
			String method = input.get("Method");
			// Any Method other than exactly "POST" reads rows under /json/data with optional extra
			// paths. POST uses /json.
			if (PlatformUtils.isNullOrEmpty(method)||!method.equals("POST")) { //$NON-NLS-1$
				setRepeatPath("/json/data"); //$NON-NLS-1$
				if (!PlatformUtils.isNullOrEmpty(input.get("ExtraXPaths"))) //$NON-NLS-1$
				{
					String[] additionalXPaths = PlatformUtils.split(input.get("ExtraXPaths"),true, ","); //$NON-NLS-1$ //$NON-NLS-2$
					for (String path:additionalXPaths)
					{
						addXPath(path);
					}
				}
				// Sub repeat paths are skipped for the "accounts" relation.
				if (!(input.count("SubRepeatPath")<=0) && !input.get("RelationType").equals("accounts")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				{
					for (int i = 0, len = input.count("SubRepeatPath"); i < len; i++) //$NON-NLS-1$
					{
						addSubRepeatPath(input.getAt("SubRepeatPath", i)); //$NON-NLS-1$
					}
				}
			}else
				setRepeatPath("/json"); //$NON-NLS-1$
			
			// ReportRunId, when set, replaces Target as the id in the URL path.
			String target = input.get("ReportRunId"); //$NON-NLS-1$
			if (PlatformUtils.isNullOrEmpty(target))
				target = input.get("Target"); //$NON-NLS-1$
			String uri = input.get("URL"); //$NON-NLS-1$
			if (PlatformUtils.isNullOrEmpty(uri))
				uri = buildInsightsUrl(input,String.format("https://graph.facebook.com/v%1$s/", input.get("Version")) + target + "/"); //$NON-NLS-1$ //$NON-NLS-2$
			
			String accessToken = input.get("AccessToken"); //$NON-NLS-1$
			String clientSecret = input.get("client_secret"); //$NON-NLS-1$
			
			// A token already present in the URL is not added twice.
			if (uri.indexOf("access_token=") < 0) { //$NON-NLS-1$
				if (!PlatformUtils.isNullOrEmpty(accessToken))
					uri += "&access_token=" + PlatformUtils.urlEncode(accessToken); //$NON-NLS-1$
			}
			
			// appsecret_proof is sent only when both token and secret are set and
			// UseAppsecretProof is not false (the default is true). Digest errors become
			// CsvException.
			if (!PlatformUtils.isNullOrEmpty(accessToken) && !PlatformUtils.isNullOrEmpty(clientSecret)) {
				if (PlatformUtils.toBoolean(input.get("UseAppsecretProof"), true)) { //$NON-NLS-1$
					try {
						byte[] digest = HmacDigest.compute(PlatformUtils.toBytes(accessToken), PlatformUtils.toBytes(clientSecret));
						String digest2 = PlatformUtils.bytesToString(ByteEncoder.encode(digest, 8));
						uri += "&appsecret_proof=" + PlatformUtils.urlEncode(digest2); //$NON-NLS-1$
					} catch (Exception e) {
						throw new CsvException(e);
					}
				}
			}
			
			sendRequest(input,uri);

		}
		
		/**
		 * With a ReportRunId only "insights?" is appended, and all query options are skipped.
		 */
		public String buildInsightsUrl(ActionItem input,String url) throws ActionException{
			url += "insights?"; //$NON-NLS-1$
			if(PlatformUtils.isNullOrEmpty(input.get("ReportRunId"))){ //$NON-NLS-1$
				int limit=50;
				if (!PlatformUtils.isNullOrEmpty(input.get("Limit"))) //$NON-NLS-1$
					try {
						limit=Integer.parseInt(input.get("Limit")); //$NON-NLS-1$
					} catch (Exception e) {
					}
			
				// Limit defaults to 50 and is capped at 50, and an unparsable value keeps 50. For
				// example, 200 sends limit=50 and 20 sends limit=20.
				if (limit<50)
					url += "&limit=" + limit ; //$NON-NLS-1$
				else
					url+="&limit=50"; //$NON-NLS-1$
				
				// These four values are appended without URL encoding, unlike Fields and the
				// options below.
				if (!PlatformUtils.isNullOrEmpty(input.get("Breakdowns"))) //$NON-NLS-1$
					url += "&breakdowns=" + input.get("Breakdowns") ; //$NON-NLS-1$ //$NON-NLS-2$
				if (!PlatformUtils.isNullOrEmpty(input.get("ActionBreakdowns"))) //$NON-NLS-1$
					url += "&action_breakdowns=" + input.get("ActionBreakdowns") ; //$NON-NLS-1$ //$NON-NLS-2$
				if (!PlatformUtils.isNullOrEmpty(input.get("Level"))) //$NON-NLS-1$
					url += "&level=" + input.get("Level") ; //$NON-NLS-1$ //$NON-NLS-2$
				if (!PlatformUtils.isNullOrEmpty(input.get("ActionAttributionWindows"))) //$NON-NLS-1$
					url += "&action_attribution_windows=" + input.get("ActionAttributionWindows") ; //$NON-NLS-1$ //$NON-NLS-2$
				if (!PlatformUtils.isNullOrEmpty(input.get("Fromdatetime"))) //$NON-NLS-1$
					url += "&since=" + formatParameter(input.get("Fromdatetime")) ; //$NON-NLS-1$ //$NON-NLS-2$
				if (!PlatformUtils.isNullOrEmpty(input.get("ToDateTime"))) //$NON-NLS-1$
					url += "&until=" + formatParameter(input.get("ToDateTime")) ; //$NON-NLS-1$ //$NON-NLS-2$
				if (!PlatformUtils.isNullOrEmpty(input.get("Offset"))) //$NON-NLS-1$
					url += "&offset=" + formatParameter(input.get("Offset")) ; //$NON-NLS-1$ //$NON-NLS-2$
				
				if (!PlatformUtils.isNullOrEmpty(input.get("Fields"))) //$NON-NLS-1$
					url += "&fields=" + PlatformUtils.urlEncode(input.get("Fields")) ; //$NON-NLS-1$ //$NON-NLS-2$
				if (!PlatformUtils.isNullOrEmpty(input.get("Filter"))) //$NON-NLS-1$
					url += "&filtering=" + PlatformUtils.urlEncode(input.get("Filter")) ; //$NON-NLS-1$ //$NON-NLS-2$
				if (!PlatformUtils.isNullOrEmpty(input.get("TimeInterval"))) //$NON-NLS-1$
					url += "&time_range=" + PlatformUtils.urlEncode(input.get("TimeInterval")) ;//$NON-NLS-1$ //$NON-NLS-2$
				if (!PlatformUtils.isNullOrEmpty(input.get("TimeIncrement"))) //$NON-NLS-1$
					url += "&time_increment=" + PlatformUtils.urlEncode(input.get("TimeIncrement")) ;//$NON-NLS-1$ //$NON-NLS-2$
				if (!PlatformUtils.isNullOrEmpty(input.get("DatePreset"))) //$NON-NLS-1$
					url += "&date_preset=" + PlatformUtils.urlEncode(input.get("DatePreset")) ;//$NON-NLS-1$ //$NON-NLS-2$
				if (!PlatformUtils.isNullOrEmpty(input.get("ExtraUrlParameters"))) //$NON-NLS-1$
				{
					// Extra parameters are appended raw, with "&" added when missing.
					if(!input.get("ExtraUrlParameters").startsWith("&")) //$NON-NLS-1$ //$NON-NLS-2$
						url+="&"; //$NON-NLS-1$
					url+=input.get("ExtraUrlParameters"); //$NON-NLS-1$
				}
			}
			
			return url;
		}

		@Override
		public String getDescription() {
			return "";
		}

	}
