/*
 * Serves a read-only GET endpoint listing the web users with the most transfer activity over a
 * date range, as first name, last name, user name and either a transfer count or a formatted byte
 * total. The handler dispatch enters processMethod, which hands off to getData. getData checks the
 * caller from the "user" context entry, turns each numeric code parameter into a query setting,
 * and narrows the modules to those the caller may see. It then runs a WebUserAPI query and
 * enriches each row with profile names from WebUserProfileCache. The result is written as a
 * GadgetResponseHandler whose data is a list of UserTransferInfo rows.
 */
package com.evtenia.ga.ws.rest.gacmd.handler;

import com.evtenia.commons.file.FileSizeFormatter;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.security.LoginException;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.definitions.DateRange;
import com.evtenia.ga.core.webusers.WebUserAPI;
import com.evtenia.ga.core.webusers.WebUserProfile;
import com.evtenia.ga.core.webusers.WebUserProfileCache;
import com.evtenia.ga.core.ws.RESTMessages;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexUtilities;
import com.evtenia.ga.data.db.dashboard.AggregateTransferType;
import com.evtenia.ga.data.db.user.UserVO;
import com.evtenia.ga.data.db.webuser.TransferHistoryVO;
import com.evtenia.ga.ws.BasicAuthenticationRequiredException;
import com.evtenia.ga.ws.rest.AuthorizationException;
import com.evtenia.ga.ws.rest.HTTPMethod;
import com.evtenia.ga.ws.rest.RestErrorStatus;
import com.evtenia.ga.ws.rest.RestException;
import com.evtenia.ga.ws.rest.RestPath;
import com.evtenia.ga.ws.rest.SupportedMethods;
import com.evtenia.ga.ws.rest.gacmd.GadgetAbstractHandler;
import com.evtenia.ga.ws.rest.gacmd.GadgetResponseHandler;
import com.evtenia.ga.ws.rest.gacmd.RestAggregateTransferType;
import com.evtenia.ga.ws.rest.gacmd.RestDateRangeType;
import com.evtenia.ga.ws.rest.gacmd.RestGlobalModule;
import com.evtenia.ga.ws.rest.gacmd.RestTransferType;
import com.evtenia.gofast.common.StringUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@RestPath("/v1/activity/webusers/transfers")
@SupportedMethods(methods = HTTPMethod.GET)
public class WebUsersByTransfersHandler extends GadgetAbstractHandler {
  /**
   * Log-view and job-view actions tied to this endpoint; getHandlerActions hands them to the
   * inherited handler.
   */
  private static IAMAction[] authRoles = { IAMAction.AS2LOGS_VIEW,
      IAMAction.AS4LOGS_VIEW, IAMAction.FTPLOGS_VIEW,
      IAMAction.FTPSLOGS_VIEW, IAMAction.GODRIVELOGS_VIEW,
      IAMAction.GOFASTLOGS_VIEW, IAMAction.JOBS_VIEW,
      IAMAction.HTTPSLOGS_VIEW, IAMAction.SFTPLOGS_VIEW, IAMAction.TRIGGERLOGS_VIEW,
      IAMAction.PESITLOGS_VIEW };

  /**
   * Passed with the numeric date_range code to RestDateRangeType, so the code is always resolved
   * as a period in the past.
   */
  private static String PAST_DATE_RANGE = "past";

  public WebUsersByTransfersHandler() {
    super();
  }

  @Override
  public void processMethod(HTTPMethod method, HttpServletRequest request,
      HttpServletResponse response, Map<String, String> pathParameters,
      Map<String, Object> context) throws BasicAuthenticationRequiredException,
      LoginException, AuthorizationException, DAOException, RestException {

    // This is the only work the GET entry point does; every parameter and authorization step lives
    // in getData.
    getData(request, response, pathParameters, context);

  }

