/*
 * Exports web users as an XML payload for a command-center command, in one of three modes: a
 * single named user, a filtered search, or every user in the caller's domains. validate picks the
 * mode from which parameters are set, checks permissions, and loads either webUserVO or
 * webUserVOList. execute then encodes whichever of these was filled into XML, keeps it in
 * webUserXML and returns a localized success message. getResponseProperties returns that XML under
 * the key "webUser". execute relies on state that validate sets, so validate must run first on the
 * same instance.
 */
package com.evtenia.dpa.commandcenter.action;

import com.evtenia.commandcenter.CommandDefinition;
import com.evtenia.commandcenter.CommandParameter;
import com.evtenia.commandcenter.CommandParameterType;
import com.evtenia.commons.SortOrder;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.filters.FilterOption;
import com.evtenia.commons.security.DefaultPrincipal;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.commons.xmlbeans.AbstractXMLBean;
import com.evtenia.commons.xmlbeans.BeanConfig;
import com.evtenia.commons.xmlbeans.XMLBeanEncoder;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.commandcenter.CommandAuthorizationException;
import com.evtenia.dpa.commandcenter.CommandValidationException;
import com.evtenia.dpa.commandcenter.codec.EmptyListCodec;
import com.evtenia.dpa.commandcenter.codec.WebUserVOCodec;
import com.evtenia.dpa.commandcenter.codec.WebUserVOListCodec;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.security.AuthorizationAPI;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.dpa.j2ee.forms.webusers.WebUserCreationUtilities;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.filters.CheckboxFilter;
import com.evtenia.ga.core.filters.TextFilter;
import com.evtenia.ga.core.webusers.WebUserAPI;
import com.evtenia.ga.core.webusers.WebUserSearchRequest;
import com.evtenia.ga.core.webusers.WebUserSearchResults;
import com.evtenia.ga.ui.admin.webusers.ListWebUserForm;
import com.evtenia.ga.ui.admin.webusers.WebUserStatusQuery;

import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.stream.Collectors;

/**
 * Performs an export web users operation.
 */
public class ExportWebUserAction extends AbstractXMLBean implements ExternalActionInterface {

    /**
     * The name of the XML tag for this class.
     */
    private static final String TAG_NAME = "command";

    /** The command definition for this command. */
    private CommandDefinition commandDefinition;

    /**
     * The username of the user.
     */
    private String username;

    /**
     * The username search term.
     */
    private String usernameSearch;

    /**
     * The status search term.
     */
    private String statusSearch;

    /**
     * The first name search term.
     */
    private String firstNameSearch;

    /**
     * The last name search term.
     */
    private String lastNameSearch;

    /**
     * The organization search term.
     */
    private String organizationSearch;

    /**
     * The email search term.
     */
    private String emailSearch;

    /**
     * The backend user vo for the web-user search.
     */
    private List<WebUserVO> webUserVOList;

    /**
     * The vo for the web-user.
     */
    private WebUserVO webUserVO;

    /**
     * Is multi-entry search.
     */
    private boolean isMultiUser;

    /**
     * Login method name of the most recently loaded user.
     */
    private String loginMethodName;

    /**
     * The resulting XML payload.
     */
    private String webUserXML;

