/*
 * Serves a dashboard gadget with the most recent web-user audit events. A GET request's arguments
 * can pick a module, a severity and a row count. The modules are narrowed to those the session
 * user may view, and the search is bounded by the user's domains plus the agnostic domain. Each
 * index entry WebUserAPI returns is flattened into a WebUserActivity of label strings and written
 * back through a GadgetResponseHandler. Bad numeric arguments end the request with a 400
 * RestException, and index read failures end it with a 500.
 */
package com.evtenia.ga.ws.rest.gacmd.handler;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.security.LoginException;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.index.ReaderException;
import com.evtenia.ga.core.webusers.WebUserAPI;
import com.evtenia.ga.core.ws.RESTMessages;
import com.evtenia.ga.data.db.auditlog.GlobalLogIndexVO;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexModule;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexSeverity;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexUtilities;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.user.UserVO;
import com.evtenia.ga.ws.BasicAuthenticationRequiredException;
import com.evtenia.ga.ws.rest.AuthorizationException;
import com.evtenia.ga.ws.rest.HTTPMethod;
import com.evtenia.ga.ws.rest.RestErrorStatus;
import com.evtenia.ga.ws.rest.RestException;
import com.evtenia.ga.ws.rest.RestPath;
import com.evtenia.ga.ws.rest.SupportedMethods;
import com.evtenia.ga.ws.rest.gacmd.GadgetAbstractHandler;
import com.evtenia.ga.ws.rest.gacmd.GadgetResponseHandler;
import com.evtenia.ga.ws.rest.gacmd.RestGlobalModule;
import com.evtenia.ga.ws.rest.gacmd.RestSeverities;
import com.evtenia.gofast.common.StringUtilities;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.lucene.queryparser.classic.ParseException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@RestPath(value = "/v1/activity/webusers")
@SupportedMethods(methods = { HTTPMethod.GET })
public class RecentWebUserActivityHandler extends GadgetAbstractHandler {
  private static Logger LOGGER = LoggerFactory.getLogger(RecentWebUserActivityHandler.class);

  // Nine log-view actions, one per protocol log, that this endpoint reports to the base class
  // through getHandlerActions.
  private static IAMAction[] authRoles = new IAMAction[] { IAMAction.AS2LOGS_VIEW, IAMAction.AS4LOGS_VIEW,
      IAMAction.FTPLOGS_VIEW, IAMAction.FTPSLOGS_VIEW, IAMAction.GODRIVELOGS_VIEW, IAMAction.GOFASTLOGS_VIEW,
      IAMAction.HTTPSLOGS_VIEW, IAMAction.SFTPLOGS_VIEW, IAMAction.PESITLOGS_VIEW };

  @Override
  public void processMethod(HTTPMethod method, HttpServletRequest request, HttpServletResponse response,
      Map<String, String> mapArgs, Map<String, Object> mapSession) throws BasicAuthenticationRequiredException,
      LoginException, AuthorizationException, DAOException, RestException {
    // The method argument is not consulted, since GET is the only method the annotation declares
    // for this path.
    loadActivity(request, response, mapArgs, mapSession);
  }

