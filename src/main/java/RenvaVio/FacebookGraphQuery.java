/*
 * Turns a SQL-style query against Graph API tables into request parameters, picks a request
 * builder, then hands execution to executeWithAsync or executeByType and processes the results.
 * execute works in a fixed order: it folds OAuth settings, paging, selected columns and WHERE
 * criteria into requestParams, checks the token and target, and applies row limits. It then lets
 * routeRelation choose activeRequest and adjust parameters for the RelationType input. The helpers
 * share the inherited requestParams, targetId, activeRequest and extraParams, each reading what
 * earlier steps wrote. Criteria travel as a Hashtable keyed column[operator], such as id[=] or
 * datestart[>=].
 */
package RenvaVio;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * requestParams, connection, context, query, columnMap, aliasMap, targetId, activeRequest,
 * extraParams and results are not declared here, so they come from AbstractGraphConnector; the
 * route methods below overwrite several of them during one execute call.
 */
public class FacebookGraphQuery
    extends AbstractGraphConnector
    implements InsightAction, ResourceHandle
{

    @Override
    public String getSpec()
    {
        return "";
    }

    /**
     * Runs one query end to end. The order matters because each step writes requestParams or
     * targetId values that later steps read or overwrite.
     */
    @Override
    public void execute(ActionContext inCommand)
        throws ServiceException
    {
        // Runs before every other step here, and those steps all read connection, context, query
        // and requestParams.
        initialize(inCommand);
        if(OAuthHelper.isOAuthEnabled(connection))
            OAuthHelper.applyOAuthSettings(context, connection, requestParams);
        // Continues paging when the caller passes a rows@next input.
        addNextPageUrl(requestParams);
        // Read once here and passed to routeRelation, where a non-empty value turns newsfeed into
        // feed; routePosts reads the same connection property directly.
        String authenticateAsPage = connection.getString("AuthenticateAsPage");
        buildColumnMap();
        RequestNode table = query.getResource();
        // Registers each column of the column map built on the previous line as a request
        // parameter.
        for(int i = 0; i < columnMap.getColumnCount(); i++)
            requestParams.addParameter(columnMap.getColumn(i));

        // An explicit defaultid input sets ID first; an id = criterion in buildFilterParams, or
        // routePages, routePlaces and routeUsers later, can overwrite it.
        if(!PlatformUtils.isNullOrEmpty(inCommand.getInput("defaultid")))
            requestParams.setValue("ID", inCommand.getInput("defaultid"));
        // The field filterParams is a separate item from the criteria Hashtable that the route
        // methods receive under the same parameter name. Request parameters are copied into it
        // only when PseudoColumns is exactly *=*.
        filterParams = context.newItem();
        if(!PlatformUtils.isNullOrEmpty(connection.getString("PseudoColumns")) && connection.getString("PseudoColumns").equals("*=*"))
            copyRequestParams(filterParams, context, requestParams);
        // By the time this returns, id, target and date-range criteria have already been copied
        // into requestParams and targetId.
        Hashtable hash = buildFilterParams();
        if(hash.containsKey("target[=]"))
            targetId = (String)hash.get("target[=]");
        // Throws before any routing when there is no access token or a required target is missing.
        validateTarget();
        addTargetAndFormat();
        // An offset criterion in the WHERE clause is passed through unchanged as Offset.
        String offset = ColumnTypes.getCriteriaValue(query.getResource().getWhere(), "offset");
        if(!PlatformUtils.isNullOrEmpty(offset))
            requestParams.setValue("Offset", offset);
        // Query row limits apply only when there is no WHERE clause or the connection sets
        // supportenhancedsql to false, since it defaults to true; otherwise applyRowLimit is
        // skipped.
        if(table.getWhere() == null || !connection.getBoolean("supportenhancedsql", true))
        {
            applyRowLimit();
            // A maxRows of 0 or less leaves Limit unset.
            if(maxRows > 0)
                setLimit(context.getInput("RelationType"), maxRows);
        }
        // Pagesize also goes through setLimit, so it is ignored when a limit value is already
        // present or when it exceeds the cap for the relation; for example Pagesize 500 on posts
        // sets nothing.
        if(!PlatformUtils.isNullOrEmpty(connection.getString("Pagesize")))
            setLimit(context.getInput("RelationType"), connection.getInt("Pagesize", 0));
        // Picks activeRequest and may rewrite Target, RelationType, ID and Limit. Anything that
        // reads those parameters must run after this call.
        routeRelation(authenticateAsPage, hash);
        // Substitutes the col.<name> placeholder in SubRepeatPath using the criteria hash and the
        // alias map values.
        expandSubRepeatPath(inCommand, hash, requestParams, aliasMap);
        addAggregateXPaths();
        try
        {
            // Statement tables whose name starts with adinsights, ignoring case, take the async
            // path; all others go through executeByType. Both receive this object, whose
            // collectResult appends each row's properties to results.
            if(query.getStatement().getTable().toLowerCase().startsWith("adinsights"))
                executeWithAsync(hash, this);
            else
                executeByType(this);
            processResults(hash, aliasMap, false);
        }
        catch(CsvException cx)
        {
            // A CsvException from either execution path or from processResults is rethrown as a
            // new CsvException built around the original; other exceptions are not caught here.
            throw new CsvException(cx);
        }
    }

    /**
     * Only the text before the first | of rows@next is used as URL; for example "u|x" sets URL to
     * "u". Nothing is set when the input is null or empty.
     */
    protected void addNextPageUrl(ResultRow inSeriveParams)
        throws ServiceException
    {
        if(!PlatformUtils.isNullOrEmpty(context.getInput("rows@next")))
        {
            String strings[] = PlatformUtils.split(context.getInput("rows@next"), "|");
            inSeriveParams.setValue("URL", strings[0]);
        }
    }

    /**
     * Replaces the col.<name> token in the SubRepeatPath input with values of that column. When
     * the alias map holds values for it, one indexed SubRepeatPath is written per value; otherwise
     * one value is resolved from the criteria hash and the command inputs. An input without col.
     * is ignored.
     */
    private static void expandSubRepeatPath(ActionContext inCommand, Hashtable<String, String> inColumnAliasMap, ResultRow inRequestParams, ColumnFilter inAliasMap)
        throws ServiceException
    {
        String subRepeatPath = inCommand.getInput("SubRepeatPath");
        if(!PlatformUtils.isNullOrEmpty(subRepeatPath) && subRepeatPath.indexOf("col.") > -1)
        {
            // Takes everything after col. and cuts it at the first /; for example
            // items/col.adid/data gives adid. A / right at the start of the remainder is not used
            // as a cut point.
            String srpColName = subRepeatPath.substring(subRepeatPath.indexOf("col.") + 4);
            if(srpColName.indexOf('/') > 0)
                srpColName = srpColName.substring(0, srpColName.indexOf('/'));
            List valueList = inAliasMap.getValues(srpColName);
            if(valueList.size() > 0)
            {
                // With values A and B, SubRepeatPath is written at indexes 0 and 1, each with
                // col.adid replaced by the toSnakeCase result of that value.
                for(int i = 0; i < valueList.size(); i++)
                {
                    String value = (String)valueList.get(i);
                    value = toSnakeCase(value);
                    inRequestParams.setIndexedValue("SubRepeatPath", subRepeatPath.replace("col." + srpColName, value), i);
                }

            } else
            {
                // This branch writes a single, non-indexed SubRepeatPath.
                String value = resolveParam(srpColName, inColumnAliasMap, inCommand.getInputs());
                value = toSnakeCase(value);
                inRequestParams.setValue("SubRepeatPath", subRepeatPath.replace("col." + srpColName, value));
            }
        }
    }

    /**
     * targetrequired is compared case-sensitively with "true"; any other value, or none, skips the
     * target check. The access token check runs first, whatever that flag says.
     */
    private void validateTarget()
        throws ServiceException
    {
        String targetRequired = "";
        if(!PlatformUtils.isNullOrEmpty(context.getInput("targetrequired")))
            targetRequired = context.getInput("targetrequired");
        if(PlatformUtils.isNullOrEmpty(OAuthHelper.getAccessToken(connection)))
            throw FacebookMessages.formatError("OperationException", "The OAuth Access Token must be specified to perform this operation.", new Object[0]);
        if(targetRequired.equals("true") && PlatformUtils.isNullOrEmpty(targetId))
            throw FacebookMessages.formatError("OperationException", "A target must be specified to perform this operation.", new Object[0]);
        else
            return;
    }

    /**
     * Builds the column[operator] criteria Hashtable from the query's WHERE clause and copies some
     * entries straight into request parameters. It then sets Fields from the alias map's field
     * list.
     */
    private Hashtable<String, String> buildFilterParams()
        throws ServiceException
    {
        Hashtable hash = aliasMap.buildCriteria(query.getResource(), parameters, columnMap, false);
        for(Enumeration e = hash.keys(); e.hasMoreElements();)
        {
            // Keys have the form column[operator]
            String key = (String)e.nextElement();
            String value = (String)hash.get(key);
            // Every key must contain [ and ]: for updatedtime[>=] the column is updatedtime and
            // the operator is >=.
            String columnName = key.substring(0, key.indexOf('['));
            String operator = key.substring(key.indexOf('[') + 1, key.indexOf(']'));
            // The four time columns map lower bounds (> or >=) to Fromdatetime and upper bounds (<
            // or <=) to ToDateTime; for example createdtime[<] sets ToDateTime. Strict and
            // inclusive bounds are treated alike.
            if(columnName.equals("updatedtime") || columnName.equals("createdtime") || columnName.equals("starttime") || columnName.equals("endtime"))
            {
                String paramName = "";
                if(operator.equals(">") || operator.equals(">="))
                    paramName = "Fromdatetime";
                else
                if(operator.equals("<") || operator.equals("<="))
                    paramName = "ToDateTime";
                requestParams.setValue(paramName, value);
            } else
            if(columnName.equals("id") && operator.equals("="))
                requestParams.setValue("ID", value);
            else
            if(columnName.equals("target") && operator.equals("="))
                targetId = value;
        }

        // Fields is computed from the complete criteria hash together with the request metadata,
        // so every criterion is visible to it.
        requestParams.setValue("Fields", aliasMap.buildFieldList(query.getResource(), columnMap, hash, context.getMetadata()));
        return hash;
    }

    /**
     * Copies each column's other:aggregatexpath and other:internalcolumnname attributes into the
     * repeating RelativeAggregateXPaths# and RelativeAggregateXPathName# parameters. Both are
     * added in the same iteration, so the nth path lines up with the nth name.
     */
    private void addAggregateXPaths()
        throws ServiceException
    {
        ResultRow params = context.newItem();
        params.setValue("query:table", query.getResource().getTableName());
        params.setValue("connectionobject", connection.getString("connectionobject"));
        for(int i = 0; i < columnMap.getColumnCount(); i++)
            if(!PlatformUtils.isNullOrEmpty(columnMap.getAttribute(i, "other:aggregatexpath")))
            {
                requestParams.addValue("RelativeAggregateXPaths#", columnMap.getAttribute(i, "other:aggregatexpath"));
                requestParams.addValue("RelativeAggregateXPathName#", columnMap.getAttribute(i, "other:internalcolumnname"));
            }

    }

    /**
     * Target is set only when a target was found. AggregateFormat falls back to xml, and a
     * connection value is lowercased, so JSON becomes json.
     */
    private void addTargetAndFormat()
        throws ServiceException
    {
        if(!PlatformUtils.isNullOrEmpty(targetId))
            requestParams.setValue("Target", targetId);
        String format = "xml";
        if(!PlatformUtils.isNullOrEmpty(connection.getString("AggregateFormat")))
            format = connection.getString("AggregateFormat").toLowerCase();
        requestParams.setValue("AggregateFormat", format);
    }

    /**
     * Chooses the request builder and adjusts parameters for the RelationType input, matched
     * exactly and case-sensitively. facebookSearch operations start with GraphObjectRequest and
     * all others with GraphUrlBuilder, and the per-relation method may replace it. For an
     * unrecognised or empty relation, the builder switches to GraphObjectRequest only when it is
     * GraphUrlBuilder, an id = criterion exists and no target = criterion does.
     */
    private void routeRelation(String asPage, Hashtable<String, String> filterParams)
        throws ServiceException
    {
        String relationType = "";
        if(!PlatformUtils.isNullOrEmpty(context.getInput("RelationType")))
            relationType = context.getInput("RelationType");
        if(!PlatformUtils.isNullOrEmpty(context.getInput("operationname")) && context.getInput("operationname").equals("facebookSearch"))
            activeRequest = new GraphObjectRequest();
        else
            activeRequest = new GraphUrlBuilder();
        if(relationType.equals("adaccounts"))
            routeAdAccounts(filterParams);
        else
        if(relationType.equals("authorized_adaccounts"))
            routeAuthorizedAdAccounts(filterParams);
        else
        if(relationType.equals("adcreatives"))
            routeAdCreatives(filterParams);
        else
        if(relationType.equals("adreportruns"))
            routeAdReportRuns(filterParams);
        else
        if(relationType.equals("adreportschedules"))
            routeAdReportSchedules(filterParams);
        else
        if(relationType.equals("ads"))
            routeAds(filterParams);
        else
        if(relationType.equals("adsets"))
            routeAdSets(filterParams);
        else
        if(relationType.equals("adlabels"))
            routeAdLabels(filterParams);
        else
        if(relationType.equals("campaigns"))
            routeCampaigns(filterParams);
        else
        if(relationType.equals("comments"))
            routeComments(filterParams);
        else
        if(relationType.equals("events"))
            routeEvents(filterParams);
        else
        if(relationType.equals("groups"))
            routeGroups(filterParams);
        else
        if(relationType.equals("feed"))
            routeFeed(filterParams);
        else
        if(relationType.equals("inbox"))
            routeInbox(filterParams);
        else
        if(relationType.equals("insights"))
        {
            // insights is split by the resource's table name: names starting with adinsights take
            // the ads insights route, all others the object insights route.
            if(query.getResource().getTableName().toLowerCase().startsWith("adinsights"))
                routeAdInsights(filterParams);
            else
                routeInsights(filterParams);
        } else
        if(relationType.equals("leads"))
            routeLeads(filterParams);
        else
        if(relationType.equals("likes"))
            routeLikes(filterParams);
        else
        if(relationType.equals("messages"))
            routeMessages(filterParams);
        else
        if(relationType.equals("newsfeed"))
            routeNewsfeed(asPage, filterParams);
        else
        if(relationType.equals("outbox"))
            routeOutbox(filterParams);
        else
        if(relationType.equals("pages"))
            routePages(filterParams);
        else
        if(relationType.equals("photos"))
            routePhotos(filterParams);
        else
        if(relationType.equals("places"))
            routePlaces(filterParams);
        else
        if(relationType.equals("posts"))
            routePosts(filterParams);
        else
        if(relationType.equals("stats"))
            routeStats(filterParams);
        else
        if(relationType.equals("ratings"))
            routeRatings(filterParams);
        else
        if(relationType.equals("users"))
            routeUsers(filterParams);
        else
        if(activeRequest instanceof GraphUrlBuilder)
            if(filterParams.containsKey("id[=]") && !filterParams.containsKey("target[=]"))
                activeRequest = new GraphObjectRequest();
    }

    /**
     * Sets Limit only when requestParams has no non-empty limit value and maxRows is within the
     * cap for the relation: 1000 for comments, 500 for adcreatives, 100 for posts and 50 for any
     * other relation. A value above the cap is not clamped, so comments with 1500 leaves Limit
     * unset.
     */
    private void setLimit(String relationType, int maxRows)
        throws ServiceException
    {
        if(PlatformUtils.isNullOrEmpty(requestParams.getValue("limit")))
            if("comments".equals(relationType) && maxRows <= 1000)
                requestParams.setValue("Limit", "" + maxRows);
            else
            if("adcreatives".equals(relationType) && maxRows <= 500)
                requestParams.setValue("Limit", "" + maxRows);
            else
            if("posts".equals(relationType) && maxRows <= 100)
            {
                requestParams.setValue("Limit", "" + maxRows);
            } else
            {
                // A relation that exceeded its own cap also exceeds 50, so this fallback only ever
                // sets values for other relations.
                if(maxRows <= 50)
                    requestParams.setValue("Limit", "" + maxRows);
            }
    }

    /**
     * An id = criterion switches to a single-object request. A target parameter other than me
     * changes the relation to owned_ad_accounts.
     */
    private void routeAdAccounts(Hashtable<String, String> filterParams)
        throws ServiceException
    {
        if(filterParams.containsKey("id[=]"))
            activeRequest = new GraphObjectRequest();
        if(!PlatformUtils.isNullOrEmpty(requestParams.getValue("target")) && !requestParams.getValue("target").equals("me"))
            requestParams.setValue("relationtype", "owned_ad_accounts");
    }

    /**
     * Needs either a target or the connection's oauthclientid. With no target, the client id
     * becomes both targetId and the target parameter, and a business criterion from the WHERE
     * clause is passed through.
     */
    private void routeAuthorizedAdAccounts(Hashtable<String, String> filterParams)
        throws ServiceException
    {
        if(PlatformUtils.isNullOrEmpty(targetId) && PlatformUtils.isNullOrEmpty(connection.getString("oauthclientid")))
            throw FacebookMessages.formatError("OperationException", "A target must be specified to perform this operation.", new Object[] {
                "authorizedadaccounts"
            });
        if(PlatformUtils.isNullOrEmpty(targetId))
        {
            targetId = connection.getString("oauthclientid");
            requestParams.setValue("target", targetId);
        }
        String business = ColumnTypes.getCriteriaValue(query.getResource().getWhere(), "business");
        if(!PlatformUtils.isNullOrEmpty(business))
            requestParams.setValue("business", business);
    }

    /**
     * This follows the id-or-target rule used by most route methods: an id = criterion means a
     * single-object request, and otherwise a target is required. It then tries a default Limit of
     * 200.
     */
    private void routeAdCreatives(Hashtable<String, String> filterParams)
        throws ServiceException
    {
        if(filterParams.containsKey("id[=]"))
            activeRequest = new GraphObjectRequest();
        else
        if(PlatformUtils.isNullOrEmpty(targetId))
            throw FacebookMessages.formatError("OperationException", "Either an Id or a target must be specified to retrieve {0}.", new Object[] {
                "adcreatives"
            });
        setLimit("adcreatives", 200);
    }

    /**
     * Same id-or-target rule as routeAdCreatives, with no default limit.
     */
    private void routeAdSets(Hashtable<String, String> filterParams)
        throws ServiceException
    {
        if(filterParams.containsKey("id[=]"))
            activeRequest = new GraphObjectRequest();
        else
        if(PlatformUtils.isNullOrEmpty(targetId))
            throw FacebookMessages.formatError("OperationException", "Either an Id or a target must be specified to retrieve {0}.", new Object[] {
                "adsets"
            });
    }

    /**
     * Order of precedence for report runs: an id = criterion wins with a single-object request,
     * then a scheduledreportid = criterion becomes the target, then an existing targetId is used.
     * With none of these it throws.
     */
    private void routeAdReportRuns(Hashtable<String, String> filterParams)
        throws ServiceException
    {
        if(filterParams.containsKey("id[=]"))
            activeRequest = new GraphObjectRequest();
        else
        if(filterParams.containsKey("scheduledreportid[=]"))
        {
            targetId = filterParams.get("scheduledreportid[=]");
            requestParams.setValue("target", targetId);
        } else
        if(PlatformUtils.isNullOrEmpty(targetId))
            throw FacebookMessages.formatError("OperationException", "You must specify a ScheduledReportId to retrieve scheduled report runs.", new Object[0]);
        else
            requestParams.setValue("target", targetId);
    }

    /**
     * Needs an id = criterion or a target; the target is copied into the target parameter.
     */
    private void routeAdReportSchedules(Hashtable<String, String> filterParams)
        throws ServiceException
    {
        if(filterParams.containsKey("id[=]"))
            activeRequest = new GraphObjectRequest();
        else
        if(PlatformUtils.isNullOrEmpty(targetId))
            throw FacebookMessages.formatError("OperationException", "You must specify an AdAccountId to retrieve scheduled reports.", new Object[0]);
        else
            requestParams.setValue("target", targetId);
    }

    /**
     * After the id-or-target check, a lower bound on updatedtime also becomes UpdatedSince. Upper
     * bounds are ignored here, and if both > and >= are present, whichever the enumeration yields
     * last wins.
     */
    private void routeAds(Hashtable<String, String> filterParams)
        throws ServiceException
    {
        if(filterParams.containsKey("id[=]"))
            activeRequest = new GraphObjectRequest();
        else
        if(PlatformUtils.isNullOrEmpty(targetId))
            throw FacebookMessages.formatError("OperationException", "Either an Id or a target must be specified to retrieve {0}.", new Object[] {
                "ads"
            });
        Enumeration e = filterParams.keys();
        do
        {
            if(!e.hasMoreElements())
                break;
            String key = (String)e.nextElement();
            String value = filterParams.get(key);
            String columnName = key.substring(0, key.indexOf('['));
            String operator = key.substring(key.indexOf('[') + 1, key.indexOf(']'));
            if(columnName.equals("updatedtime") && (operator.equals(">") || operator.equals(">=")))
            {
                requestParams.setValue("UpdatedSince", value);
            }
        } while(true);
    }

    /**
     * Same rules as routeAds, including the UpdatedSince mapping, applied to ad labels.
     */
    private void routeAdLabels(Hashtable<String, String> filterParams)
        throws ServiceException
    {
        if(filterParams.containsKey("id[=]"))
            activeRequest = new GraphObjectRequest();
        else
        if(PlatformUtils.isNullOrEmpty(targetId))
            throw FacebookMessages.formatError("OperationException", "Either an Id or a target must be specified to retrieve {0}.", new Object[] {
                "adlabels"
            });
        Enumeration e = filterParams.keys();
        do
        {
            if(!e.hasMoreElements())
                break;
            String key = (String)e.nextElement();
            String value = filterParams.get(key);
            String columnName = key.substring(0, key.indexOf('['));
            String operator = key.substring(key.indexOf('[') + 1, key.indexOf(']'));
            if(columnName.equals("updatedtime") && (operator.equals(">") || operator.equals(">=")))
            {
                requestParams.setValue("UpdatedSince", value);
            }
        } while(true);
    }

    /**
     * Builds the ads insights request and throws when there is no target. Otherwise it collects
     * the breakdowns, checks their combination, and turns the date, status, summary, level and
     * attribution criteria into request parameters.
     */
    private void routeAdInsights(Hashtable<String, String> filterParams)
        throws ServiceException
    {
        if(PlatformUtils.isNullOrEmpty(targetId))
        {
            throw FacebookMessages.formatError("OperationException", "A target must be specified to perform this operation.", new Object[] {
                "reportstats"
            });
        } else
        {
            activeRequest = new InsightsRequest();
            // Either list may be null, which leaves its comma-joined parameter empty.
            Hashtable internalParams = aliasMap.getInternalParams(query.getResource(), columnMap);
            List breakdowns = (List)internalParams.get("breakdowns");
            List actionBreakdowns = (List)internalParams.get("action_breakdowns");
            String breakdownsParam = "";
            String actionBreakdownsParam = "";
            List inputs = new ArrayList();
            if(breakdowns != null)
            {
                String breakdown;
                // The update clause runs after each body, so each name is appended after it is
                // read: breakdowns age and gender give "age,gender". Every name also goes into
                // inputs for the combination check.
                for(Iterator iter = breakdowns.iterator(); iter.hasNext(); breakdownsParam += (breakdownsParam.length() > 0 ? "," + breakdown : breakdown))
                {
                    breakdown = (String)iter.next();
                    inputs.add(breakdown);
                }
            }

            if(actionBreakdowns != null)
            {
                String actionBreakdown;
                for(Iterator iter = actionBreakdowns.iterator(); iter.hasNext(); actionBreakdownsParam += (actionBreakdownsParam.length() > 0 ? "," + actionBreakdown : actionBreakdown))
                {
                    actionBreakdown = (String)iter.next();
                    inputs.add(actionBreakdown);
                }
            }

            // Breakdowns and action breakdowns are checked together as one set against the
            // supported combinations.
            joinCsv(inputs);
            copyInsightOptions(filterParams);
            String dateStart = "";
            String dateEnd = "";
            // A strict > bound is preferred over >= when both exist; dateend likewise prefers <
            // over <=.
            if(filterParams.containsKey("datestart[>]"))
                dateStart = filterParams.get("datestart[>]");
            else
            if(filterParams.containsKey("datestart[>=]"))
                dateStart = filterParams.get("datestart[>=]");
            if(filterParams.containsKey("dateend[<]"))
                dateEnd = filterParams.get("dateend[<]");
            else
            if(filterParams.containsKey("dateend[<=]"))
                dateEnd = filterParams.get("dateend[<=]");
            // A time range is used only when a start date exists: the end defaults to now, and an
            // end date on its own is ignored. Without a start, a datepreset = criterion is used
            // instead. Both dates are written as yyyy-MM-dd in the since/until string, and any
            // parse failure becomes a CsvException carrying the error message.
            if(!PlatformUtils.isNullOrEmpty(dateStart))
            {
                try
                {
                    DateTimeValue parser = new DateTimeValue();
                    DateTimeValue START_DATE = parser.parse(dateStart, false, true);
                    DateTimeValue END_DATE = !PlatformUtils.isNullOrEmpty(dateEnd) ? parser.parse(dateEnd, false, true) : DateTimeValue.now();
                    String str = "{'since':'" + START_DATE.format("yyyy-MM-dd") + "', 'until':'" + END_DATE.format("yyyy-MM-dd") + "'}";
                    requestParams.setValue("TimeInterval", str);
                }
                catch(Exception e)
                {
                    throw new CsvException(PlatformUtils.getErrorMessage(e));
                }
            } else
            if(filterParams.containsKey("datepreset[=]"))
                requestParams.setValue("DatePreset", filterParams.get("datepreset[=]"));
            String filterParam = "";
            filterParam = filterParam + aliasMap.buildUrlParameters(query.getResource(), columnMap);
            filterParam = filterParam + aliasMap.buildFilterString(query.getResource(), parameters, columnMap);
            // The & separator is added only when earlier parameters exist; a value that toBoolean
            // reads as true gives default_summary=true, and anything else gives false.
            if(filterParams.containsKey("defaultsummary[=]"))
            {
                filterParam += PlatformUtils.isNullOrEmpty(filterParam) ? "" : "&";
                filterParam = filterParam + "default_summary=" + (PlatformUtils.toBoolean(filterParams.get("defaultsummary[=]"), false) ? "true" : "false");
            }
            // Effective statuses come from an adeffectivestatus = criterion when present, and
            // otherwise from the alias map's values for that column. Each item is upper-cased and
            // quoted, so active and paused give 'ACTIVE','PAUSED', the value list of an IN filter
            // on ad.effective_status.
            StringBuilder mustBeActiveValue = new StringBuilder();
            if(filterParams.containsKey("adeffectivestatus[=]"))
            {
                String mustBeActive[] = PlatformUtils.splitList(filterParams.get("adeffectivestatus[=]"), true);
                String statuses[] = mustBeActive;
                int statusCount = statuses.length;
                for(int index = 0; index < statusCount; index++)
                {
                    String item = statuses[index];
                    if(mustBeActiveValue.length() > 0)
                        mustBeActiveValue.append(",");
                    mustBeActiveValue.append("'" + item.toUpperCase() + "'");
                }

            } else
            {
                List mustBeActives = aliasMap.getValues("adeffectivestatus");
                if(mustBeActives != null && mustBeActives.size() > 0)
                {
                    String item;
                    // Here the append sits in the update clause, so the body writes the comma
                    // first and the item follows, giving the same output as the loop above.
                    for(Iterator iter = mustBeActives.iterator(); iter.hasNext(); mustBeActiveValue.append("'" + item.toUpperCase() + "'"))
                    {
                        item = (String)iter.next();
                        if(mustBeActiveValue.length() > 0)
                            mustBeActiveValue.append(",");
                    }

                }
            }
            if(mustBeActiveValue.length() > 0)
            {
                String filterArg = "[{'field':'ad.effective_status','operator':'IN','value':[" + mustBeActiveValue.toString() + "]}]";
                requestParams.setValue("Filter", filterArg);
            }
            // ActionBreakdowns and Breakdowns are set even when empty, while Filter is set only
            // when statuses exist.
            requestParams.setValue("ActionBreakdowns", actionBreakdownsParam);
            requestParams.setValue("Breakdowns", breakdownsParam);
            requestParams.setValue("ExtraUrlParameters", filterParam);
            if(filterParams.containsKey("timeincrement[=]"))
                requestParams.setValue("TimeIncrement", filterParams.get("timeincrement[=]"));
            if(filterParams.containsKey("level[=]"))
                requestParams.setValue("Level", filterParams.get("level[=]"));
            // An explicit actionattributionwindows = criterion wins; otherwise the windows are
            // derived from the selected Action columns.
            String attributionWindows = filterParams.get("actionattributionwindows[=]");
            if(PlatformUtils.isNullOrEmpty(attributionWindows))
            {
                // Derive the attribution windows from the selected action columns
                StringBuilder aw = new StringBuilder();
                // Column names match case-insensitively, and each window is added once, in column
                // order: selecting Action7dClick and then Action1dView gives "7d_click,1d_view".
                // With no matching columns the string stays empty and the parameter is not set.
                for(ColumnInfo meta : query.getStatement().getColumns())
                {
                    if(PlatformUtils.equalsIgnoreCase("Action1dClick", meta.getColumnName()) && aw.indexOf("1d_click") == -1)
                    {
                        aw.append(aw.length() != 0 ? "," : "").append("1d_click");
                        continue;
                    }
                    if(PlatformUtils.equalsIgnoreCase("Action1dView", meta.getColumnName()) && aw.indexOf("1d_view") == -1)
                    {
                        aw.append(aw.length() != 0 ? "," : "").append("1d_view");
                        continue;
                    }
                    if(PlatformUtils.equalsIgnoreCase("Action7dClick", meta.getColumnName()) && aw.indexOf("7d_click") == -1)
                    {
                        aw.append(aw.length() != 0 ? "," : "").append("7d_click");
                        continue;
                    }
                    if(PlatformUtils.equalsIgnoreCase("Action7dView", meta.getColumnName()) && aw.indexOf("7d_view") == -1)
                    {
                        aw.append(aw.length() != 0 ? "," : "").append("7d_view");
                        continue;
                    }
                    if(PlatformUtils.equalsIgnoreCase("Action28dClick", meta.getColumnName()) && aw.indexOf("28d_click") == -1)
                    {
                        aw.append(aw.length() != 0 ? "," : "").append("28d_click");
                        continue;
                    }
                    if(PlatformUtils.equalsIgnoreCase("Action28dView", meta.getColumnName()) && aw.indexOf("28d_view") == -1)
                        aw.append(aw.length() != 0 ? "," : "").append("28d_view");
                }

                attributionWindows = aw.toString();
            }
            if(!PlatformUtils.isNullOrEmpty(attributionWindows))
                requestParams.setValue("ActionAttributionWindows", attributionWindows);
            return;
        }
    }

    /**
     * Passes when the list is empty, or when it has the same size as some entry of
     * SUPPORTED_COMBINATIONS and contains every name in that entry. Order does not matter, so
     * gender,age would match an entry age,gender. The search stops at the first full match, and
     * otherwise the method throws.
     */
    private void joinCsv(List<String> breakdownList)
        throws ServiceException
    {
        // The selected breakdowns must match one of the supported combinations exactly
        boolean canRequestBreakdowns = false;
        if(breakdownList.size() == 0)
            canRequestBreakdowns = true;
        else
        {
            String combinations[] = InsightsBreakdowns.SUPPORTED_COMBINATIONS;
            int combinationCount = combinations.length;
            for(int index = 0; index < combinationCount; index++)
            {
                String suggestion = combinations[index];
                String suggestionList[] = PlatformUtils.splitList(suggestion, true);
                if(breakdownList.size() != suggestionList.length)
                    continue;
                canRequestBreakdowns = true;
                int itemCount = suggestionList.length;
                int itemIndex = 0;
                do
                {
                    if(itemIndex >= itemCount)
                        break;
                    String item = suggestionList[itemIndex];
                    if(!breakdownList.contains(item))
                    {
                        canRequestBreakdowns = false;
                        break;
                    }
                    itemIndex++;
                } while(true);
                if(canRequestBreakdowns)
                    break;
            }

        }
        if(!canRequestBreakdowns)
            throw FacebookMessages.formatError("OperationException", "Only certain breakdown columns may be selected togther. To see a list of the breakdowns that may be selected at the same time, see: https://developers.facebook.com/docs/marketing-api/insights/breakdowns/", new Object[0]);
        else
            return;
    }

    /**
     * Mirrors insights options found in the criteria into extraParams. datepreset, timeincrement
     * and level use lowercase keys, and the rest use capitalised ones. Options not in the criteria
     * leave extraParams as it was.
     */
    private void copyInsightOptions(Hashtable<String, String> filterParams)
    {
        if(filterParams.containsKey("datepreset[=]"))
            extraParams.put("datepreset", filterParams.get("datepreset[=]"));
        if(filterParams.containsKey("timeincrement[=]"))
            extraParams.put("timeincrement", filterParams.get("timeincrement[=]"));
        if(filterParams.containsKey("level[=]"))
            extraParams.put("level", filterParams.get("level[=]"));
        if(filterParams.containsKey("actionattributionwindows[=]"))
            extraParams.put("ActionAttributionWindows", filterParams.get("actionattributionwindows[=]"));
        if(filterParams.containsKey("actioncollection[=]"))
            extraParams.put("ActionCollection", filterParams.get("actioncollection[=]"));
        if(filterParams.containsKey("useasync[=]"))
            extraParams.put("UseAsync", filterParams.get("useasync[=]"));
        if(filterParams.containsKey("defaultsummary[=]"))
            extraParams.put("DefaultSummary", filterParams.get("defaultsummary[=]"));
    }

    /**
     * Campaigns follow the id-or-target rule.
     */
    private void routeCampaigns(Hashtable<String, String> filterParams)
        throws ServiceException
    {
        if(filterParams.containsKey("id[=]"))
            activeRequest = new GraphObjectRequest();
        else
        if(PlatformUtils.isNullOrEmpty(targetId))
            throw FacebookMessages.formatError("OperationException", "Either an Id or a target must be specified to retrieve {0}.", new Object[] {
                "campaigns"
            });
    }

    /**
     * Comments follow the id-or-target rule and then try a default Limit of 1000, the largest
     * value setLimit accepts for comments.
     */
    private void routeComments(Hashtable<String, String> filterParams)
        throws ServiceException
    {
        if(filterParams.containsKey("id[=]"))
            activeRequest = new GraphObjectRequest();
        else
        if(PlatformUtils.isNullOrEmpty(targetId))
            throw FacebookMessages.formatError("OperationException", "Either an Id or a target must be specified to retrieve {0}.", new Object[] {
                "comments"
            });
        setLimit("comments", 1000);
    }

    /**
     * An id = criterion gives a single-object request. Without a target, an access token is
     * required and the Target parameter defaults to me.
     */
    private void routeEvents(Hashtable<String, String> filterParams)
        throws ServiceException
    {
        if(filterParams.containsKey("id[=]"))
            activeRequest = new GraphObjectRequest();
        else
        if(PlatformUtils.isNullOrEmpty(targetId))
        {
            if(PlatformUtils.isNullOrEmpty(OAuthHelper.getAccessToken(connection)))
                throw FacebookMessages.formatError("OperationException", "Either an Id, or Target must be specified or an access token must be set in the connection string to retrieve {0}.", new Object[] {
                    "events"
                });
            requestParams.setValue("Target", "me");
        }
    }

    /**
     * Groups use the same rules as events.
     */
    private void routeGroups(Hashtable<String, String> filterParams)
        throws ServiceException
    {
        if(filterParams.containsKey("id[=]"))
            activeRequest = new GraphObjectRequest();
        else
        if(PlatformUtils.isNullOrEmpty(targetId))
        {
            if(PlatformUtils.isNullOrEmpty(OAuthHelper.getAccessToken(connection)))
                throw FacebookMessages.formatError("OperationException", "Either an Id, or Target must be specified or an access token must be set in the connection string to retrieve {0}.", new Object[] {
                    "groups"
                });
            requestParams.setValue("Target", "me");
        }
    }

    /**
     * Feed keeps the builder from routeRelation; without a target it requires an access token and
     * sets Target to me.
     */
    private void routeFeed(Hashtable<String, String> filterParams)
        throws ServiceException
    {
        if(PlatformUtils.isNullOrEmpty(targetId))
        {
            if(PlatformUtils.isNullOrEmpty(OAuthHelper.getAccessToken(connection)))
                throw FacebookMessages.formatError("OperationException", "Either a target must be specified or an access token must be set in the connection string to retrieve {0}.", new Object[0]);
            requestParams.setValue("Target", "me");
        }
    }

    /**
     * Inbox switches to a single-object request only for an id = criterion; no target is required.
     */
    private void routeInbox(Hashtable<String, String> filterParams)
        throws ServiceException
    {
        if(filterParams.containsKey("id[=]"))
            activeRequest = new GraphObjectRequest();
    }

    /**
     * An id = criterion selects the per-object insights request; otherwise a target is required
     * and the starting builder is kept.
     */
    private void routeInsights(Hashtable<String, String> filterParams)
        throws ServiceException
    {
        if(filterParams.containsKey("id[=]"))
            activeRequest = new ObjectInsightsRequest();
        else
        if(PlatformUtils.isNullOrEmpty(targetId))
            throw FacebookMessages.formatError("OperationException", "Either an Id or a target must be specified to retrieve {0}.", new Object[] {
                "insights"
            });
    }

    /**
     * After the id-or-target check, the criteria are built again, and createdtime bounds (column
     * matched ignoring case) become start_time and end_time fragments. Each value is the
     * getSeconds result of the parsed date. The local extraParams string shadows the field of the
     * same name, so that map is untouched.
     */
    private void routeLeads(Hashtable<String, String> filterParams)
        throws ServiceException
    {
        if(filterParams.containsKey("id[=]"))
            activeRequest = new GraphObjectRequest();
        else
        if(PlatformUtils.isNullOrEmpty(targetId))
            throw FacebookMessages.formatError("OperationException", "Either an Id or a target must be specified to retrieve {0}.", new Object[] {
                "leads"
            });
        String extraParams = "";
        Hashtable internalParams = aliasMap.buildCriteria(query.getResource(), parameters, columnMap, false);
        for(Enumeration e = internalParams.keys(); e.hasMoreElements();)
        {
            String key = (String)e.nextElement();
            String value = (String)internalParams.get(key);
            String columnName = key.substring(0, key.indexOf('['));
            String operator = key.substring(key.indexOf('[') + 1, key.indexOf(']'));
            if(columnName.equalsIgnoreCase("createdtime"))
            {
                if(operator.equals(">") || operator.equals(">="))
                    extraParams = extraParams + "&start_time=" + PlatformUtils.parseDate(value, (DateTimeValue)null, null).getSeconds();
                if(operator.equals("<") || operator.equals("<="))
                    extraParams = extraParams + "&end_time=" + PlatformUtils.parseDate(value, (DateTimeValue)null, null).getSeconds();
            }
        }

        // Set even when empty; each fragment starts with &, as in &start_time=…&end_time=….
        requestParams.setValue("ExtraUrlParameters", extraParams);
    }

    /**
     * Likes: without a target, an access token is required and Target defaults to me.
     */
    private void routeLikes(Hashtable<String, String> filterParams)
        throws ServiceException
    {
        if(PlatformUtils.isNullOrEmpty(targetId))
        {
            if(PlatformUtils.isNullOrEmpty(OAuthHelper.getAccessToken(connection)))
                throw FacebookMessages.formatError("OperationException", "Either a target must be specified or an access token must be set in the connection string to retrieve {0}.", new Object[0]);
            requestParams.setValue("Target", "me");
        }
    }

    /**
     * Messages follow the id-or-target rule.
     */
    private void routeMessages(Hashtable<String, String> filterParams)
        throws ServiceException
    {
        if(filterParams.containsKey("id[=]"))
            activeRequest = new GraphObjectRequest();
        else
        if(PlatformUtils.isNullOrEmpty(targetId))
            throw FacebookMessages.formatError("OperationException", "Either an Id or a target must be specified to retrieve {0}.", new Object[] {
                "messages"
            });
    }

    /**
     * When the connection authenticates as a page, the relation is rewritten from newsfeed to
     * feed; otherwise nothing changes.
     */
    private void routeNewsfeed(String asPage, Hashtable<String, String> filterParams)
        throws ServiceException
    {
        if(!PlatformUtils.isNullOrEmpty(asPage))
            requestParams.setValue("RelationType", "feed");
    }

    /**
     * Outbox, like inbox, needs neither an id nor a target.
     */
    private void routeOutbox(Hashtable<String, String> filterParams)
        throws ServiceException
    {
        if(filterParams.containsKey("id[=]"))
            activeRequest = new GraphObjectRequest();
    }

    /**
     * A parentid = criterion without an id targets that parent with the global_brand_children
     * relation. An id = criterion sets ID. With no id, no target = criterion and no targetId, the
     * relation becomes accounts. In every other case the builder chosen by routeRelation is kept.
     */
    private void routePages(Hashtable<String, String> filterParams)
        throws ServiceException
    {
        if(filterParams.containsKey("parentid[=]") && !filterParams.containsKey("id[=]"))
        {
            requestParams.setValue("Target", filterParams.get("parentid[=]"));
            requestParams.setValue("RelationType", "global_brand_children");
            activeRequest = new GraphUrlBuilder();
        } else
        if(filterParams.containsKey("id[=]"))
        {
            requestParams.setValue("ID", filterParams.get("id[=]"));
        } else
        if(!filterParams.containsKey("target[=]"))
            if(PlatformUtils.isNullOrEmpty(targetId))
            {
                requestParams.setValue("RelationType", "accounts");
                activeRequest = new GraphUrlBuilder();
            }
    }

    /**
     * Always uses the URL builder: with a target it requests that target's photos, and without one
     * the relation becomes photos/uploaded and Target is not set here.
     */
    private void routePhotos(Hashtable<String, String> filterParams)
        throws ServiceException
    {
        activeRequest = new GraphUrlBuilder();
        if(!PlatformUtils.isNullOrEmpty(targetId))
        {
            requestParams.setValue("Target", targetId);
            requestParams.setValue("RelationType", "photos");
        } else
        {
            requestParams.setValue("RelationType", "photos/uploaded");
        }
    }

    /**
     * Places only copies an id = criterion into ID and keeps the chosen builder.
     */
    private void routePlaces(Hashtable<String, String> filterParams)
        throws ServiceException
    {
        if(filterParams.containsKey("id[=]"))
            requestParams.setValue("ID", filterParams.get("id[=]"));
    }

    /**
     * Stats follow the id-or-target rule.
     */
    private void routeStats(Hashtable<String, String> filterParams)
        throws ServiceException
    {
        if(filterParams.containsKey("id[=]"))
            activeRequest = new GraphObjectRequest();
        else
        if(PlatformUtils.isNullOrEmpty(targetId))
            throw FacebookMessages.formatError("OperationException", "Either an Id or a target must be specified to retrieve {0}.", new Object[] {
                "stats"
            });
    }

    /**
     * For a single post, the attachment entry is dropped from fields. For a list, a missing target
     * falls back to me, with published_posts when authenticating as a page. For me, the
     * likes.summary(true).limit(5) entry is dropped. Both paths then try a default Limit of 100.
     */
    private void routePosts(Hashtable<String, String> filterParams)
        throws ServiceException
    {
        if(filterParams.containsKey("id[=]"))
        {
            activeRequest = new GraphObjectRequest();
            String fields = requestParams.getValue("fields");
            // contains is a substring test, so any field containing attachment triggers the
            // rebuild, but only entries exactly equal to attachment are removed; the rest are
            // rejoined with ", ".
            if(fields.contains("attachment"))
            {
                String fieldsList[] = PlatformUtils.splitList(fields, true);
                StringBuilder sb = new StringBuilder();
                int fieldCount = fieldsList.length;
                for(int index = 0; index < fieldCount; index++)
                {
                    String field = fieldsList[index];
                    if(!field.equals("attachment"))
                        sb.append(sb.length() > 0 ? ", " : "").append(field);
                }

                requestParams.setValue("fields", sb.toString());
            }
        } else
        {
            if(PlatformUtils.isNullOrEmpty(targetId))
            {
                if(PlatformUtils.isNullOrEmpty(OAuthHelper.getAccessToken(connection)))
                    throw FacebookMessages.formatError("OperationException", "Either an Id, or Target must be specified or an access token must be set in the connection string to retrieve {0}.", new Object[] {
                        "posts"
                    });
                requestParams.setValue("Target", "me");
                if(!PlatformUtils.isNullOrEmpty(connection.getString("AuthenticateAsPage")))
                    requestParams.setValue("RelationType", "published_posts");
            }
            // The fallback above sets only the Target parameter, not targetId, so this branch also
            // covers lists that defaulted to me.
            if(PlatformUtils.isNullOrEmpty(targetId) || targetId.equals("me"))
            {
                String fields = requestParams.getValue("fields");
                if(fields.contains("likes.summary(true).limit(5)"))
                {
                    String fieldsList[] = PlatformUtils.splitList(fields, true);
                    StringBuilder sb = new StringBuilder();
                    int fieldCount = fieldsList.length;
                    for(int index = 0; index < fieldCount; index++)
                    {
                        String field = fieldsList[index];
                        if(!field.equals("likes.summary(true).limit(5)"))
                            sb.append(sb.length() > 0 ? ", " : "").append(field);
                    }

                    requestParams.setValue("fields", sb.toString());
                }
            }
        }
        setLimit("posts", 100);
    }

    /**
     * Ratings need a target = criterion in the WHERE clause; a targetId from any other source does
     * not satisfy this check.
     */
    private void routeRatings(Hashtable<String, String> filterParams)
        throws ServiceException
    {
        if(filterParams.containsKey("target[=]"))
            activeRequest = new GraphUrlBuilder();
        else
            throw FacebookMessages.formatError("OperationException", "A target must be specified to perform this operation.", new Object[] {
                "ratings"
            });
    }

    /**
     * Without an id = criterion, ID defaults to me; with one, buildFilterParams has already set
     * ID.
     */
    private void routeUsers(Hashtable<String, String> filterParams)
        throws ServiceException
    {
        if(!filterParams.containsKey("id[=]"))
            requestParams.setValue("ID", "me");
    }

    /**
     * Each ResultRow must be a RequestLogEntry, and its property set is appended to results in
     * arrival order; any other type fails the cast.
     */
    @Override
    public void collectResult(ResultRow inServiceParams)
        throws ServiceException
    {
        PropertySet currentResultSet = ((RequestLogEntry)inServiceParams).getProperties();
        results.add(currentResultSet);
    }

}