    /**
     * Creates a new export web users action.
     */
    public ExportWebUserAction() {
        // Every field starts null or false so that validate can tell which parameters the command
        // supplied, then the command definition is built once per instance.
        commandDefinition = null;
        webUserVO = null;
        isMultiUser = false;
        webUserVOList = null;
        loginMethodName = null;
        webUserXML = null;
        username = null;
        usernameSearch = null;
        statusSearch = null;
        firstNameSearch = null;
        lastNameSearch = null;
        organizationSearch = null;
        emailSearch = null;

        // The capacity is only a sizing hint; the list grows to hold the eight parameters added
        // below.
        List<CommandParameter> parameters = new ArrayList<>(5);

        parameters.add(new CommandParameter("username", false, CommandParameterType.STRING,
            getBundleString("description.exportWebUser.username")));

        parameters.add(new CommandParameter("usernameSearch", false,
            CommandParameterType.STRING,
            getBundleString("description.exportWebUser.usernameSearch")));

        parameters.add(new CommandParameter("statusSearch", false,
            CommandParameterType.STRING,
            getBundleString("description.exportWebUser.statusSearch")));

        parameters.add(new CommandParameter("firstNameSearch", false,
            CommandParameterType.STRING,
            getBundleString("description.exportWebUser.firstNameSearch")));

        parameters.add(new CommandParameter("lastNameSearch", false, CommandParameterType.STRING,
            getBundleString("description.exportWebUser.lastNameSearch")));

        parameters.add(new CommandParameter("organizationSearch", false,
            CommandParameterType.STRING,
            getBundleString("description.exportWebUser.organizationSearch")));

        parameters.add(new CommandParameter("emailSearch", false, CommandParameterType.STRING,
            getBundleString("description.exportWebUser.emailSearch")));

        // Its setter discards the value and its getter returns an empty string, so the exported
        // XML leaves this action only through getResponseProperties.
        parameters.add(new CommandParameter("webUserOutputFile", true, CommandParameterType.STRING,
            getBundleString("description.exportWebUser.webUserOutputFile")));

        commandDefinition = new CommandDefinition("exportWebUser",
            getBundleString("description.exportWebUser"), parameters);
    }

    @Override
    public void validate(DefaultPrincipal caller, UserSession session)
        throws CommandValidationException, CommandAuthorizationException {
        // A new list on each validate call keeps results from an earlier call out of this export,
        // and gives execute a non-null list to test for emptiness.
        webUserVOList = new ArrayList<>();

        // Any one non-empty search term selects multi-user mode; for example, setting only
        // emailSearch to "a" makes isMultiUser true.
        if (!StringUtilities.isEmpty(usernameSearch)
                || !StringUtilities.isEmpty(statusSearch)
                || !StringUtilities.isEmpty(firstNameSearch)
                || !StringUtilities.isEmpty(lastNameSearch)
                || !StringUtilities.isEmpty(organizationSearch)
                || !StringUtilities.isEmpty(emailSearch)) {
            isMultiUser = true;
        }

        // A username together with any search term is rejected, because single-user and search
        // exports cannot be combined.
        if (!StringUtilities.isEmpty(username) && isMultiUser) {
            String failedMessage = getBundleString("error.exportWebUser.invalidExportReq");
            throw new CommandValidationException(failedMessage);
        }

        // The modes are tried in order: a username gives a single export, then search terms give a
        // filtered export, and with neither set every visible user is exported.
        if (!StringUtilities.isEmpty(username)) {
            validateSingleUser(caller, session);
        } else if (isMultiUser) {
            validateMultiUser(caller, session);
        } else {
            validateAllUserExport(caller, session);
        }

    }

    @Override
    public String execute(DefaultPrincipal caller, UserSession session) throws Throwable {
        WebUserVOListCodec webUserCodec = new WebUserVOListCodec();
        StringWriter xmlWriter = new StringWriter();
        // -1 marks the single-user case; the list branches overwrite it with the list size, and
        // the check near the end uses it to choose the message.
        int userListSize = -1;

        if (webUserVO != null) {
            // validateSingleUser only stores the login method name in the field, so it is copied
            // onto the value object here before encoding.
            webUserVO.setLoginMethodName(loginMethodName);
            webUserCodec.addChild(new WebUserVOCodec(webUserVO));
        } else {
            if (!webUserVOList.isEmpty()) {
                userListSize = webUserVOList.size();
                for (WebUserVO user : webUserVOList) {
                    webUserCodec.addChild(new WebUserVOCodec(user));
                }
            } else {
                // When the search found nothing, an EmptyListCodec named "webUser" is added so the
                // list codec still has a child to encode.
                userListSize = 0;
                EmptyListCodec emptyListCodec = new EmptyListCodec("webUser");
                webUserCodec.addChild(emptyListCodec);
            }
        }

        BeanConfig beanConfig = BeanConfig.getDefaultConfig();
        // Tidy output is turned on before the encoder is built from this config.
        beanConfig.setTidyOutput(true);
        XMLBeanEncoder encoder = new XMLBeanEncoder(beanConfig);
        encoder.encode(webUserCodec, xmlWriter);
        webUserXML = xmlWriter.toString();

        // For example, three exported users give userListSize 3 and the multi-export message with
        // 3, while a single export keeps -1 and the message is formatted with the username.
        if (userListSize != -1) {
            return MessageFormat.format(getBundleString("info.exportWebUser.multiExportSuccessful"),
                userListSize);
        }
        return MessageFormat.format(getBundleString("info.exportWebUser.exportSuccessful"), username);
    }

