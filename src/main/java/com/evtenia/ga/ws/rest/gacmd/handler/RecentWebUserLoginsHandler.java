/*
 * Serves a dashboard gadget with the latest web-user login attempts. A GET request can name a
 * service by protocol code, a severity and a row count. The protocols are cut down to those the
 * session user may view, and WebUserAPI returns login history within the user's domains plus the
 * agnostic domain. Each record is joined with the user's cached profile for first and last name,
 * flattened into a WebUserLogin, and written back through a GadgetResponseHandler. Bad numeric
 * arguments yield a 400 and index failures a 500.
 */
package com.evtenia.ga.ws.rest.gacmd.handler;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.security.LoginException;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.index.ReaderException;
import com.evtenia.ga.core.webusers.WebUserAPI;
import com.evtenia.ga.core.webusers.WebUserProfile;
import com.evtenia.ga.core.webusers.WebUserProfileCache;
import com.evtenia.ga.core.ws.RESTMessages;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexProtocol;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexSeverity;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexUtilities;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.user.UserVO;
import com.evtenia.ga.data.db.webuser.LoginHistoryVO;
import com.evtenia.ga.ws.BasicAuthenticationRequiredException;
import com.evtenia.ga.ws.rest.AuthorizationException;
import com.evtenia.ga.ws.rest.HTTPMethod;
import com.evtenia.ga.ws.rest.RestErrorStatus;
import com.evtenia.ga.ws.rest.RestException;
import com.evtenia.ga.ws.rest.RestPath;
import com.evtenia.ga.ws.rest.SupportedMethods;
import com.evtenia.ga.ws.rest.gacmd.GadgetAbstractHandler;
import com.evtenia.ga.ws.rest.gacmd.GadgetResponseHandler;
import com.evtenia.ga.ws.rest.gacmd.RestGlobalProtocol;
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

@RestPath(value = "/v1/activity/webusers/logins")
@SupportedMethods(methods = { HTTPMethod.GET })
public class RecentWebUserLoginsHandler extends GadgetAbstractHandler {
  // Used only to log index read failures before they become a 500 response.
  private static Logger LOGGER = LoggerFactory.getLogger(RecentWebUserLoginsHandler.class);

  // Eight log-view actions reported to the base class through getHandlerActions; unlike the
  // activity endpoint, this list does not include GODRIVELOGS_VIEW.
  private static IAMAction[] authRoles = new IAMAction[] { IAMAction.AS2LOGS_VIEW, IAMAction.AS4LOGS_VIEW,
      IAMAction.FTPLOGS_VIEW, IAMAction.FTPSLOGS_VIEW, IAMAction.GOFASTLOGS_VIEW, IAMAction.HTTPSLOGS_VIEW,
      IAMAction.SFTPLOGS_VIEW, IAMAction.PESITLOGS_VIEW };

  @Override
  public void processMethod(HTTPMethod method, HttpServletRequest request, HttpServletResponse response,
      Map<String, String> mapArgs, Map<String, Object> mapSession) throws BasicAuthenticationRequiredException,
      LoginException, AuthorizationException, DAOException, RestException {
    // The method argument is ignored, since the annotation declares GET alone.
    loadActivity(request, response, mapArgs, mapSession);
  }