  @SuppressWarnings("unchecked")
  private void loadActivity(HttpServletRequest request, HttpServletResponse response, Map<String, String> mapHeader,
      Map<String, Object> mapSession)
      throws LoginException, BasicAuthenticationRequiredException, AuthorizationException, DAOException, RestException {
    UserVO userVO = (UserVO) mapSession.get("user");

    // Authorization is checked before any argument is parsed, so an unauthorized caller gets the
    // authorization error even when its arguments are also malformed.
    validateAuthorization(userVO);

    // The request arguments arrive in mapArgs, named mapHeader here; a key that is absent yields
    // null.
    String sModule = mapHeader.get("module");
    String sMaxRows = mapHeader.get("max_rows");
    String sStatus = mapHeader.get("status");
    List<GlobalIndexModule> listModule = null;
    List<GlobalIndexSeverity> listSeverity = null;
    List<GlobalLogIndexVO> listActivity = null;
    List<GlobalIndexModule> authorizedModuleList;
    List<GlobalIndexSeverity> authorizedSeveritiesList;
    // Row count used when max_rows is absent: no max_rows gives 5, while max_rows=20 gives 20.
    int maxRows = 5;
    try {
      // An absent or empty module selects every module. Any exception, including
      // NumberFormatException from a value like "ftp", becomes a 400 tagged INVALID_ARGUMENT.
      if (!StringUtilities.isEmpty(sModule)) {
        listModule = RestGlobalModule.getGlobalIndexModule(Integer.parseInt(sModule));
      } else {
        listModule = RestGlobalModule.getAllModules();
      }
    } catch (Exception e) {
      throw new RestException(javax.servlet.http.HttpServletResponse.SC_BAD_REQUEST,
          RESTMessages.getString("invalid.module.value"), RestErrorStatus.INVALID_ARGUMENT.name());
    }
    // Filter the modules based on the users authority..
    authorizedModuleList = GlobalIndexUtilities.getAuthorizedModuleList(listModule, userVO.getId());

    try {
      // Only null counts as absent here, unlike module and status. An empty max_rows reaches
      // Integer.parseInt, which throws, and the caller gets a 400 tagged PARSE_ERROR. A value such
      // as "0" parses and is passed on as is.
      if (sMaxRows != null) {
        maxRows = Integer.parseInt(sMaxRows);
      }
    } catch (Exception e) {
      throw new RestException(javax.servlet.http.HttpServletResponse.SC_BAD_REQUEST,
          RESTMessages.getString("invalid.maxrows.value"), RestErrorStatus.PARSE_ERROR.name());
    }

    // Empty or absent means all severities. Any exception from parsing or from the lookup becomes
    // a 400 tagged INVALID_ARGUMENT.
    if (!StringUtilities.isEmpty(sStatus)) {
      try {
        listSeverity = RestSeverities.getGlobalIndexSeverity(Integer.parseInt(sStatus));
      } catch (Exception e) {
        throw new RestException(javax.servlet.http.HttpServletResponse.SC_BAD_REQUEST,
            RESTMessages.getString("invalid.status.value"), RestErrorStatus.INVALID_ARGUMENT.name());
      }
    } else {
      listSeverity = RestSeverities.getAllSeverities();
    }
    // Severities are not narrowed per user; the requested list is used unchanged.
    authorizedSeveritiesList = listSeverity; // default.
    // Copying into a new ArrayList lets the agnostic domain be appended without altering the
    // collection held by the user object.
    List<DomainVO> domains = new ArrayList<DomainVO>(userVO.getDomains());
    domains.add(DomainAPI.getAgnosticDomain());

    // The list starts empty, so when the user may view no module the index is not queried and an
    // empty data list is returned.
    listActivity = new ArrayList<GlobalLogIndexVO>();
    if (authorizedModuleList.size() > 0) {
      try {
        listActivity = WebUserAPI.getRecentActivity(authorizedModuleList,
            authorizedSeveritiesList, maxRows, domains);
      } catch (ReaderException | IOException | ParseException re) {
        LOGGER.error("Error retrieving web user recent activity", re);
        throw new RestException(javax.servlet.http.HttpServletResponse.SC_INTERNAL_SERVER_ERROR, //
            "Unknown Error Occurred", //
            RestErrorStatus.INTERNAL_ERROR.name());

      }
    }

    List<WebUserActivity> listWebUsersActivity = new ArrayList<WebUserActivity>();
    // Entries keep the order WebUserAPI gives. Event, module and severity are reported by label,
    // and the start time is wrapped in a Timestamp for the inherited date formatter.
    for (GlobalLogIndexVO globalLogIndexVO : listActivity) {
      WebUserActivity objWebUserActivity = new WebUserActivity();
      objWebUserActivity.setActivity(globalLogIndexVO.getIndexEvent().getLabel());
      objWebUserActivity.setDate(getDateAsString(new Timestamp(globalLogIndexVO.getStartTime())));
      objWebUserActivity.setModule(globalLogIndexVO.getIndexModule().getLabel());
      objWebUserActivity.setStatus(globalLogIndexVO.getSeverity().getLabel());
      objWebUserActivity.setUserName(globalLogIndexVO.getUsername());

      listWebUsersActivity.add(objWebUserActivity);
    }

    // The converted list becomes the data of the gadget response, which writeResponse sends to the
    // client.
    GadgetResponseHandler objGadgetResponseHandler = new GadgetResponseHandler();
    objGadgetResponseHandler.setData(listWebUsersActivity);
    writeResponse(response, objGadgetResponseHandler);
  }

  @Override
  protected List<IAMAction> getHandlerActions() {
    // Arrays.asList wraps the static array without copying, so the returned list is fixed-size.
    return Arrays.asList(authRoles);
  }

  // Row shape for one activity entry; every field holds a string that has already been formatted.
  class WebUserActivity {
    private String userName = "";
    private String date = null;
    private String activity = null;
    private String module = null;
    private String status = null;

    public String getUserName() {
      return userName;
    }

    public void setUserName(String userName) {
      this.userName = userName;
    }

    public String getDate() {
      return date;
    }

    public void setDate(String date) {
      this.date = date;
    }

    public String getActivity() {
      return activity;
    }

    public void setActivity(String activity) {
      this.activity = activity;
    }

    public String getModule() {
      return module;
    }

    public void setModule(String module) {
      this.module = module;
    }

    public String getStatus() {
      return status;
    }

    public void setStatus(String status) {
      this.status = status;
    }
  }
}