    /**
     * Looks the user up by name, reloads it with details, then checks the export permission and
     * then domain access, in that order; success leaves webUserVO and loginMethodName set for
     * execute.
     */
    private void validateSingleUser(DefaultPrincipal caller, UserSession session)
        throws CommandValidationException, CommandAuthorizationException {
        try {
            try {
                // A missing user is reported as an authorization failure with the notFound
                // message, not as a validation failure.
                webUserVO = WebUserAPI.find(session, username);
            } catch (NoDataFoundException e) {
                String errorMrg = MessageFormat.format(getBundleString("error.exportWebUser.notFound"), username);
                throw new CommandAuthorizationException(errorMrg);
            }
            try {
                // The details are loaded by the id from the first lookup and replace the value
                // found by name.
                webUserVO = WebUserAPI.getDetails(session, webUserVO.getId(),
                    true, true, true, false);
            } catch (NoDataFoundException e) {
                String errorMrg = MessageFormat.format(getBundleString("error.exportWebUser.notFound"), username);
                throw new CommandAuthorizationException(errorMrg, e);
            }
            // Without the export permission for this user the command fails with no message.
            if (!AuthorizationAPI.isWebUserActionAllowed(IAMAction.WEBUSERS_EXPORT,
                new AuthorizationContext(caller.getId()), webUserVO)) {
                throw new CommandAuthorizationException();
            }

            loginMethodName = WebUserCreationUtilities.getLoginMethodName(webUserVO);
            // Passing the permission check is not enough; the caller must also have access to the
            // user's domain, or a validation error naming the user is raised.
            if (!DomainAPI.isAccessToDomainAllowed(caller.getId(), webUserVO.getDomain().getId())) {
                String failedMessage = MessageFormat.format(getBundleString("error.exportWebUser.notAuthorized"),
                    webUserVO.getName());
                throw new CommandValidationException(failedMessage);
            }
        } catch (CommandValidationException e) {
            // Command exceptions are rethrown unchanged so that the broad catch below wraps only
            // other failures into a CommandValidationException.
            throw e;
        } catch (CommandAuthorizationException e) {
            throw e;
        } catch (Exception e) {
            throw new CommandValidationException(e);
        }
    }