  private void loadActivity(HttpServletRequest request, HttpServletResponse response, Map<String, String> mapHeader,
      Map<String, Object> mapSession) throws RestException, AuthorizationException, DAOException, LoginException,
      BasicAuthenticationRequiredException {

    UserVO userVO = (UserVO) mapSession.get("user");

    // Authorization is checked before parsing, so an unauthorized caller never reaches argument
    // validation.
    validateAuthorization(userVO);

    // Values come from mapArgs, named mapHeader here; a key that is absent yields null.
    String sService = mapHeader.get("service");
    String sMaxRows = mapHeader.get("max_rows");
    String sStatus = mapHeader.get("status");
    List<GlobalIndexProtocol> listProtocols = null;
    List<GlobalIndexProtocol> authorizedProtocolsList;
    List<GlobalIndexSeverity> listSeverity = null;
    List<GlobalIndexSeverity> authorizedSeveritiesList;
    List<LoginHistoryVO> listLogins = null;

    // The default applies only when max_rows is missing: none gives 5 rows, max_rows=3 gives 3.
    int maxRows = 5;
    try {
      // Only null means absent for service. An empty service value reaches Integer.parseInt,
      // throws, and returns a 400 with invalid.service.value, whereas the activity endpoint treats
      // an empty module as absent.
      if (sService != null) {
        listProtocols = RestGlobalProtocol.getGlobalIndexProtocol(Integer.parseInt(sService));
      } else {
        listProtocols = RestGlobalProtocol.getAllProtocols();
      }

    } catch (Exception e) {
      throw new RestException(javax.servlet.http.HttpServletResponse.SC_BAD_REQUEST,
          RESTMessages.getString("invalid.service.value"), RestErrorStatus.INVALID_ARGUMENT.name());
    }
    // filter the list based on the authority of the logged in user
    authorizedProtocolsList = GlobalIndexUtilities.getAuthorizedProtocolList(listProtocols, userVO.getId());

    try {
      // An empty max_rows is not treated as absent; it fails to parse and yields a 400. Here that
      // 400 is tagged INVALID_ARGUMENT rather than the PARSE_ERROR the activity endpoint uses.
      if (sMaxRows != null) {
        maxRows = Integer.parseInt(sMaxRows);
      }
    } catch (Exception e) {
      throw new RestException(javax.servlet.http.HttpServletResponse.SC_BAD_REQUEST,
          RESTMessages.getString("invalid.maxrows.value"), RestErrorStatus.INVALID_ARGUMENT.name());
    }

    // Empty or absent status means all severities. Any parse or lookup exception becomes a 400
    // tagged INVALID_ARGUMENT.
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
    // Severities get no per-user filtering; the requested list is used as is.
    authorizedSeveritiesList = listSeverity;
    // Filter the results based on the user domains..
    List<DomainVO> domains = new ArrayList<DomainVO>(userVO.getDomains());
    // The agnostic domain is appended to a copy, so the user object's own domain collection stays
    // unchanged.
    domains.add(DomainAPI.getAgnosticDomain());

    // The list starts empty, so with no authorized protocol the index is skipped and an empty data
    // list is written.
    listLogins = new ArrayList<LoginHistoryVO>();

    if (authorizedProtocolsList.size() > 0) {
      try {
        listLogins = WebUserAPI.getLoginHistory(authorizedProtocolsList, authorizedSeveritiesList, maxRows, domains);
      } catch (ReaderException | IOException | ParseException re) {
        LOGGER.error("Error retrieving web user login history", re);
        throw new RestException(javax.servlet.http.HttpServletResponse.SC_INTERNAL_SERVER_ERROR, //
            "Unknown Error Occurred", //
            RestErrorStatus.INTERNAL_ERROR.name());
      }
    }

    List<WebUserLogin> listLogins2 = new ArrayList<WebUserLogin>();
    WebUserProfile objWebUserProfile = null;
    for (LoginHistoryVO loginHistoryVO : listLogins) {
      WebUserLogin objWebUserLogin = new WebUserLogin();
      // The shared profile cache is consulted once per record, so two logins by the same user mean
      // two lookups.
      objWebUserProfile = WebUserProfileCache.getInstance().getProfile(loginHistoryVO.getUsername());
      objWebUserLogin.setFirstName(objWebUserProfile.getFirstName());
      objWebUserLogin.setLastName(objWebUserProfile.getLastName());
      // The last attempt time in milliseconds is wrapped in a Timestamp for the inherited date
      // formatter.
      objWebUserLogin.setLoggedOn(getDateAsString(new Timestamp(loginHistoryVO.getLastLoginAttemptInMillis())));
      objWebUserLogin.setService(loginHistoryVO.getProtocol().toString());
      // Unlike the activity endpoint, status is the severity code rather than its label, and
      // service is the protocol's toString form.
      objWebUserLogin.setStatus(loginHistoryVO.getSeverity().getCode());
      objWebUserLogin.setUserName(loginHistoryVO.getUsername());

      listLogins2.add(objWebUserLogin);
    }
    GadgetResponseHandler objGadgetResponseHandler = new GadgetResponseHandler();
    objGadgetResponseHandler.setData(listLogins2);
    writeResponse(response, objGadgetResponseHandler);
  }

  @Override
  protected List<IAMAction> getHandlerActions() {
    // Arrays.asList returns a fixed-size view over the static array.
    return Arrays.asList(authRoles);
  }

  // Row shape for one login record, joining history data with profile names as preformatted
  // strings.
  class WebUserLogin {
    private String userName = "";
    private String firstName = null;
    private String lastName = null;
    private String status = null;
    private String service = null;
    private String loggedOn = null;

    public String getUserName() {
      return userName;
    }

    public void setUserName(String userName) {
      this.userName = userName;
    }

    public String getFirstName() {
      return firstName;
    }

    public void setFirstName(String firstName) {
      this.firstName = firstName;
    }

    public String getLastName() {
      return lastName;
    }

    public void setLastName(String lastName) {
      this.lastName = lastName;
    }

    public String getStatus() {
      return status;
    }

    public void setStatus(String status) {
      this.status = status;
    }

    public String getService() {
      return service;
    }

    public void setService(String service) {
      this.service = service;
    }

    public String getLoggedOn() {
      return loggedOn;
    }

    public void setLoggedOn(String loggedOn) {
      this.loggedOn = loggedOn;
    }

  }
}