  private void getData(HttpServletRequest request,
      HttpServletResponse response, Map<String, String> pathParameters,
      Map<String, Object> context) throws LoginException,
      BasicAuthenticationRequiredException, AuthorizationException,
      DAOException, RestException {

    // The authenticated caller comes from the request context, not from the request itself, and is
    // used for the authorization check, module filtering and domain scoping.
    UserVO auth = (UserVO) context.get("user");

    // The inherited authorization check runs before any parameter is read, so an unauthorized call
    // fails before input is validated.
    validateAuthorization(auth);

    // All five options come from the pathParameters map; any that are missing are null and fall
    // back to a default below.
    String maxRows = pathParameters.get("max_rows");
    String moduleParam = pathParameters.get("module");
    String transferTypeParam = pathParameters.get("transfer_type");
    String summarizeByParam = pathParameters.get("summarize_by");
    String dateRangeParam = pathParameters.get("date_range");

    // Default row limit when max_rows is absent. A non-numeric value such as "abc" becomes a 400
    // with PARSE_ERROR; there is no range check, so 0 or a negative number is passed on as is.
    int maximumRows = 5;

    try {

      if (maxRows != null)
        maximumRows = Integer.parseInt(maxRows);

    } catch (Exception ex) {
      throw new RestException(HttpServletResponse.SC_BAD_REQUEST,
          RESTMessages.getString("invalid.maxrows.value"),
          RestErrorStatus.PARSE_ERROR.name());
    }

    List indexModules = null;

    if (!StringUtilities.isEmpty(moduleParam)) {

      try {

        // The catch covers both a non-numeric module code and any failure of RestGlobalModule to
        // map the number, and both give the same 400.
        indexModules = RestGlobalModule.getGlobalIndexModule(Integer
            .parseInt(moduleParam));

      } catch (Exception ex) {
        throw new RestException(HttpServletResponse.SC_BAD_REQUEST,
            RESTMessages.getString("invalid.module.value"),
            RestErrorStatus.PARSE_ERROR.name());
      }

    } else {

      indexModules = RestGlobalModule.getAllModules();

    }

    // Narrows the module list to those the caller's id is allowed to see; if none remain, the
    // query below is skipped.
    indexModules = GlobalIndexUtilities.getAuthorizedModuleList(indexModules,
        auth.getId());

    String[] transferTypes = null;

    try {

      if (!StringUtilities.isEmpty(transferTypeParam)) {

        // The code maps to an array of transfer type codes, which the loop below reduces to the
        // upload and download flags.
        transferTypes = RestTransferType.getTransferType(Integer
            .parseInt(transferTypeParam));

      } else {

        // if it's empty add all transfer types
        transferTypes = RestTransferType.getAllTransferTypes();

      }

    } catch (Exception ex) {
      throw new RestException(HttpServletResponse.SC_BAD_REQUEST,
          RESTMessages.getString("invalid.transfer.type.value"),
          RestErrorStatus.PARSE_ERROR.name());
    }

    // Missing date_range defaults to code "1", as summarize_by does below.
    if (StringUtilities.isEmpty(dateRangeParam)) {
      dateRangeParam = "1";
    }

    DateRange dateRange = null;

    try {

      dateRange = new DateRange(RestDateRangeType.getDateRangeType(
          Integer.parseInt(dateRangeParam), PAST_DATE_RANGE));

    } catch (Exception ex) {
      throw new RestException(HttpServletResponse.SC_BAD_REQUEST,
          RESTMessages.getString("invalid.daterange.value"),
          RestErrorStatus.PARSE_ERROR.name());
    }

    boolean includeUploads = false;

    boolean includeDownloads = false;

    // Only the codes "U" and "D" matter here: for example, {"U","D"} sets both flags, {"U"} sets
    // only includeUploads, and any other codes leave both false.
    for (String transferType : transferTypes) {

      if (transferType.equals("U"))
        includeUploads = true;

      if (transferType.equals("D"))
        includeDownloads = true;

    }

    if (StringUtilities.isEmpty(summarizeByParam)) {
      summarizeByParam = "1";
    }

    AggregateTransferType summarizeBy = null;

    try {

      summarizeBy = RestAggregateTransferType.getAggregateTransferType(Integer
          .parseInt(summarizeByParam));

    } catch (Exception ex) {
      throw new RestException(HttpServletResponse.SC_BAD_REQUEST,
          RESTMessages.getString("invalid.summarizeby.value"),
          RestErrorStatus.PARSE_ERROR.name());
    }

    List<TransferHistoryVO> results = new ArrayList<TransferHistoryVO>();

    // With no authorized modules, results stays the empty list and the response carries an empty
    // data list rather than an error.
    if (indexModules.size() > 0) {

      // Chooses the query from the enum's name; an AggregateTransferType that matches neither
      // branch also leaves results empty.
      if (summarizeBy.name().equals(
          AggregateTransferType.BYTES_TRANSFERED.name())) {

        results = WebUserAPI.getTransferHistoryBytesTransferred(dateRange,
            indexModules, includeUploads, includeDownloads, maximumRows,
            auth.getDomains());

      } else if (summarizeBy.name().equals(
          AggregateTransferType.NUMBER_OF_TRANSFERS.name())) {

        results = WebUserAPI.getTransferHistoryNumberOfTransfers(dateRange,
            indexModules, includeUploads, includeDownloads, maximumRows,
            auth.getDomains());

      }

    }

    List updatedResults = null;

    updatedResults = new ArrayList();

    // Each result row becomes one output row in query order, with names looked up in the profile
    // cache by the row's username.
    for (TransferHistoryVO entry : results) {

      UserTransferInfo uti = new UserTransferInfo();

      WebUserProfile wup = WebUserProfileCache.getInstance().getProfile(entry.getUsername());

      uti.setFirstName(wup.getFirstName());

      uti.setLastName(wup.getLastName());

      // Only the field for the chosen summary is filled; the other stays null in the output row.
      if (summarizeBy.name().equals(
          AggregateTransferType.NUMBER_OF_TRANSFERS.name())) {

        uti.setTransfers(entry.getNumberOfTransfers());

      } else if (summarizeBy.name().equals(
          AggregateTransferType.BYTES_TRANSFERED.name())) {

        // The byte total is turned into a display string in the admin interface locale, so clients
        // receive text rather than a number.
        String formattedSize = FileSizeFormatter.format(SystemInfo.getAdminInterfaceLocale(), entry.getBytesTransferred(), false, true);

        uti.setBytesTransferred(formattedSize);
      }

      uti.setUserName(entry.getUsername());

      updatedResults.add(uti);

    }

    // setup the JSON and return it
    GadgetResponseHandler returnObject = new GadgetResponseHandler();
    returnObject.setData(updatedResults);

    // Sends the assembled GadgetResponseHandler through the inherited writer.
    writeResponse(response, returnObject);

  }

  /**
   * Output row placed in the response data list; its transfers and bytesTransferred fields are
   * filled one at a time, depending on summarize_by.
   */
  class UserTransferInfo {

    private String userName = null;
    private String firstName = null;
    private String lastName = null;
    private Integer transfers = null;
    private String bytesTransferred = null;

    public UserTransferInfo() {
      super();
    }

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

    public Integer getTransfers() {
      return transfers;
    }

    public void setTransfers(Integer transfers) {
      this.transfers = transfers;
    }

    public String getBytesTransferred() {
      return bytesTransferred;
    }

    public void setBytesTransferred(String bytesTransferred) {
      this.bytesTransferred = bytesTransferred;
    }

  }

  @Override
  protected List<IAMAction> getHandlerActions() {
    // Arrays.asList gives a fixed-size list view backed by authRoles.
    return Arrays.asList(authRoles);
  }

}