    /**
     * Turns each non-empty search term into a query filter and runs a search limited to the
     * caller's consolidated domains.
     */
    private void validateMultiUser(DefaultPrincipal caller, UserSession session)
        throws CommandAuthorizationException, CommandValidationException {
        List queryFilters = new ArrayList<>();
        TextFilter userNameFilter = null;
        CheckboxFilter statusFilter = null;
        TextFilter fNameFilter = null;
        TextFilter lNameFilter = null;
        TextFilter orgFilter = null;
        TextFilter emailFilter = null;

        if (!StringUtilities.isEmpty(usernameSearch)) {
            // Each text filter is built from a filter name, a column name and a further
            // identifier, then given the raw search term.
            userNameFilter = new TextFilter("usernameSearch",
                "user_name", "usernameSearchFilter");
            userNameFilter.setValue(usernameSearch);

            queryFilters.add(userNameFilter);
        }

        if (!StringUtilities.isEmpty(statusSearch)) {
            statusFilter = new CheckboxFilter("statusSearch",
                "statusSearchFilter", session.getLocale());
            ListWebUserForm.SearchStatus webUserStatus = null;

            try {
                // An unrecognized status label is turned into the invalidStatus message rather
                // than passing the IllegalArgumentException on.
                webUserStatus = ListWebUserForm.SearchStatus.parseLabel(statusSearch);
            } catch (IllegalArgumentException e) {
                String failMsg = MessageFormat.format(getBundleString("error.exportWebUser.invalidStatus"), statusSearch);
                throw new CommandValidationException(failMsg);
            }

            // ANY parses as a valid label but would not narrow the search, so it is rejected with
            // the same invalidStatus message.
            if (webUserStatus == ListWebUserForm.SearchStatus.ANY) {
                String failMsg = MessageFormat.format(getBundleString("error.exportWebUser.invalidStatus"), statusSearch);
                throw new CommandValidationException(failMsg);
            }

            // The status filter gets exactly one selected option, carrying the parsed status code
            // with an empty label, and uses WebUserStatusQuery to build its query.
            List<FilterOption> statusOptions = new ArrayList<>();
            FilterOption statusOption = new FilterOption(webUserStatus.getCode(), "");
            statusOptions.add(statusOption);
            statusFilter.setSelectedOptions(statusOptions);
            statusFilter.setCustomQuery(new WebUserStatusQuery());

            queryFilters.add(statusFilter);
        }

        if (!StringUtilities.isEmpty(firstNameSearch)) {
            fNameFilter = new TextFilter("firstNameSearch", "user_fname",
                "firstNameSearchFilter");
            fNameFilter.setValue(firstNameSearch);

            queryFilters.add(fNameFilter);
        }

        if (!StringUtilities.isEmpty(lastNameSearch)) {
            lNameFilter = new TextFilter("lastNameSearch", "user_lname",
                "lastNameSearchFilter");
            lNameFilter.setValue(lastNameSearch);

            queryFilters.add(lNameFilter);
        }

        if (!StringUtilities.isEmpty(organizationSearch)) {
            orgFilter = new TextFilter("orgSearch",
                "user_org", "orgSearchFilter");
            orgFilter.setValue(organizationSearch);

            queryFilters.add(orgFilter);
        }

        if (!StringUtilities.isEmpty(emailSearch)) {
            emailFilter = new TextFilter("emailSearch",
                "user_email", "emailSearchFilter");
            emailFilter.setValue(emailSearch);

            queryFilters.add(emailFilter);
        }

        WebUserSearchRequest searchRequest = null;

        try {
            // Results are sorted ascending by user_name; a DAOException while reading the caller's
            // domains becomes an authorization failure with the generic unknown message.
            searchRequest = new WebUserSearchRequest(queryFilters,
                DomainAPI.getConsolidatedDomainsForUser(caller.getId()), Integer.MAX_VALUE,
                0, "user_name",
                SortOrder.ASCENDING, false);
        } catch (DAOException e) {
            String failMsg = getBundleString("error.exportWebUser.unknown");
            throw new CommandAuthorizationException(failMsg);
        }

        searchRequestToVOList(searchRequest, caller, session);

    }

    /**
     * Runs the same kind of search as validateMultiUser but with a null filter list, so the
     * caller's consolidated domains are the only limit.
     */
    private void validateAllUserExport(DefaultPrincipal caller, UserSession session)
        throws CommandAuthorizationException, CommandValidationException {
        WebUserSearchRequest searchRequest = null;

        try {
            searchRequest = new WebUserSearchRequest(null,
                DomainAPI.getConsolidatedDomainsForUser(caller.getId()), Integer.MAX_VALUE,
                0, "user_name",
                SortOrder.ASCENDING, false);
        } catch (DAOException e) {
            String failMsg = getBundleString("error.exportWebUser.unknown");
            throw new CommandAuthorizationException(failMsg);
        }

        searchRequestToVOList(searchRequest, caller, session);
    }

    /**
     * Runs the search, keeps only the users the caller may export, and reloads each of them with
     * details into webUserVOList.
     */
    private void searchRequestToVOList(WebUserSearchRequest searchRequest,
        DefaultPrincipal caller, UserSession session)
            throws CommandAuthorizationException, CommandValidationException {
        WebUserSearchResults searchResults = null;

        try {
            // A DAOException from the search is reported as an authorization failure, while one
            // from the detail load below becomes a validation failure.
            searchResults = WebUserAPI.search(searchRequest);
        } catch (DAOException e) {
            String failMsg = getBundleString("error.exportWebUser.unknown");
            throw new CommandAuthorizationException(failMsg);
        }

        // Only users the caller may export are loaded in detail
        for (WebUserVO webUserVO : searchResults.getUsers().stream().filter(uvo -> AuthorizationAPI
            .isWebUserActionAllowed(IAMAction.WEBUSERS_EXPORT,
                new AuthorizationContext(caller.getId()), uvo)).collect(Collectors.toList())) {
            WebUserVO vo = null;

            try {
                // If one detail load fails, the whole export fails, even though some users may
                // already have been added to the list.
                vo = WebUserAPI.getDetails(session, webUserVO.getId(),
                    true, true, true, true);
            } catch (DAOException e) {
                String failMsg = getBundleString("error.exportWebUser.unknown");
                throw new CommandValidationException(failMsg);
            }

            // The login method name is set on each value object here, so execute does not need the
            // field for list exports; the field keeps only the last user's value.
            loginMethodName = WebUserCreationUtilities.getLoginMethodName(vo);
            vo.setLoginMethodName(loginMethodName);
            this.webUserVOList.add(vo);
        }
    }

    @Override
    public Map<String, String> getResponseProperties() {
        // If execute has not run, webUserXML is still null and that null is what gets stored under
        // "webUser".
        Map<String, String> retMap = new HashMap<>();

        retMap.put("webUser", webUserXML);
        return retMap;
    }

    public String getUsernameElement() {
        return username;
    }

    public void setUsernameElement(String username) {
        this.username = username;
    }

    public String getWebUserOutputFileElement() {
        // Always empty, because the output file name is never stored.
        return "";
    }

    public void setWebUserOutputFileElement(String p_WebUserXML) {
    }

    /**
     * @return Returns the first name search term.
     */
    public String getFirstNameSearchElement() {
        return firstNameSearch;
    }

    /**
     * @param p_FirstName The first name search term.
     */
    public void setFirstNameSearchElement(String p_FirstName) {
        // Any non-empty value here switches validate into multi-user mode.
        this.firstNameSearch = p_FirstName;
    }

    /**
     * @return Returns the last name search term.
     */
    public String getLastNameSearchElement() {
        return lastNameSearch;
    }

    /**
     * @param p_LastName The last name search term.
     */
    public void setLastNameSearchElement(String p_LastName) {
        this.lastNameSearch = p_LastName;
    }

    /**
     * @return Returns the organization search term.
     */
    public String getOrganizationSearchElement() {
        return organizationSearch;
    }

    /**
     * @param p_Organization The organization search term.
     */
    public void setOrganizationSearchElement(String p_Organization) {
        // The organization term is matched against the user_org column in validateMultiUser.
        this.organizationSearch = p_Organization;
    }

    /**
     * @return Returns the email search term.
     */
    public String getEmailSearchElement() {
        return emailSearch;
    }

    /**
     * @param p_Email The email search term.
     */
    public void setEmailSearchElement(String p_Email) {
        // The email term is matched against the user_email column in validateMultiUser.
        this.emailSearch = p_Email;
    }

    /**
     * @return Returns the status search term.
     */
    public String getStatusSearchElement() {
        return statusSearch;
    }

    /**
     * @param p_StatusSearch The status search term.
     */
    public void setStatusSearchElement(String p_StatusSearch) {
        // The value must parse as a SearchStatus label other than ANY, or validate fails.
        this.statusSearch = p_StatusSearch;
    }

    /**
     * @return Returns the user name search term.
     */
    public String getUsernameSearchElement() {
        return usernameSearch;
    }

    /**
     * @param p_UserNameSearch The user name search term.
     */
    public void setUsernameSearchElement(String p_UserNameSearch) {
        // The user name term is matched against the user_name column, which is also the sort
        // column for search exports.
        this.usernameSearch = p_UserNameSearch;
    }

    @Override
    public CommandDefinition getCommandDefinition() {
        // Built once in the constructor, with one entry for each bean element this action accepts.
        return commandDefinition;
    }

    @Override
    public String getTagName() {
        // Every instance uses the same XML tag, "command".
        return TAG_NAME;
    }

    protected static String getBundleString(String p_Key) {
        // The bundle is resolved on every call with the system log locale from DPASettings, not
        // the session locale, so every message comes out in that locale; a missing key makes
        // getString throw MissingResourceException.
        ResourceBundle rb = ResourceBundle.getBundle(
            "com.evtenia.dpa.commandcenter.action.ExportWebUserActionMessages",
            DPASettings.getCurrentSettings().getSystemLogLocale());

        return rb.getString(p_Key);
    }
}
