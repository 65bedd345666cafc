package com.evtenia.dpa.commandcenter.action;

import com.evtenia.commandcenter.CommandDefinition;
import com.evtenia.commandcenter.CommandParameter;
import com.evtenia.commandcenter.CommandParameterType;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.KeyLocation;
import com.evtenia.commons.net.IPAddressFilterType;
import com.evtenia.commons.security.DefaultPrincipal;
import com.evtenia.commons.util.DayOfWeekUtilities;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.commons.xmlbeans.AbstractXMLBean;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.commandcenter.CommandAuthorizationException;
import com.evtenia.dpa.commandcenter.CommandValidationException;
import com.evtenia.dpa.commandcenter.codec.LimitedDayCodec;
import com.evtenia.dpa.commandcenter.codec.LimitedDayListCodec;
import com.evtenia.dpa.commandcenter.codec.ServicePermissionCodec;
import com.evtenia.dpa.commandcenter.codec.ServicePermissionListCodec;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.GoDriveAccessType;
import com.evtenia.dpa.dao.WebUserDAO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.dao.defs.WebUserDataDefinition;
import com.evtenia.dpa.dao.rdbms.RDBMSDAOFactory;
import com.evtenia.dpa.ghttps.as.WhenFileExists;
import com.evtenia.dpa.ghttps.servlets.AuthType;
import com.evtenia.dpa.ghttps.servlets.ServicePermission;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.security.AuthorizationAPI;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.dpa.security.WebUserValidationException;
import com.evtenia.dpa.security.WebUserValidationUtils;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.kms.KeyVaultAPI;
import com.evtenia.ga.core.loginmethod.LoginMethodAPI;
import com.evtenia.ga.core.sms.countrycode.CountryCodeAPI;
import com.evtenia.ga.core.webusers.WebUserAPI;
import com.evtenia.ga.data.auth.TwoFactorAuthType;
import com.evtenia.ga.data.db.DiskQuotaOption;
import com.evtenia.ga.data.db.DiskQuotaUnit;
import com.evtenia.ga.data.db.loginmethod.LoginMethodUserType;
import com.evtenia.ga.data.db.loginmethod.LoginMethodVO;
import com.evtenia.ga.data.db.sms.countrycode.CountryCodeVO;

import java.sql.Timestamp;
import java.text.MessageFormat;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An <code>ExternalActionInterface</code> implementation used to update web
 * users.
 * <p>
 * This <code>ExternalActionInterface</code> is associated with the
 * 'updateWebUser' command.
 * 
 */
public class UpdateWebUserAction extends AbstractXMLBean implements ExternalActionInterface {
  // The command name.
  private static String COMMAND_NAME = "updateWebUser";

  // The XML Tag Name.
  private static final String TAG_NAME = "command";

  // Class Attributes
  private static Logger LOGGER = LoggerFactory
      .getLogger(UpdateWebUserAction.class);

  /**
   * The keyword values are matched ignoring case. Their stored meaning differs by parameter, for
   * example -1 for the password interval and 0 for the login method.
   */
  private static final String DEFAULT_PARM_VALUE = "*default";
  private static final String NEVER_PARM_VALUE = "*never";
  private static final String UNLIMITED_PARM_VALUE = "*unlimited";
  private static final String HOME_FOLDER_PARM_VALUE = "*home";

  /**
   * This limit covers the AS2 ID, key names and the MDN signature key password.
   */
  private static final int KEY_NAME_LENGTH = 128;
  /**
   * This limit covers only the AS2 message decryption key password.
   */
  private static final int KEY_PASSWORD_LENGTH = 152;

  /**
   * Each constant pairs the code stored on the user with the protocol parameters that accept it.
   * The lists show that HTTPS takes no BOTH and that PUBLICKEY is accepted only for SFTP.
   */
  private enum AuthTypeParameter {
    PASSWORD("P", "httpsAuthType", "as2AuthType", "ftpesAuthType", "ftpsAuthType", "gofastAuthType", "sftpAuthType",
        "pesitAuthType", "as4AuthType"),
    CERTIFICATE("C", "httpsAuthType", "as2AuthType", "ftpesAuthType", "ftpsAuthType", "gofastAuthType", "pesitAuthType",
        "as4AuthType"),
    BOTH("B", "as2AuthType", "ftpesAuthType", "ftpsAuthType", "gofastAuthType", "sftpAuthType", "pesitAuthType",
        "as4AuthType"), EITHER("E", "httpsAuthType", "as2AuthType", "ftpesAuthType", "ftpsAuthType", "gofastAuthType",
            "sftpAuthType", "pesitAuthType", "as4AuthType"),
    PUBLICKEY("K", "sftpAuthType");

    private String code = null;
    private String[] parameters = null;

    AuthTypeParameter(String code, String... parameters) {
      this.code = code;
      this.parameters = parameters;
    }

    public String getCode() {
      return code;
    }

    /**
     * Parameter names match without regard to case.
     */
    public boolean isValidParameter(String parameter) {
      for (String parmName : parameters) {
        if (parmName.equalsIgnoreCase(parameter)) {
          return true;
        }
      }
      return false;
    }

    /**
     * This is true for CERTIFICATE, BOTH and EITHER, which is why those types need a fingerprint
     * before they can be set.
     */
    public boolean isFingerprintRequired() {
      if (this == PUBLICKEY || this == PASSWORD) {
        return false;
      }
      return true;
    }

    /**
     * The match is on the constant name, not the stored code, and ignores case: "either" gives
     * EITHER, while "E" is rejected. An unknown name throws IllegalArgumentException, which
     * validateAuthType turns into a CommandValidationException.
     */
    public static AuthTypeParameter parseName(String name) {
      for (AuthTypeParameter value : AuthTypeParameter.values()) {
        if (value.toString().equalsIgnoreCase(name)) {
          return value;
        }
      }
      throw new IllegalArgumentException("Invalid AuthType Name: " + name);
    }
  }

  // The web user that will be updated
  private WebUserVO webUserVO = null;

  // Member Variables.
  private String userName = null;
  private Boolean enabled = null;
  private String firstName = null;
  private String lastName = null;
  private String organization = null;
  private String description = null;
  private String email = null;
  private String phoneNumber = null;

  private CommandDefinition commandDefinition = null;
  private boolean wasEnabled = false;

  // Phone number parameters
  private String mobilePhoneCountry = null;
  private String mobilePhoneNumber = null;

  // Login Method parameters
  private String loginMethod = null;

  // if loginMethod is InternalAuthentication, they can be set
  private Boolean allowUserToChangePassword = null;
  private String passwordExpirationInterval = null;

  // if loginMethod is auth certificate validation, the key location can be set
  private String authCertificateKeyLocation = null;
  private String authCertificateKeyVault = null;

  // Authentication parameters
  private String httpsAuthType = null;
  private String as2AuthType = null;
  private String as4AuthType = null;
  private String ftpesAuthType = null;
  private String ftpsAuthType = null;
  private String gofastAuthType = null;
  private String sftpAuthType = null;
  private String pesitAuthType = null;

  // Fingerprints
  private String httpsFingerprint = null;
  private String as2Fingerprint = null;
  private String as4Fingerprint = null;
  private String ftpesFingerprint = null;
  private String ftpsFingerprint = null;
  private String gofastFingerprint = null;
  private String pesitFingerprint = null;

  // Two Factor Authentication
  private String httpsTwoFactorAuthType = null;

  // Service permissions
  private ServicePermissionListCodec servicePermissions = null;

  // GoDrive parameters
  private Boolean goDrivePermission = null;
  private String goDriveAccess = null;
  private String goDriveDiskSpaceLimit = null;
  private Boolean goDriveLinkPermission = null;

  // GoDrive permission parameters
  private Boolean secureFoldersPermission = null;
  private Boolean secureFormsPermission = null;
  private Boolean sendSecureMailPermission = null;
  private Boolean sendInvitationsPermission = null;
  private Boolean viewActivityReportPermission = null;

  // Advanced IP filtering parameters
  private String maxConcurrentSessions = null;
  private Boolean enableIpFilter = null;
  private String ipFilterType = null;

  // Limit Access parameters
  private String accountExpiresOn = null;
  private String limitTimeOfDay = null;
  private LimitedDayListCodec limitedDays = null;
  private String inactiveDays = null;

  // AS2 configuration parameters
  private String as2Id = null;
  private String as2MessageDecryptionKeyLocation = null;
  private String as2MessageDecryptionKeyVault = null;
  private String as2MessageDecryptionKeyName = null;
  private String as2MessageDecryptionKeyPassword = null;
  private String as2SignatureKeyLocation = null;
  private String as2SignatureKeyVault = null;
  private String as2SignatureKeyName = null;
  private String as2DefaultUploadFolder = null;
  private String as2WhenFileExists = null;
  private String as2RequireEncryption = null;
  private String as2RequireSignature = null;
  private String as2RequireAuthentication = null;
  private String as2AsynchronousMDNApproval = null;
  private String as2MDNSignatureKeyLocation = null;
  private String as2MDNSignatureKeyVault = null;
  private String as2MDNSignatureKeyName = null;
  private String as2MDNSignatureKeyPassword = null;
  private String as2SignatureAlgorithmFormat = null;

  // Additional parameters
  private Boolean addressBookPersonal = null;
  private Boolean addressBookRestrictShared = null;
  private String authenticationAlias = null;

  /**
   * The UpdateWebUser action constructor.
   */
  public UpdateWebUserAction() {
    // Build the CommandDefinition object.
    List<CommandParameter> parmList = new ArrayList<>(8);
    CommandParameter parm = null;

    // userName is the only required parameter. Every other parameter is optional and, when absent,
    // leaves the stored value untouched.
    parm = new CommandParameter("userName", true, CommandParameterType.STRING,
        getBundleString("description.updatewebuser.username"));
    parmList.add(parm);

    parm = new CommandParameter("firstName", false, CommandParameterType.STRING,
        getBundleString("description.updatewebuser.firstname"));
    parmList.add(parm);

    parm = new CommandParameter("lastName", false, CommandParameterType.STRING,
        getBundleString("description.updatewebuser.lastname"));
    parmList.add(parm);

    parm = new CommandParameter("organization", false, CommandParameterType.STRING,
        getBundleString("description.updatewebuser.organization"));
    parmList.add(parm);

    parm = new CommandParameter("description", false, CommandParameterType.STRING,
        getBundleString("description.updatewebuser.description"));
    parmList.add(parm);

    parm = new CommandParameter("email", false, CommandParameterType.STRING,
        getBundleString("description.updatewebuser.email"));
    parmList.add(parm);

    parm = new CommandParameter("phoneNumber", false, CommandParameterType.STRING,
        getBundleString("description.updatewebuser.phonenumber"));
    parmList.add(parm);

    parm = new CommandParameter("enabled", false, CommandParameterType.BOOLEAN,
        getBundleString("description.updatewebuser.enabled"));
    parmList.add(parm);

    // Phone number parameters
    parm = new CommandParameter("mobilePhoneCountry", false, CommandParameterType.STRING,
        getBundleString("description.updatewebuser.mobilePhoneCountry"));
    parmList.add(parm);

    parm = new CommandParameter("mobilePhoneNumber", false, CommandParameterType.STRING,
        getBundleString("description.updatewebuser.mobilePhoneNumber"));
    parmList.add(parm);

    // Login Method parameters
    parm = new CommandParameter("loginMethod", false, CommandParameterType.STRING,
        getBundleString("description.updatewebuser.loginMethod"));
    parmList.add(parm);

    // if loginMethod is InternalAuthentication, they can be set
    parm = new CommandParameter("allowUserToChangePassword", false, CommandParameterType.BOOLEAN,
        getBundleString("description.updatewebuser.allowUserToChangePassword"));
    parmList.add(parm);

    parm = new CommandParameter("passwordExpirationInterval", false, CommandParameterType.STRING,
        getBundleString("description.updatewebuser.passwordExpirationInterval"));
    parmList.add(parm);

    // if loginMethod is auth certificate validation, the key location can be set
    parm = new CommandParameter("authCertificateKeyLocation", false, CommandParameterType.STRING,
        getBundleString("description.updatewebuser.authCertificateKeyLocation"));
    parmList.add(parm);

    parm = new CommandParameter("authCertificateKeyVault", false, CommandParameterType.STRING,
        getBundleString("description.updatewebuser.authCertificateKeyVault"));
    parmList.add(parm);

    // Authentication parameters
    parm = new CommandParameter("httpsAuthType", false, CommandParameterType.STRING,
        getBundleString("description.updatewebuser.httpsAuthType"));
    parmList.add(parm);

    parm = new CommandParameter("as2AuthType", false, CommandParameterType.STRING,
        getBundleString("description.updatewebuser.as2AuthType"));
    parmList.add(parm);

    parm = new CommandParameter("as4AuthType", false, CommandParameterType.STRING,
        getBundleString("description.updatewebuser.as4AuthType"));
    parmList.add(parm);

    parm = new CommandParameter("ftpesAuthType", false, CommandParameterType.STRING,
        getBundleString("description.updatewebuser.ftpesAuthType"));
    parmList.add(parm);

    parm = new CommandParameter("ftpsAuthType", false, CommandParameterType.STRING,
        getBundleString("description.updatewebuser.ftpsAuthType"));
    parmList.add(parm);

    parm = new CommandParameter("gofastAuthType", false, CommandParameterType.STRING,
        getBundleString("description.updatewebuser.gofastAuthType"));
    parmList.add(parm);

    parm = new CommandParameter("pesitAuthType", false, CommandParameterType.STRING,
        getBundleString("description.updatewebuser.pesitAuthType"));
    parmList.add(parm);

    parm = new CommandParameter("sftpAuthType", false, CommandParameterType.STRING,
        getBundleString("description.updatewebuser.sftpAuthType"));
    parmList.add(parm);

    // Fingerprints
    parm = new CommandParameter("httpsFingerprint", false, CommandParameterType.STRING,
        getBundleString("description.updatewebuser.httpsFingerprint"));
    parmList.add(parm);

    parm = new CommandParameter("as2Fingerprint", false, CommandParameterType.STRING,
        getBundleString("description.updatewebuser.as2Fingerprint"));
    parmList.add(parm);

    parm = new CommandParameter("as4Fingerprint", false, CommandParameterType.STRING,
        getBundleString("description.updatewebuser.as4Fingerprint"));
    parmList.add(parm);

    parm = new CommandParameter("ftpesFingerprint", false, CommandParameterType.STRING,
        getBundleString("description.updatewebuser.ftpesFingerprint"));
    parmList.add(parm);

    parm = new CommandParameter("ftpsFingerprint", false, CommandParameterType.STRING,
        getBundleString("description.updatewebuser.ftpsFingerprint"));
    parmList.add(parm);

    parm = new CommandParameter("gofastFingerprint", false, CommandParameterType.STRING,
        getBundleString("description.updatewebuser.gofastFingerprint"));
    parmList.add(parm);

    parm = new CommandParameter("pesitFingerprint", false, CommandParameterType.STRING,
        getBundleString("description.updatewebuser.pesitFingerprint"));
    parmList.add(parm);

    // Two Factor Authentication parameter
    parm = new CommandParameter("httpsTwoFactorAuthType", false, CommandParameterType.STRING,
        getBundleString("description.updatewebuser.httpsTwoFactorAuthType"));
    parmList.add(parm);

    // Add service permissions
    parm = new CommandParameter("servicePermissions", false, CommandParameterType.LIST,
        getBundleString("description.parameter.servicePermissions"));
    parmList.add(parm);

    // GoDrive parameters
    parm = new CommandParameter("goDrivePermission", false, CommandParameterType.BOOLEAN,
        getBundleString("description.updatewebuser.goDrivePermission"));
    parmList.add(parm);

    parm = new CommandParameter("goDriveAccess", false, CommandParameterType.STRING,
        getBundleString("description.updatewebuser.goDriveAccess"));
    parmList.add(parm);

    parm = new CommandParameter("goDriveDiskSpaceLimit", false, CommandParameterType.STRING,
        getBundleString("description.updatewebuser.goDriveDiskSpaceLimit"));
    parmList.add(parm);

    parm = new CommandParameter("goDriveLinkPermission", false, CommandParameterType.STRING,
        getBundleString("description.updatewebuser.goDriveLinkPermission"));
    parmList.add(parm);

    // GoDrive permission parameters
    parm = new CommandParameter("secureFoldersPermission", false, CommandParameterType.BOOLEAN,
        getBundleString("description.updatewebuser.secureFoldersPermission"));
    parmList.add(parm);

    parm = new CommandParameter("secureFormsPermission", false, CommandParameterType.BOOLEAN,
        getBundleString("description.updatewebuser.secureFormsPermission"));
    parmList.add(parm);

    parm = new CommandParameter("sendSecureMailPermission", false, CommandParameterType.BOOLEAN,
        getBundleString("description.updatewebuser.sendSecureMailPermission"));
    parmList.add(parm);

    parm = new CommandParameter("sendInvitationsPermission", false, CommandParameterType.BOOLEAN,
        getBundleString("description.updatewebuser.sendInvitationsPermission"));
    parmList.add(parm);

    parm = new CommandParameter("viewActivityReportPermission", false, CommandParameterType.BOOLEAN,
        getBundleString("description.updatewebuser.viewActivityReportPermission"));
    parmList.add(parm);

    // Advanced IP filtering parameters
    parm = new CommandParameter("maxConcurrentSessions", false, CommandParameterType.STRING,
        getBundleString("description.updatewebuser.maxConcurrentSessions"));
    parmList.add(parm);

    parm = new CommandParameter("enableIpFilter", false, CommandParameterType.STRING,
        getBundleString("description.updatewebuser.enableIpFilter"));
    parmList.add(parm);

    parm = new CommandParameter("ipFilterType", false, CommandParameterType.STRING,
        getBundleString("description.updatewebuser.ipFilterType"));
    parmList.add(parm);

    // Limit Access parameters
    parm = new CommandParameter("accountExpiresOn", false, CommandParameterType.STRING,
        getBundleString("description.updatewebuser.accountExpiresOn"));
    parmList.add(parm);

    parm = new CommandParameter("limitTimeOfDay", false, CommandParameterType.STRING,
        getBundleString("description.updatewebuser.limitTimeOfDay"));
    parmList.add(parm);

    // Add the limitedDays parameter
    parm = new CommandParameter("limitedDays", false, CommandParameterType.LIST,
        getBundleString("description.parameter.limitDaysOfWeek"));
    parmList.add(parm);

    parm = new CommandParameter("inactiveDays", false, CommandParameterType.STRING,
        getBundleString("description.updatewebuser.inactiveDays"));
    parmList.add(parm);

    // AS2 configuration parameters
    parm = new CommandParameter("as2Id", false, CommandParameterType.STRING,
        getBundleString("description.updatewebuser.as2Id"));
    parmList.add(parm);

    parm = new CommandParameter("as2MessageDecryptionKeyLocation", false, CommandParameterType.STRING,
        getBundleString("description.updatewebuser.as2MessageDecryptionKeyLocation"));
    parmList.add(parm);

    parm = new CommandParameter("as2MessageDecryptionKeyVault", false, CommandParameterType.STRING,
        getBundleString("description.updatewebuser.as2MessageDecryptionKeyVault"));
    parmList.add(parm);

    parm = new CommandParameter("as2MessageDecryptionKeyName", false, CommandParameterType.STRING,
        getBundleString("description.updatewebuser.as2MessageDecryptionKeyName"));
    parmList.add(parm);

    parm = new CommandParameter("as2MessageDecryptionKeyPassword", false, CommandParameterType.STRING,
        getBundleString("description.updatewebuser.as2MessageDecryptionKeyPassword"));
    parmList.add(parm);

    parm = new CommandParameter("as2SignatureKeyLocation", false, CommandParameterType.STRING,
        getBundleString("description.updatewebuser.as2SignatureKeyLocation"));
    parmList.add(parm);

    parm = new CommandParameter("as2SignatureKeyVault", false, CommandParameterType.STRING,
        getBundleString("description.updatewebuser.as2SignatureKeyVault"));
    parmList.add(parm);

    parm = new CommandParameter("as2SignatureKeyName", false, CommandParameterType.STRING,
        getBundleString("description.updatewebuser.as2SignatureKeyName"));
    parmList.add(parm);

    parm = new CommandParameter("as2DefaultUploadFolder", false, CommandParameterType.STRING,
        getBundleString("description.updatewebuser.as2DefaultUploadFolder"));
    parmList.add(parm);

    parm = new CommandParameter("as2WhenFileExists", false, CommandParameterType.STRING,
        getBundleString("description.updatewebuser.as2WhenFileExists"));
    parmList.add(parm);

    parm = new CommandParameter("as2RequireEncryption", false, CommandParameterType.STRING,
        getBundleString("description.updatewebuser.as2RequireEncryption"));
    parmList.add(parm);

    parm = new CommandParameter("as2RequireSignature", false, CommandParameterType.STRING,
        getBundleString("description.updatewebuser.as2RequireSignature"));
    parmList.add(parm);

    parm = new CommandParameter("as2RequireAuthentication", false, CommandParameterType.STRING,
        getBundleString("description.updatewebuser.as2RequireAuthentication"));
    parmList.add(parm);

    parm = new CommandParameter("as2AsynchronousMDNApproval", false, CommandParameterType.STRING,
        getBundleString("description.updatewebuser.as2AsynchronousMDNApproval"));
    parmList.add(parm);

    parm = new CommandParameter("as2MDNSignatureKeyLocation", false, CommandParameterType.STRING,
        getBundleString("description.updatewebuser.as2MDNSignatureKeyLocation"));
    parmList.add(parm);

    parm = new CommandParameter("as2MDNSignatureKeyVault", false, CommandParameterType.STRING,
        getBundleString("description.updatewebuser.as2MDNSignatureKeyVault"));
    parmList.add(parm);

    parm = new CommandParameter("as2MDNSignatureKeyName", false, CommandParameterType.STRING,
        getBundleString("description.updatewebuser.as2MDNSignatureKeyName"));
    parmList.add(parm);

    parm = new CommandParameter("as2MDNSignatureKeyPassword", false, CommandParameterType.STRING,
        getBundleString("description.updatewebuser.as2MDNSignatureKeyPassword"));
    parmList.add(parm);

    parm = new CommandParameter("as2SignatureAlgorithmFormat", false, CommandParameterType.STRING,
        getBundleString("description.updatewebuser.as2SignatureAlgorithmFormat"));
    parmList.add(parm);

    // Additional parameters
    parm = new CommandParameter("addressBookPersonal", false, CommandParameterType.STRING,
        getBundleString("description.updatewebuser.addressBookPersonal"));
    parmList.add(parm);

    parm = new CommandParameter("addressBookRestrictShared", false, CommandParameterType.STRING,
        getBundleString("description.updatewebuser.addressBookRestrictShared"));
    parmList.add(parm);

    parm = new CommandParameter("authenticationAlias", false, CommandParameterType.STRING,
        getBundleString("description.updatewebuser.authenticationAlias"));
    parmList.add(parm);

    // Create the command description.
    commandDefinition = new CommandDefinition(COMMAND_NAME, getBundleString("description.updatewebuser"), parmList);
  }

  /**
   * Validates this command by examining the userName and attempting to locate
   * the web user in the database.
   *
   * @param principal
   *          The user's principal which is requesting validation of this
   *          command.
   * @param session
   *          The current UserSession
   * @throws CommandValidationException
   *           if the command is not valid.
   * @throws CommandAuthorizationException
   *           if the user's principal does not have the authority to execute
   *           this validation of this command.
   */
  @Override
  public void validate(DefaultPrincipal principal,
      UserSession session) throws CommandValidationException, CommandAuthorizationException {
    RDBMSDAOFactory daoFactory = RDBMSDAOFactory.getInstance();
    String message = "";
    WebUserDAO webUserDAO = daoFactory.getWebUserDAO();
    boolean changed = false;

    // make sure user name is not null
    if (StringUtilities.isEmpty(userName)) {
      message = getBundleString("error.userName.required");
      throw new CommandValidationException(message);
    }

    try {
      // Get the details of the web user by name
      webUserVO = webUserDAO.findWebUser(userName, false);
      // The detailed copy replaces the looked-up one. Every later check reads this copy and every
      // change is written to it, and execute saves it. validate builds the whole update in memory
      // and execute only persists it.
      webUserVO = webUserDAO.getDetails(webUserVO, true, true, true, false, -1);
    } catch (NoDataFoundException e) {
      message = MessageFormat.format(getBundleString("error.userNotFound"), userName);
      // An unknown user is reported as an authorization failure, the same exception type as a
      // refused caller below. A database failure is a validation failure.
      throw new CommandAuthorizationException(message, e);
    } catch (DAOException e) {
      LOGGER.error(e.getMessage(), e);
      message = MessageFormat.format(getBundleString("error.unknown"), userName, e.getMessage());
      throw new CommandValidationException(message, e);
    }

    // Check the user's permission
    if (!AuthorizationAPI.isWebUserActionAllowed(IAMAction.WEBUSERS_EDIT,
        new AuthorizationContext(principal.getId()), webUserVO)) {
      throw new CommandAuthorizationException();
    }

    // make sure the calling user has permission to update a user in the domain of this user
    try {
      // make sure caller has access to the user's domain
      if (!DomainAPI.isAccessToDomainAllowed(principal.getId(), webUserVO.getDomain().getId())) {
        message = MessageFormat.format(getBundleString("error.updateNotAuthorized"), webUserVO.getName());
        throw new CommandValidationException(message);
      }

      // Validate the profile of this web user.
      WebUserValidationUtils.validateProfile(webUserVO, SystemInfo.getAdminInterfaceLocale());
    } catch (WebUserValidationException e) {
      throw new CommandValidationException(e.getMessage());
    } catch (DAOException e) {
      LOGGER.error(e.getMessage(), e);
      message = MessageFormat.format(getBundleString("error.unknown"), userName, e.getMessage());
      throw new CommandValidationException(message, e);
    }

    // Validate first name length
    if (firstName != null) {
      // The length is checked on the trimmed value and the trimmed value is stored. An empty
      // string is accepted and clears the field. The same pattern follows for the other profile
      // fields.
      int strLength = firstName.trim().length();
      int maxLength = WebUserDataDefinition.getInstance().COLUMN_FIRST_NAME.getMaxLength();
      if (strLength > maxLength) {
        message = MessageFormat.format(getBundleString("error.firstNameLength"), maxLength);
        throw new CommandValidationException(message);
      }
      webUserVO.setFirstName(firstName.trim());
      changed = true;
    }

    // Validate last name length
    if (lastName != null) {
      int strLength = lastName.trim().length();
      int maxLength = WebUserDataDefinition.getInstance().COLUMN_LAST_NAME.getMaxLength();
      if (strLength > maxLength) {
        message = MessageFormat.format(getBundleString("error.lastNameLength"), maxLength);
        throw new CommandValidationException(message);
      }
      webUserVO.setLastName(lastName.trim());
      changed = true;
    }

    // Validate organization length
    if (organization != null) {
      int strLength = organization.trim().length();
      int maxLength = WebUserDataDefinition.getInstance().COLUMN_ORGANIZATION.getMaxLength();
      if (strLength > maxLength) {
        message = MessageFormat.format(getBundleString("error.organizationLength"), maxLength);
        throw new CommandValidationException(message);
      }
      webUserVO.setOrganization(organization.trim());
      changed = true;
    }

    // Validate description length
    if (description != null) {
      int strLength = description.trim().length();
      int maxLength = WebUserDataDefinition.getInstance().COLUMN_DESCRIPTION.getMaxLength();
      if (strLength > maxLength) {
        message = MessageFormat.format(getBundleString("error.descriptionLength"), maxLength);
        throw new CommandValidationException(message);
      }
      webUserVO.setDescription(description.trim());
      changed = true;
    }

    // Validate email length
    if (email != null) {
      int strLength = email.trim().length();
      int maxLength = WebUserDataDefinition.getInstance().COLUMN_EMAIL.getMaxLength();
      if (strLength > maxLength) {
        message = MessageFormat.format(getBundleString("error.emailLength"), maxLength);
        throw new CommandValidationException(message);
      }
      webUserVO.setEmail(email.trim());
      changed = true;
    }

    // Validate phone length
    if (phoneNumber != null) {
      int strLength = phoneNumber.trim().length();
      int maxLength = WebUserDataDefinition.getInstance().COLUMN_PHONE.getMaxLength();
      if (strLength > maxLength) {
        message = MessageFormat.format(getBundleString("error.phoneNumberLength"), maxLength);
        throw new CommandValidationException(message);
      }
      webUserVO.setPhone(phoneNumber.trim());
      changed = true;
    }

    // Enable/Disable
    wasEnabled = webUserVO.isEnabled();
    if (enabled != null) {
      webUserVO.setEnabled(enabled);
      changed = true;
    }

    // Validate and set the mobile phone country
    if (mobilePhoneCountry != null) {
      try {
        // Validate mobile phone country length
        if (mobilePhoneCountry.trim().length() > 60) {
          message = MessageFormat.format(getBundleString("error.mobilePhoneCountryLength"), 60);
          throw new CommandValidationException(message);
        }

        // The country is looked up in lower case, and the name stored is the one from the lookup,
        // not the caller's text. An unknown country is a validation error. The input may be at
        // most 60 characters after trimming.
        CountryCodeVO countryCodeVO = CountryCodeAPI.getCountryCode(mobilePhoneCountry.toLowerCase());
        webUserVO.setSmsCountryName(countryCodeVO.getCountryName());
        changed = true;
      } catch (NoDataFoundException e) {
        // Invalid country name
        message = MessageFormat.format(getBundleString("error.countryDoesNotExist"), mobilePhoneCountry);
        throw new CommandValidationException(message);
      } catch (DAOException e) {
        LOGGER.error(e.getMessage(), e);
        message = MessageFormat.format(getBundleString("error.unknown"), userName, e.getMessage());
        throw new CommandValidationException(message, e);
      }
    }

    if (mobilePhoneNumber != null) {
      // Validate mobile phone length
      if (mobilePhoneNumber.trim().length() > 15) {
        message = MessageFormat.format(getBundleString("error.mobilePhoneNumberLength"), 15);
        throw new CommandValidationException(message);
      }
      webUserVO.setMobilePhone(mobilePhoneNumber);
      changed = true;
    }

    // valid login method. If specified, but not valid, throw an exception
    if (!webUserVO.isAnonymous()) {
      if (loginMethod != null) {
        try {
          if (DEFAULT_PARM_VALUE.equalsIgnoreCase(loginMethod.trim())) {
            // "*default" stores login method 0.
            webUserVO.setLoginMethod(0);
          } else {
            // look up login method
            int ruleId = LoginMethodAPI.getLoginMethodId(loginMethod);
            LoginMethodVO loginMethodVO = LoginMethodAPI.getDetails(ruleId);

            // make sure it is for web users
            if (LoginMethodUserType.WEB == loginMethodVO.getUserType()
                || LoginMethodUserType.BOTH == loginMethodVO.getUserType()) {
              webUserVO.setLoginMethod(ruleId);
            } else {
              message = MessageFormat.format(getBundleString("error.invalidLoginMethodType"), loginMethod);
              throw new CommandValidationException(message);
            }
          }
          changed = true;
        } catch (NoDataFoundException e) {
          // Invalid Login Method name
          message = MessageFormat.format(getBundleString("error.loginMethodDoesNotExist"), loginMethod);
          throw new CommandValidationException(message);
        } catch (DAOException e) {
          LOGGER.error(e.getMessage(), e);
          message = MessageFormat.format(getBundleString("error.unknown"), userName, e.getMessage());
          throw new CommandValidationException(message, e);
        }
      }

      // Only allowed if the login method is internal
      if (allowUserToChangePassword != null || passwordExpirationInterval != null) {
        // This reads the user's login method after any loginMethod from this command has been
        // applied. When both parameters are given and the method is not internal, the error names
        // allowUserToChangePassword.
        if (!webUserVO.isInternalLoginMethod()) {
          String parmName = "";
          if (allowUserToChangePassword != null) {
            parmName = "allowUserToChangePassword";
          } else if (passwordExpirationInterval != null) {
            parmName = "passwordExpirationInterval";
          }

          message = MessageFormat.format(getBundleString("error.invalidLoginMethodParameter"), parmName);
          throw new CommandValidationException(message);
        }

        if (allowUserToChangePassword != null) {
          webUserVO.setChangePasswordPermission(allowUserToChangePassword);
          changed = true;
        }
        if (passwordExpirationInterval != null) {
          // "*default" stores -1 and "*never" stores 0. Any other value must be a whole number of
          // days from 1 to 999. The keywords are trimmed before comparing, but the number is
          // parsed from the value as given.
          if (passwordExpirationInterval.trim().equalsIgnoreCase(DEFAULT_PARM_VALUE)) {
            webUserVO.setPasswordExpirationInterval(-1);
          } else if (passwordExpirationInterval.trim().equalsIgnoreCase(NEVER_PARM_VALUE)) {
            webUserVO.setPasswordExpirationInterval(0);
          } else {
            try {
              // throws NumberFormatException, if it's not a number
              int expiry = Integer.parseInt(passwordExpirationInterval);

              // 1 to 999 days
              if (expiry < 1 || expiry > 999) {
                message = getBundleString("error.PasswordExpirationIntervalRange");
                throw new CommandValidationException(message);
              }

              webUserVO.setPasswordExpirationInterval(expiry);
            } catch (NumberFormatException nfe) {
              message = MessageFormat.format(getBundleString("error.PasswordExpirationInterval"),
                  passwordExpirationInterval);
              throw new CommandValidationException(message);
            }
          }
          changed = true;
        }
      }

      // this parameter is validated and set
      if (authCertificateKeyLocation != null) {
        webUserVO.setCertificateKeyLocation(validateKeyLocation(
            authCertificateKeyLocation, "authCertificateKeyLocation"));
        changed = true;
      }

      // only relevant when the certificate key location is the key vault
      if (authCertificateKeyVault != null
          && webUserVO.getCertificateKeyLocation() == KeyLocation.KEY_VAULT) {
        // The vault is only considered when the key location, either the one just set or the
        // stored one, is KEY_VAULT. Otherwise the parameter is ignored and no change is recorded.
        // "*default" clears the vault name.
        if (DEFAULT_PARM_VALUE.equalsIgnoreCase(authCertificateKeyVault)) {
          webUserVO.setCertificateKeyVaultName(null);
        } else {
          // Valid if it exists in this domain. If not, throws CommandValidationException
          this.validateKeyVault(authCertificateKeyVault, "authCertificateKeyVault");
          webUserVO.setCertificateKeyVaultName(authCertificateKeyVault);
        }

        changed = true;
      }

      // httpsAuthType must be a valid auth type for HTTPS
      if (this.httpsAuthType != null) {
        // validate against the list of approved values
        // will throw a CommandValidationException, if invalid
        AuthTypeParameter authTypeParmValue = this.validateAuthType(httpsAuthType, "httpsAuthType");

        // make sure fingerprint was specified, if it was required
        if (authTypeParmValue.isFingerprintRequired()
            && httpsFingerprint == null && webUserVO.getHttpsFingerprint() == null) {
          // A fingerprint is required for CERTIFICATE, BOTH and EITHER. One already stored on the
          // user counts, so the auth type can change without repeating the fingerprint.
          message = MessageFormat.format(getWebUserMessage("error.httpsFingerprintRequired"), webUserVO.getName());
          throw new CommandValidationException(message);
        }
        // if this HTTPS auth type is not supported for fingerprints, but was specified,
        // error in a moment, based on specified fingerprint
        if (authTypeParmValue == AuthTypeParameter.PASSWORD) {
          // Switching to PASSWORD clears the stored fingerprint. A fingerprint given in this same
          // command is then rejected further down, because the user's auth type now reads as
          // PASSWORD.
          webUserVO.setHttpsFingerprint(null);
        }

        // it's valid. Translate it to the DB code for setting
        webUserVO.setGhttpsAuthType(authTypeParmValue.getCode());
        changed = true;
      }

      // as2AuthType must be a valid auth type for AS2
      if (this.as2AuthType != null) {
        // validate against the list of approved values
        // will throw a CommandValidationException, if invalid
        AuthTypeParameter authTypeParmValue = this.validateAuthType(as2AuthType, "as2AuthType");

        // make sure fingerprint was specified, if it was required
        if (authTypeParmValue.isFingerprintRequired()
            && as2Fingerprint == null && webUserVO.getAs2Fingerprint() == null) {
          message = MessageFormat.format(getWebUserMessage("error.as2FingerprintRequired"), webUserVO.getName());
          throw new CommandValidationException(message);
        }
        // if this AS2 auth type is not supported for fingerprints, but was specified,
        // error in a moment, based on specified fingerprint
        if (authTypeParmValue == AuthTypeParameter.PASSWORD) {
          webUserVO.setAs2Fingerprint(null);
        }

        // it's valid. Translate it to the DB code for setting
        webUserVO.setGas2AuthType(authTypeParmValue.getCode());
        changed = true;
      }

      // as4AuthType must be a valid auth type for AS4
      if (this.as4AuthType != null) {
        // validate against the list of approved values
        // will throw a CommandValidationException, if invalid
        AuthTypeParameter authTypeParmValue = this.validateAuthType(as4AuthType, "as4AuthType");

        // make sure fingerprint was specified, if it was required
        if (authTypeParmValue.isFingerprintRequired()
            && as4Fingerprint == null && webUserVO.getAs4Fingerprint() == null) {
          message = MessageFormat.format(getWebUserMessage("error.as4FingerprintRequired"), webUserVO.getName());
          throw new CommandValidationException(message);
        }
        // if this AS4 auth type is not supported for fingerprints, but was specified,
        // error in a moment, based on specified fingerprint
        if (authTypeParmValue == AuthTypeParameter.PASSWORD) {
          webUserVO.setAs4Fingerprint(null);
        }

        // it's valid. Translate it to the DB code for setting
        webUserVO.setGas4AuthType(authTypeParmValue.getCode());
        changed = true;
      }

      // ftpesAuthType must be a valid auth type for FTPES
      if (this.ftpesAuthType != null) {
        // validate against the list of approved values
        // will throw a CommandValidationException, if invalid
        AuthTypeParameter authTypeParmValue = this.validateAuthType(ftpesAuthType, "ftpesAuthType");

        // make sure fingerprint was specified, if it was required
        if (authTypeParmValue.isFingerprintRequired()
            && ftpesFingerprint == null && webUserVO.getFtpesFingerprint() == null) {
          message = MessageFormat.format(getWebUserMessage("error.ftpesFingerprintRequired"), webUserVO.getName());
          throw new CommandValidationException(message);
        }
        // if this FTPES auth type is not supported for fingerprints, but was specified,
        // error in a moment, based on specified fingerprint
        if (authTypeParmValue == AuthTypeParameter.PASSWORD) {
          webUserVO.setFtpesFingerprint(null);
        }

        // it's valid. Translate it to the DB code for setting
        webUserVO.setGftpesAuthType(authTypeParmValue.getCode());
        changed = true;
      }

      // ftpsAuthType must be a valid auth type for FTPS
      if (this.ftpsAuthType != null) {
        // validate against the list of approved values
        // will throw a CommandValidationException, if invalid
        AuthTypeParameter authTypeParmValue = this.validateAuthType(ftpsAuthType, "ftpsAuthType");

        // make sure fingerprint was specified, if it was required
        if (authTypeParmValue.isFingerprintRequired()
            && ftpsFingerprint == null && webUserVO.getFtpsFingerprint() == null) {
          message = MessageFormat.format(getWebUserMessage("error.ftpsFingerprintRequired"), webUserVO.getName());
          throw new CommandValidationException(message);
        }
        // if this FTPS auth type is not supported for fingerprints, but was specified,
        // error in a moment, based on specified fingerprint
        if (authTypeParmValue == AuthTypeParameter.PASSWORD) {
          webUserVO.setFtpsFingerprint(null);
        }

        // it's valid. Translate it to the DB code for setting
        webUserVO.setGftpsAuthType(authTypeParmValue.getCode());
        changed = true;
      }

      // gofastAuthType must be a valid auth type for GoFast
      if (this.gofastAuthType != null) {
        // validate against the list of approved values
        // will throw a CommandValidationException, if invalid
        AuthTypeParameter authTypeParmValue = this.validateAuthType(gofastAuthType, "gofastAuthType");

        // if this gofast auth type is not supported for fingerprints, but was specified,
        // error in a moment, based on specified fingerprint
        if (authTypeParmValue == AuthTypeParameter.PASSWORD) {
          // Here the clearing comes before the required check. PASSWORD never requires a
          // fingerprint, so this order gives the same outcome as the other protocols.
          webUserVO.setGoFastFingerprint(null);
        }

        // make sure fingerprint was specified, if it was required
        if (authTypeParmValue.isFingerprintRequired()
            && gofastFingerprint == null && webUserVO.getGoFastFingerprint() == null) {
          message = MessageFormat.format(getWebUserMessage("error.gofastFingerprintRequired"), webUserVO.getName());
          throw new CommandValidationException(message);
        }

        webUserVO.setGoFastAuthType(authTypeParmValue.getCode());
        changed = true;
      }

      // sftpAuthType must be a valid auth type for SFTP
      if (this.sftpAuthType != null) {
        // validate against the list of approved values
        // will throw a CommandValidationException, if invalid
        AuthTypeParameter authTypeParmValue = this.validateAuthType(sftpAuthType, "sftpAuthType");
        // SFTP has no fingerprint field here, so only the protocol rule applies: BOTH, EITHER,
        // PASSWORD and PUBLICKEY are accepted, and CERTIFICATE is not.
        webUserVO.setGsftpAuthType(authTypeParmValue.getCode());
        changed = true;
      }

      // pesitAuthType must be a valid auth type for PeSIT
      if (this.pesitAuthType != null) {
        // validate against the list of approved values
        // will throw a CommandValidationException, if invalid
        AuthTypeParameter authTypeParmValue = this.validateAuthType(pesitAuthType, "pesitAuthType");
        // As for GoFast, clearing before the required check makes no difference, because PASSWORD
        // never requires a fingerprint.
        if (authTypeParmValue == AuthTypeParameter.PASSWORD) {
          webUserVO.setPesitFingerprint(null);
        }

        // make sure fingerprint was specified, if it was required
        if (authTypeParmValue.isFingerprintRequired()
            && pesitFingerprint == null && webUserVO.getPesitFingerprint() == null) {
          message = MessageFormat.format(getWebUserMessage("error.pesitFingerprintRequired"), webUserVO.getName());
          throw new CommandValidationException(message);
        }

        // it's valid. Translate it to the DB code for setting
        webUserVO.setPesitAuthType(authTypeParmValue.getCode());
        changed = true;
      }

      // httpsFingerprint is only allowed if the AuthType is not Password
      if (httpsFingerprint != null) {
        // make sure it's not Password for HTTPS
        if (AuthType.parse(webUserVO.getGhttpsAuthType()) == AuthType.PASSWORD) {
          // The fingerprint checks read the auth type stored on the user. The auth-type blocks
          // above have already applied any value from this command, so those blocks must keep
          // running first.
          message = getBundleString("error.httpsFingerprintNotAllowed");
          throw new CommandValidationException(message);
        }

        // must be valid SHA1 fingerprint format
        if (!WebUserValidationUtils.validateSha1FingerprintPattern(httpsFingerprint)) {
          // The message includes the expected pattern so the caller can see the required
          // fingerprint format.
          message = MessageFormat.format(getWebUserMessage("error.httpsFingerprintValidation"),
              webUserVO.getName(), WebUserValidationUtils.SHA1_FINGERPRINT_PATTERN.toString());
          throw new CommandValidationException(message);
        }
        webUserVO.setHttpsFingerprint(httpsFingerprint);
        changed = true;
      }

      // as2Fingerprint is only allowed if the AuthType is not Password
      if (as2Fingerprint != null) {
        // make sure it's not Password for AS2
        if (AuthType.parse(webUserVO.getGas2AuthType()) == AuthType.PASSWORD) {
          message = getBundleString("error.as2FingerprintNotAllowed");
          throw new CommandValidationException(message);
        }

        // must be valid SHA1 fingerprint format
        if (!WebUserValidationUtils.validateSha1FingerprintPattern(as2Fingerprint)) {
          message = MessageFormat.format(getWebUserMessage("error.as2FingerprintValidation"),
              webUserVO.getName(), WebUserValidationUtils.SHA1_FINGERPRINT_PATTERN.toString());
          throw new CommandValidationException(message);
        }
        webUserVO.setAs2Fingerprint(as2Fingerprint);
        changed = true;
      }

      // as4Fingerprint is only allowed if the AuthType is not Password
      if (as4Fingerprint != null) {
        // make sure it's not Password for AS4
        if (AuthType.parse(webUserVO.getGas4AuthType()) == AuthType.PASSWORD) {
          message = getBundleString("error.as4FingerprintNotAllowed");
          throw new CommandValidationException(message);
        }

        // must be valid SHA1 fingerprint format
        if (!WebUserValidationUtils.validateSha1FingerprintPattern(as4Fingerprint)) {
          message = MessageFormat.format(getWebUserMessage("error.as4FingerprintValidation"),
              webUserVO.getName(), WebUserValidationUtils.SHA1_FINGERPRINT_PATTERN.toString());
          throw new CommandValidationException(message);
        }
        webUserVO.setAs4Fingerprint(as4Fingerprint);
        changed = true;
      }

      // ftpesFingerprint is only allowed if the AuthType is not Password
      if (ftpesFingerprint != null) {
        // make sure it's not Password for FTPES
        if ("P".equalsIgnoreCase(webUserVO.getGftpesAuthType())) {
          // FTPES, FTPS and GoFast compare the raw stored code "P", the code of
          // AuthTypeParameter.PASSWORD, while the other protocols parse the code through AuthType.
          message = getBundleString("error.ftpesFingerprintNotAllowed");
          throw new CommandValidationException(message);
        }

        // must be valid SHA1 fingerprint format
        if (!WebUserValidationUtils.validateSha1FingerprintPattern(ftpesFingerprint)) {
          message = MessageFormat.format(getWebUserMessage("error.ftpesFingerprintValidation"),
              webUserVO.getName(), WebUserValidationUtils.SHA1_FINGERPRINT_PATTERN.toString());
          throw new CommandValidationException(message);
        }
        webUserVO.setFtpesFingerprint(ftpesFingerprint);
        changed = true;
      }

      // ftpsFingerprint is only allowed if the AuthType is not Password
      if (ftpsFingerprint != null) {
        // make sure it's not Password for FTPS
        if ("P".equalsIgnoreCase(webUserVO.getGftpsAuthType())) {
          message = getBundleString("error.ftpsFingerprintNotAllowed");
          throw new CommandValidationException(message);
        }

        // must be valid SHA1 fingerprint format
        if (!WebUserValidationUtils.validateSha1FingerprintPattern(ftpsFingerprint)) {
          message = MessageFormat.format(getWebUserMessage("error.ftpsFingerprintValidation"),
              webUserVO.getName(), WebUserValidationUtils.SHA1_FINGERPRINT_PATTERN.toString());
          throw new CommandValidationException(message);
        }
        webUserVO.setFtpsFingerprint(ftpsFingerprint);
        changed = true;
      }

      // gofastFingerprint is only allowed if the AuthType is not Password
      if (gofastFingerprint != null) {
        // make sure it's not Password for GoFast
        if ("P".equalsIgnoreCase(webUserVO.getGoFastAuthType())) {
          message = getBundleString("error.gofastFingerprintNotAllowed");
          throw new CommandValidationException(message);
        }

        // must be valid SHA1 fingerprint format
        if (!WebUserValidationUtils.validateSha1FingerprintPattern(gofastFingerprint)) {
          message = MessageFormat.format(getWebUserMessage("error.gofastFingerprintValidation"),
              webUserVO.getName(), WebUserValidationUtils.SHA1_FINGERPRINT_PATTERN.toString());
          throw new CommandValidationException(message);
        }
        webUserVO.setGoFastFingerprint(gofastFingerprint);
        changed = true;
      }

      // pesitFingerprint is only allowed if the AuthType is not Password
      if (pesitFingerprint != null) {
        // make sure it's not Password for PeSIT
        if (AuthType.parse(webUserVO.getPesitAuthType()) == AuthType.PASSWORD) {
          message = getBundleString("error.pesitFingerprintNotAllowed");
          throw new CommandValidationException(message);
        }

        // must be valid SHA1 fingerprint format
        if (!WebUserValidationUtils.validateSha1FingerprintPattern(pesitFingerprint)) {
          message = MessageFormat.format(getWebUserMessage("error.pesitFingerprintValidation"),
              webUserVO.getName(), WebUserValidationUtils.SHA1_FINGERPRINT_PATTERN.toString());
          throw new CommandValidationException(message);
        }
        webUserVO.setPesitFingerprint(pesitFingerprint);
        changed = true;
      }

      // Two Factor Authentication
      if (httpsTwoFactorAuthType != null) {
        // None (Disabled) or one of the allowed TwoFactorAuthTypes
        if ("none".equalsIgnoreCase(httpsTwoFactorAuthType)) {
          webUserVO.setGhttpsTwoFactorAuthTypeCode(null);
        } else {
          TwoFactorAuthType authType = null;
          try {
            authType = TwoFactorAuthType.parseName(httpsTwoFactorAuthType);
          } catch (IllegalArgumentException e) {
            message = MessageFormat.format(getBundleString("error.invalidTwoFactorAuthType"), httpsTwoFactorAuthType);
            throw new CommandValidationException(message);
          }

          // must be an authentication type
          if (!authType.isAuthenticationType()) {
            message = MessageFormat.format(getBundleString("error.invalidTwoFactorAuthType"), httpsTwoFactorAuthType);
            throw new CommandValidationException(message);
          }

          webUserVO.setGhttpsTwoFactorAuthTypeCode(authType.getCode());
        }
        // Clearing with "none" also counts as a change.
        changed = true;
      }
    }

    // Service permissions
    if (servicePermissions != null) {
      // valid against the list of services
      this.validateServicePermissions(servicePermissions);
      try {
        // Names have already been validated above, so a failure here is unexpected and is reported
        // with the generic message.
        webUserVO.setServicePermissions(this.translateServicePermissions(servicePermissions));
        changed = true;
      } catch (Exception e) {
        LOGGER.error(e.getMessage(), e);
        message = MessageFormat.format(getBundleString("error.unknown"), e.getMessage());
        throw new CommandValidationException(message, e);
      }
    }

    // GoDrive parameters validated and set
    if (goDrivePermission != null) {
      webUserVO.setGoDrivePermission(goDrivePermission);
      changed = true;
    }

    if (goDriveAccess != null) {
      // only if GoDrive permission is granted and the user is not anonymous
      if (webUserVO.getGoDrivePermission() && !webUserVO.isAnonymous()) {
        if ("full".equalsIgnoreCase(goDriveAccess) || "view".equalsIgnoreCase(goDriveAccess)) {
          if ("full".equalsIgnoreCase(goDriveAccess)) {
            webUserVO.setGoDriveAccessType(GoDriveAccessType.FULLACCESS);
          } else if ("view".equalsIgnoreCase(goDriveAccess)) {
            webUserVO.setGoDriveAccessType(GoDriveAccessType.LIMITED);
          }
        } else {
          message = MessageFormat.format(getBundleString("error.invalidGoDriveAccess"), goDriveAccess);
          throw new CommandValidationException(message);
        }
        changed = true;
      }
    }

    // only allowed, if GoDrive permission with full access is already granted
    if (webUserVO.getGoDrivePermission()
        && webUserVO.getGoDriveAccessType() == GoDriveAccessType.FULLACCESS) {
      if (goDriveDiskSpaceLimit != null) {
        // Anything that is not a known quota option is rejected here, before any parsing.
        DiskQuotaOption optionActual = WebUserValidationUtils.validateDiskQuotaOption(goDriveDiskSpaceLimit);
        // YES is the only option that takes a size and unit, written as digits followed directly
        // by the unit.
        if (optionActual == DiskQuotaOption.YES) {
          // find where the units begin
          int beginUnits = 0;
          for (int i = 0; i < goDriveDiskSpaceLimit.length(); i++) {
            if (!Character.isDigit(goDriveDiskSpaceLimit.charAt(i))) {
              beginUnits = i;
              break;
            }
          }
          String strvalue = goDriveDiskSpaceLimit.substring(0, beginUnits);
          String strunit = goDriveDiskSpaceLimit.substring(beginUnits);

          // Validate quota size
          int quotavalue = 1;
          try {
            // The size must be 1 to 9999. A CommandValidationException is rethrown unchanged so
            // its own message reaches the caller, and any other failure is logged and wrapped.
            quotavalue = WebUserValidationUtils.validateDiskQuotaSize(strvalue, 1, 9999);
          } catch (CommandValidationException e) {
            throw e;
          } catch (Exception e2) {
            LOGGER.error(e2.getMessage(), e2);
            message = MessageFormat.format(getBundleString("error.unknown"), e2.getMessage());
            throw new CommandValidationException(message, e2);
          }

          // Validate quota units
          DiskQuotaUnit quotaunit = WebUserValidationUtils.validateDiskQuotaUnit(strunit);
          // The size and unit are written only after both have passed validation.
          webUserVO.setUserGoDriveDiskSpace(quotavalue);
          webUserVO.setUserGoDriveDiskSpaceUnit(quotaunit);
        }
        // The quota option is stored even when it is not YES. In that case the size and unit
        // already on the user are left as they were.
        webUserVO.setUserGoDriveDiskQuotaOption(optionActual);
        changed = true;
      }
      if (goDriveLinkPermission != null) {
        webUserVO.setGoDriveLinkPermission(goDriveLinkPermission);
        changed = true;
      }
    }

    // GoDrive permission parameters validated and set
    if (secureFoldersPermission != null) {
      webUserVO.setSecureFolderPermission(secureFoldersPermission);
      changed = true;
    }
    if (secureFormsPermission != null) {
      webUserVO.setSecureFormPermission(secureFormsPermission);
      changed = true;
    }
    if (sendSecureMailPermission != null) {
      int actualValue = 0;
      // This permission is stored as the int 1 or 0, not as a boolean.
      if (sendSecureMailPermission) {
        actualValue = 1;
      }
      webUserVO.setSecureMailPermissions(actualValue);
      changed = true;
    }
    if (sendInvitationsPermission != null) {
      webUserVO.setInviteUserPermission(sendInvitationsPermission);
      changed = true;
    }
    if (viewActivityReportPermission != null) {
      webUserVO.setViewActivityPermission(viewActivityReportPermission);
      changed = true;
    }

    // Advanced IP filtering parameters validated and set
    if (maxConcurrentSessions != null) {
      if (UNLIMITED_PARM_VALUE.equalsIgnoreCase(maxConcurrentSessions)) {
        // -1 means no limit on sessions. Otherwise the value must be 1 to 999.
        webUserVO.setMaxSessions(-1);
      } else {
        try {
          // throws NumberFormatException, if it's not a number
          int maxsessions = Integer.parseInt(maxConcurrentSessions);

          // 1 to 999 sessions
          if (maxsessions < 1 || maxsessions > 999) {
            message = MessageFormat.format(getBundleString("error.invalidMaxSessions"), maxConcurrentSessions);
            throw new CommandValidationException(message);
          }

          webUserVO.setMaxSessions(maxsessions);
        } catch (NumberFormatException nfe) {
          message = MessageFormat.format(getBundleString("error.invalidMaxSessions"), maxConcurrentSessions);
          throw new CommandValidationException(message);
        }
      }
      changed = true;
    }
    if (enableIpFilter != null) {
      webUserVO.setIpFilterEnabled(enableIpFilter);
      changed = true;
    }
    if (ipFilterType != null) {
      // "whitelist" or "allow" and "blacklist" or "block" are accepted in any case. The filter
      // type is stored as the code of the IP filter type, converted to a string.
      if (isBlockList(ipFilterType) || isAllowList(ipFilterType)) {
        if (isBlockList(ipFilterType)) {
          webUserVO.setIpFilterType(String.valueOf(IPAddressFilterType.DENY.getCode()));
        }
        if (isAllowList(ipFilterType)) {
          webUserVO.setIpFilterType(String.valueOf(IPAddressFilterType.ALLOW.getCode()));
        }
      } else {
        message = MessageFormat.format(getBundleString("error.ipFilterType"), ipFilterType);
        throw new CommandValidationException(message);
      }
      changed = true;
    }

    // Limit Access parameters validated and set
    if (accountExpiresOn != null) {
      if (NEVER_PARM_VALUE.equalsIgnoreCase(accountExpiresOn)) {
        // "*never" clears the expiry date entirely.
        webUserVO.setAccountExpiresOn(null);
      } else {
        LocalDate date = null;

        // Parse the date value
        try {
          // Only the ISO form year-month-day is accepted, for example "2099-12-31".
          date = LocalDate.parse(accountExpiresOn, DateTimeFormatter.ISO_LOCAL_DATE);
        } catch (DateTimeParseException e) {
          message = MessageFormat.format(getBundleString("error.accountExpiresOn"), accountExpiresOn);
          throw new CommandValidationException(message);
        }

        // The account expires at the start of the given day, in local time. "*never" clears the
        // expiry instead.
        Timestamp ts = Timestamp.valueOf(date.atStartOfDay());
        webUserVO.setAccountExpiresOn(ts);
      }
      changed = true;
    }

    // Time of Day
    if (limitTimeOfDay != null) {
      if (UNLIMITED_PARM_VALUE.equalsIgnoreCase(limitTimeOfDay)) {
        // "*unlimited" turns the limit off and clears both times.
        webUserVO.setLimitTime(0);
        webUserVO.setLimitTimeStart(null);
        webUserVO.setLimitTimeEnd(null);
        changed = true;
      } else {
        // Validate start and end times
        // they must be seperated by a '-', both times are 4 characters and they are
        // are formatted using 24 hour notation (00 to 23)
        // end time cannot be 2400; must be 0000 (midnight)
        boolean error = true;
        String startTime = null;
        String endTime = null;
        // The range splits at the first '-'. For example, "0800-1700" gives start "0800" and end
        // "1700". Each side must be exactly four characters and parse as HHmm, and "2400" as the
        // end is refused outright, so midnight must be written as "0000".
        int offset = limitTimeOfDay.indexOf("-");
        if (offset > -1) {
          startTime = limitTimeOfDay.substring(0, offset);
          endTime = limitTimeOfDay.substring(offset + 1);
          if (startTime.length() == 4 && endTime.length() == 4 && !"2400".equals(endTime)) {
            try {
              LocalTime.parse(startTime, DateTimeFormatter.ofPattern("HHmm"));
              LocalTime.parse(endTime, DateTimeFormatter.ofPattern("HHmm"));
              error = false;
            } catch (Exception ee) {
              // Do Nothing
            }
          }
        }

        if (error) {
          message = MessageFormat.format(getBundleString("error.limitTimeOfDay"), limitTimeOfDay);
          throw new CommandValidationException(message);
        }

        // A flag of 1 marks the time limit as active, using the start and end just validated.
        webUserVO.setLimitTime(1);
        webUserVO.setLimitTimeStart(startTime);
        webUserVO.setLimitTimeEnd(endTime);
        changed = true;
      }
    }

    // valid limitedDays. If specified, but not valid, throw an exception
    // limitedDays may include the *unlimited parameter value
    if (limitedDays != null) {
      // true means no limit
      boolean valid = this.validateLimitedDays(limitedDays);
      if (valid) {
        // If "*unlimited" appears anywhere in the list, the days limit is switched off and the
        // bitmask cleared. Any days listed alongside it are discarded.
        webUserVO.setLimitDays(0); // no limits
        webUserVO.setLimitDaysOfWeek(0);
      } else {
        webUserVO.setLimitDays(1); // added limit
        try {
          // Duplicates are removed before the day bit strings are encoded into one value.
          webUserVO.setLimitDaysOfWeek(DayOfWeekUtilities.encode(translateLimitedDays(limitedDays)));
        } catch (Exception e) {
          LOGGER.error(e.getMessage(), e);
          message = MessageFormat.format(getBundleString("error.unknown"), e.getMessage());
          throw new CommandValidationException(message, e);
        }
      }
      changed = true;
    }

    // valid inactive days. If specified, but not valid, throw an exception
    if (inactiveDays != null) {
      // "*never" stores 0 and "*default" stores -1. Any other value must be a whole number from 1
      // to 9999.
      if (NEVER_PARM_VALUE.equalsIgnoreCase(inactiveDays)) {
        webUserVO.setInactiveDays(0);
        changed = true;
      } else if (DEFAULT_PARM_VALUE.equalsIgnoreCase(inactiveDays)) {
        webUserVO.setInactiveDays(-1);
        changed = true;
      } else {
        try {
          // throws NumberFormatException, if it's not a number
          int inactivedays = Integer.parseInt(inactiveDays);

          // 1 to 9999 days
          if (inactivedays < 1 || inactivedays > 9999) {
            message = MessageFormat.format(getBundleString("error.invalidInactiveDays"), inactiveDays);
            throw new CommandValidationException(message);
          }

          webUserVO.setInactiveDays(inactivedays);
          changed = true;
        } catch (NumberFormatException nfe) {
          message = MessageFormat.format(getBundleString("error.invalidInactiveDays"), inactiveDays);
          throw new CommandValidationException(message);
        }
      }
    }

    // validate AS2 configuration parameters
    // up to 128 bytes
    if (as2Id != null) {
      // The 128-character limit is checked on the trimmed value, but the value is stored as given.
      if (as2Id.trim().length() > KEY_NAME_LENGTH) {
        message = MessageFormat.format(getBundleString("error.as2idLength"), KEY_NAME_LENGTH);
        throw new CommandValidationException(message);
      }

      // The AS2 ID has no format check beyond its length.
      webUserVO.setAs2Id(as2Id);
      changed = true;
    }

    // as2MessageDecryptionKeyLocation must be a valid key location
    if (as2MessageDecryptionKeyLocation != null) {
      webUserVO.setAs2DecryptionKeyLocation(validateKeyLocation(as2MessageDecryptionKeyLocation,
          "as2MessageDecryptionKeyLocation"));
      changed = true;
    }

    // interdependencies: if key location is File, then key name is X.509 certificate alias.
    // If key location is KeyVault, it's the Key Name
    if (webUserVO.getAs2DecryptionKeyLocation() != null) {
      // as2MessageDecryptionKeyVault -- only if as2MessageDecryptionKeyLocation is relevant
      if (as2MessageDecryptionKeyVault != null
          && webUserVO.getAs2DecryptionKeyLocation() == KeyLocation.KEY_VAULT) {
        // "*default" clears the vault name. This block only runs when the decryption key location
        // is KEY_VAULT.
        if (DEFAULT_PARM_VALUE.equalsIgnoreCase(as2MessageDecryptionKeyVault)) {
          webUserVO.setAs2DecryptionKeyVaultName(null);
        } else {
          // Valid if it exists in this domain. If not, throws CommandValidationException
          this.validateKeyVault(as2MessageDecryptionKeyVault, "as2MessageDecryptionKeyVault");
          webUserVO.setAs2DecryptionKeyVaultName(as2MessageDecryptionKeyVault);
        }
        changed = true;
      }

      // can be either as2DecryptionKeyName or as2DecryptionCertificateAlias, based on key location
      if (as2MessageDecryptionKeyName != null) {
        // up to KEY_NAME_LENGTH bytes
        if (as2MessageDecryptionKeyName.trim().length() > KEY_NAME_LENGTH) {
          message = MessageFormat.format(getBundleString("error.as2MessageDecryptionKeyNameLength"), KEY_NAME_LENGTH);
          throw new CommandValidationException(message);
        }

        // One parameter feeds two fields depending on the location: the key name for KEY_VAULT and
        // the certificate alias for FILE. For any other location nothing is stored, but the change
        // is still counted.
        if (webUserVO.getAs2DecryptionKeyLocation() == KeyLocation.KEY_VAULT) {
          webUserVO.setAs2DecryptionKeyName(as2MessageDecryptionKeyName);
        } else if (webUserVO.getAs2DecryptionKeyLocation() == KeyLocation.FILE) {
          webUserVO.setAs2DecryptionCertificateAlias(as2MessageDecryptionKeyName);
        }
        changed = true;
      }

      // must be valid password (KEY_PASSWORD_LENGTH characters maximum)
      if (as2MessageDecryptionKeyPassword != null
          && webUserVO.getAs2DecryptionKeyLocation() == KeyLocation.KEY_VAULT) {
        // up to KEY_PASSWORD_LENGTH bytes
        if (as2MessageDecryptionKeyPassword.trim().length() > KEY_PASSWORD_LENGTH) {
          // The limit is KEY_PASSWORD_LENGTH, 152 characters, counted after trimming.
          message = MessageFormat.format(getBundleString("error.as2MessageDecryptionKeyPasswordLength"),
              KEY_PASSWORD_LENGTH);
          throw new CommandValidationException(message);
        }
        try {
          // The password is passed to the setter that encrypts it. Any failure there is reported
          // as a password save error. It is only kept when the decryption key location is
          // KEY_VAULT.
          webUserVO.setEncryptedAs2DecryptionKeyPassword(as2MessageDecryptionKeyPassword);
          changed = true;
        } catch (Exception e) {
          LOGGER.error(e.getMessage(), e);
          message = MessageFormat.format(getBundleString("error.saveAS2Password"), e.getMessage());
          throw new CommandValidationException(message, e);
        }
      }
    }

    // as2SignatureKeyLocation must be a valid key location
    if (as2SignatureKeyLocation != null) {
      webUserVO.setAs2SignatureKeyLocation(validateKeyLocation(as2SignatureKeyLocation, "as2SignatureKeyLocation"));
      changed = true;
    }

    // interdependencies: if key location is File, then key name is X.509 certificate alias.
    // If key location is KeyVault, it's the Key Name
    if (webUserVO.getAs2SignatureKeyLocation() != null) {
      // as2SignatureKeyVault -- only if as2SignatureKeyLocation is relevant
      if (as2SignatureKeyVault != null
          && webUserVO.getAs2SignatureKeyLocation() == KeyLocation.KEY_VAULT) {
        if (DEFAULT_PARM_VALUE.equalsIgnoreCase(as2SignatureKeyVault)) {
          webUserVO.setAs2SignatureKeyVaultName(null);
        } else {
          // Valid if it exists in this domain. If not, throws CommandValidationException
          this.validateKeyVault(as2SignatureKeyVault, "as2SignatureKeyVault");
          webUserVO.setAs2SignatureKeyVaultName(as2SignatureKeyVault);
        }

        changed = true;
      }

      // can be either as2SignatureKeyName or as2SignatureAlias, based on key location
      if (as2SignatureKeyName != null) {
        // up to KEY_NAME_LENGTH bytes
        if (as2SignatureKeyName.trim().length() > KEY_NAME_LENGTH) {
          message = MessageFormat.format(getBundleString("error.as2SignatureKeyNameLength"), KEY_NAME_LENGTH);
          throw new CommandValidationException(message);
        }

        // For KEY_VAULT this is the key name and for FILE the signature alias. Other locations
        // store nothing but still count as a change.
        if (webUserVO.getAs2SignatureKeyLocation() == KeyLocation.KEY_VAULT) {
          webUserVO.setAs2SignatureKeyName(as2SignatureKeyName);
        } else if (webUserVO.getAs2SignatureKeyLocation() == KeyLocation.FILE) {
          webUserVO.setAs2SignatureAlias(as2SignatureKeyName);
        }
        changed = true;
      }
    }

    // as2DefaultUploadFolder must be '*default', '*home' or a folder path
    if (as2DefaultUploadFolder != null) {
      // "*default" stores null and "*home" stores an empty string. These are two distinct stored
      // values, so they must not be merged.
      if (DEFAULT_PARM_VALUE.equalsIgnoreCase(as2DefaultUploadFolder)) {
        webUserVO.setAs2UploadDir(null);
      } else if (HOME_FOLDER_PARM_VALUE.equalsIgnoreCase(as2DefaultUploadFolder)) {
        webUserVO.setAs2UploadDir("");
      } else {
        // up to 256 bytes
        if (as2DefaultUploadFolder.trim().length() > 256) {
          message = MessageFormat.format(getBundleString("error.as2DefaultUploadFolder"), 256);
          throw new CommandValidationException(message);
        }

        webUserVO.setAs2UploadDir(as2DefaultUploadFolder);
      }

      changed = true;
    }

    // as2WhenFileExists must be a valid WhenFileExists value
    if (as2WhenFileExists != null) {
      try {
        WhenFileExists whenFileExistValue = WhenFileExists.parse(as2WhenFileExists);
        // The parsed value's code is stored, not the caller's text. An unknown value is a
        // validation error that names it.
        webUserVO.setAs2WhenFileExist(whenFileExistValue.getCode());
        changed = true;
      } catch (IllegalArgumentException e) {
        message = MessageFormat.format(getBundleString("error.as2WhenFileExists.invalid"), as2WhenFileExists);
        throw new CommandValidationException(message);
      }
    }

    // as2RequireEncryption must be boolean or default
    if (as2RequireEncryption != null) {
      // An empty string stores the default instead of an explicit true or false.
      webUserVO.setAs2RequireEncryption(this.validateTrueFalseDefault(as2RequireEncryption,
          "error.as2RequireEncryption.invalid"));
      changed = true;
    }

    // as2RequireSignature must be boolean or default
    if (as2RequireSignature != null) {
      webUserVO.setAs2RequireSignature(this.validateTrueFalseDefault(as2RequireSignature,
          "error.as2RequireSignature.invalid"));
      changed = true;
    }

    // as2RequireAuthentication must be boolean or default
    if (as2RequireAuthentication != null) {
      webUserVO.setAs2RequireAuthentication(this.validateTrueFalseDefault(as2RequireAuthentication,
          "error.as2RequireAuthentication.invalid"));
      changed = true;
    }

    // as2AsynchronousMDNApproval must be Automatic, Manual or Default
    if (as2AsynchronousMDNApproval != null) {
      webUserVO.setAs2MdnApprovalAutomatic(this.validateAs2AsynchronousMDNApproval(
          as2AsynchronousMDNApproval));
      changed = true;
    }

    // as2MDNSignatureKeyLocation must be a valid key location
    if (as2MDNSignatureKeyLocation != null) {
      webUserVO.setAs2MdnSignatureKeyLocation(validateKeyLocation(as2MDNSignatureKeyLocation,
          "as2MDNSignatureKeyLocation"));
      changed = true;
    }

    // interdependencies: if key location is File, then key name is X.509 certificate alias.
    // If key location is KeyVault, it's the Key Name
    if (webUserVO.getAs2MdnSignatureKeyLocation() != null) {
      // as2MDNSignatureKeyVault -- only if as2MDNSignatureKeyLocation is relevant
      if (as2MDNSignatureKeyVault != null
          && webUserVO.getAs2MdnSignatureKeyLocation() == KeyLocation.KEY_VAULT) {
        if (DEFAULT_PARM_VALUE.equalsIgnoreCase(as2MDNSignatureKeyVault)) {
          webUserVO.setAs2MdnSignatureKeyVaultName(null);
        } else {
          // Valid if it exists in this domain. If not, throws CommandValidationException
          this.validateKeyVault(as2MDNSignatureKeyVault, "as2MDNSignatureKeyVault");
          webUserVO.setAs2MdnSignatureKeyVaultName(as2MDNSignatureKeyVault);
        }
        changed = true;
      }

      // can be either as2MdnSignatureKeyName or as2MdnSignatureCertificateAlias, based on key location
      if (as2MDNSignatureKeyName != null) {
        // up to KEY_NAME_LENGTH bytes
        if (as2MDNSignatureKeyName.trim().length() > KEY_NAME_LENGTH) {
          message = MessageFormat.format(getBundleString("error.as2MDNSignatureKeyName"), KEY_NAME_LENGTH);
          throw new CommandValidationException(message);
        }

        // For KEY_VAULT this is the key name and for FILE the certificate alias.
        if (webUserVO.getAs2MdnSignatureKeyLocation() == KeyLocation.KEY_VAULT) {
          webUserVO.setAs2MdnSignatureKeyName(as2MDNSignatureKeyName);
        } else if (webUserVO.getAs2MdnSignatureKeyLocation() == KeyLocation.FILE) {
          webUserVO.setAs2MdnSignatureCertificateAlias(as2MDNSignatureKeyName);
        }
        changed = true;
      }

      // must be valid password (KEY_NAME_LENGTH characters maximum)
      if (as2MDNSignatureKeyPassword != null) {
        // up to KEY_NAME_LENGTH  bytes
        if (as2MDNSignatureKeyPassword.trim().length() > KEY_NAME_LENGTH) {
          // The MDN password is checked against KEY_NAME_LENGTH, 128 characters. The check runs
          // even when the location is not KEY_VAULT and the password is then dropped.
          message = MessageFormat.format(getBundleString("error.as2MDNSignatureKeyPasswordLength"), KEY_NAME_LENGTH);
          throw new CommandValidationException(message);
        }

        // only stored when the key location is the key vault
        if (webUserVO.getAs2MdnSignatureKeyLocation() == KeyLocation.KEY_VAULT) {
          // The password is only encrypted and stored for KEY_VAULT. For other locations it is
          // accepted but not counted as a change.
          try {
            webUserVO.setEncryptedAs2MdnSignatureKeyPassword(as2MDNSignatureKeyPassword);
            changed = true;
          } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            message = MessageFormat.format(getBundleString("error.saveAS2Password"), e.getMessage());
            throw new CommandValidationException(message, e);
          }
        }
        // else there is no need for the password, so do nothing with it
      }
    }

    // as2SignatureAlgorithmFormat -- choose between RFC-3851 and RFC-5751
    if (as2SignatureAlgorithmFormat != null) {
      // The value is stored as the MDN signature algorithm format code.
      webUserVO.setAs2MDNSignatureAlgorithmFormatCode(validateAs2SignatureAlgorithmFormat(
          as2SignatureAlgorithmFormat));
      changed = true;
    }

    // Additional parameters
    if (addressBookPersonal != null) {
      webUserVO.setAllowPersonalAddressBook(addressBookPersonal);
      changed = true;
    }
    if (addressBookRestrictShared != null) {
      webUserVO.setRestrictToSharedAddressBook(addressBookRestrictShared);
      changed = true;
    }
    // The alias is ignored for anonymous users. It may not equal the user name, ignoring case. It
    // is set before that check, but a failure aborts the whole command before anything is saved.
    if (authenticationAlias != null && !webUserVO.isAnonymous()) {
      // The alias is stored trimmed.
      webUserVO.setAuthenticationAlias(authenticationAlias.trim());

      // name and alias cannot be the same
      if (webUserVO.getName().equalsIgnoreCase(authenticationAlias.trim())) {
        message = getBundleString("error.aliasSameAsName");
        throw new CommandValidationException(message);
      }
      changed = true;
    }

    // Make sure something was changed
    if (!changed) {
      message = getBundleString("error.noUpdates");
      throw new CommandValidationException(message);
    }
  }

  // statics
  private static String getBundleString(String key) {
    // Messages use the system log locale, and the bundle is fetched on every call.
    return ResourceBundle.getBundle(
        "com.evtenia.dpa.commandcenter.action.UpdateWebUserActionMessages",
        DPASettings.getCurrentSettings().getSystemLogLocale()).getString(key);
  }

  /**
   * Fingerprint messages come from the web user message bundle, not this command's own bundle.
   */
  private static String getWebUserMessage(String key) {
    return ResourceBundle.getBundle(
        "com.evtenia.ga.ui.admin.security.WebUserMessages",
        DPASettings.getCurrentSettings().getSystemLogLocale()).getString(key);
  }

  private boolean isAllowList(String parm) {
    if ("whitelist".equalsIgnoreCase(parm) || "allow".equalsIgnoreCase(parm)) {
      return true;
    }
    return false;
  }

  private boolean isBlockList(String parm) {
    if ("blacklist".equalsIgnoreCase(parm) || "block".equalsIgnoreCase(parm)) {
      return true;
    }
    return false;
  }

  /**
   * An unknown name and a name that is valid but not allowed for this protocol produce the same
   * message, chosen per parameter.
   */
  private AuthTypeParameter validateAuthType(String parmValue, String parmName)
      throws CommandValidationException {
    // validate against the list of approved values
    // will throw a CommandValidationException, if invalid
    AuthTypeParameter parmValueRet = null;
    String message = "";
    try {
      // make sure specified value in list of valid parameter values
      parmValueRet = AuthTypeParameter.parseName(parmValue);

      // it's valid. Make sure it's a valid parameter for this parameters.
      // For example, https does not support Both, and only sftp supports PublicKey.
      if (!parmValueRet.isValidParameter(parmName)) {
        message = MessageFormat.format(
            getBundleString(this.getAuthTypeInvalidParmaterPattern(parmName)),
            parmValue, parmName);
        throw new CommandValidationException(message);
      }
    } catch (IllegalArgumentException e) {
      message = MessageFormat.format(
          getBundleString(this.getAuthTypeInvalidParmaterPattern(parmName)),
          parmValue, parmName);
      throw new CommandValidationException(message);
    }

    return parmValueRet;
  }

  /**
   * Only HTTPS and SFTP have their own message key, and every other protocol uses the generic one.
   */
  private String getAuthTypeInvalidParmaterPattern(String parmName) {
    String retString = "error.invalidAuthType";
    if ("httpsAuthType".equals(parmName)) {
      retString = "error.invalidAuthTypeHttps";
    } else if ("sftpAuthType".equals(parmName)) {
      retString = "error.invalidAuthTypeSftp";
    }

    return retString;
  }

  /**
   * The location name is parsed by KeyLocation. FILE is refused when the user's domain does not
   * allow file-based keys. This reads webUserVO, so it may only be called after validate has
   * loaded the user.
   */
  private KeyLocation validateKeyLocation(String parmValue, String parmName)
      throws CommandValidationException {
    String message = "";

    KeyLocation location = null;
    try {
      location = KeyLocation.parseByName(parmValue);
    } catch (IllegalArgumentException e) {
      message = MessageFormat.format(getBundleString("error.invalidKeyLocation"), parmValue, parmName);
      throw new CommandValidationException(message);
    }

    // parmValue is valid. File-based keys must be allowed by the user's domain.
    if (location == KeyLocation.FILE && !webUserVO.getDomain().isFileBasedKeysAllowed()) {
      message = MessageFormat.format(getBundleString("error.fileBasedKeysNotAllowed"),
          parmName, webUserVO.getDomain().getName());
      throw new CommandValidationException(message);
    }

    return location;
  }

  /**
   * The vault has to exist in the same domain as the user being updated. A missing vault is a
   * validation error, and a database failure is logged and wrapped.
   */
  private void validateKeyVault(String vaultName, String parmName)
      throws CommandValidationException {
    String message = "";

    // valid if it exists. If not, throws NoDataFoundException
    try {
      KeyVaultAPI.findKeyVault(webUserVO.getDomain().getId(), vaultName);
    } catch (NoDataFoundException e) {
      message = MessageFormat.format(getBundleString("error.certKeyVaultNotFound"),
          parmName, vaultName, webUserVO.getDomain().getName());
      throw new CommandValidationException(message);
    } catch (DAOException e3) {
      LOGGER.error(e3.getMessage(), e3);
      message = MessageFormat.format(getBundleString("error.unknown"), userName, e3.getMessage());
      throw new CommandValidationException(message, e3);
    }
  }

  private void validateServicePermissions(ServicePermissionListCodec theServices) throws CommandValidationException {
    String permissionText = null;
    String message = null;

    try {
      // Validate the list of service permissions
      for (int i = 0; i < theServices.getServicePermissions().size(); i++) {
        // permissionText keeps the value being parsed, so the catch can name the one that failed.
        ServicePermissionCodec servicePermission = theServices.getServicePermissions().get(i);
        permissionText = servicePermission.getValueElement();
        // Make sure it is a valid service permission
        WebUserValidationUtils.WebUserServicePermission.parseName(permissionText);
      }
    } catch (IllegalArgumentException e) {
      message = MessageFormat.format(getBundleString("error.service.permission.invalid"), permissionText);
      throw new CommandValidationException(message);
    } catch (Exception ge) {
      LOGGER.error(ge.getMessage(), ge);
      message = MessageFormat.format(getBundleString("error.unknown"), ge.getMessage());
      throw new CommandValidationException(message, ge);
    }
  }

  /**
   * Each permission is converted to its bit value string, and the unique strings are encoded into
   * one int.
   */
  private int translateServicePermissions(ServicePermissionListCodec theServices) throws Exception {
    int servPermissions = 0;

    // Translate the service permissions
    String servicePermission = null;
    List<String> valuesList = new ArrayList<>();

    // Translate the list of service permissions
    for (int i = 0; i < theServices.getServicePermissions().size(); i++) {
      ServicePermissionCodec permission = theServices.getServicePermissions().get(i);
      servicePermission = WebUserValidationUtils.WebUserServicePermission.parseName(permission.getValueElement())
          .getBitValueString();
      // Each permission is added only once, so a repeated name in the list does not affect the
      // encoded value.
      if (!valuesList.contains(servicePermission)) {
        valuesList.add(servicePermission);
      }
    }
    servPermissions = ServicePermission.encode(valuesList);

    return servPermissions;
  }

  // Returns true if the days include the *unlimited value, false if all days are valid limits
  private boolean validateLimitedDays(LimitedDayListCodec theDays) throws CommandValidationException {
    String message = null;
    String dayText = "";

    try {
      // An empty list is an error. The message then shows an empty day text.
      if (theDays.getLimitedDays().size() == 0) {
        throw new IllegalArgumentException();
      }

      // simple string validation of days
      for (int i = 0; i < theDays.getLimitedDays().size(); i++) {
        LimitedDayCodec day = theDays.getLimitedDays().get(i);
        dayText = day.getValueElement();
        // The method returns at the first "*unlimited", so any days after it are not checked.
        if (UNLIMITED_PARM_VALUE.equalsIgnoreCase(dayText)) {
          return true;
        }

        // Make sure it is a valid limit day
        WebUserValidationUtils.WebUserLimitedDayOfWeek.parseName(dayText);
      }
    } catch (IllegalArgumentException e) {
      message = MessageFormat.format(getBundleString("error.limitedDayOfWeek.invalid"), dayText);
      throw new CommandValidationException(message);
    } catch (Exception e) {
      LOGGER.error(e.getMessage(), e);
      message = MessageFormat.format(getBundleString("error.unknown"), e.getMessage());
      throw new CommandValidationException(message, e);
    }

    return false;
  }

  /**
   * The list is sized to the input. Duplicate days are dropped, so it may come back shorter.
   */
  private static List<String> translateLimitedDays(LimitedDayListCodec theDays) throws Exception {
    // Translate the limited days
    String aDayValue = null;
    List<String> valuesList = new ArrayList<>(theDays.getLimitedDays().size());

    // Translate the list of days
    for (int i = 0; i < theDays.getLimitedDays().size(); i++) {
      LimitedDayCodec day = theDays.getLimitedDays().get(i);
      aDayValue = WebUserValidationUtils.WebUserLimitedDayOfWeek.parseName(day.getValueElement())
          .getBitValueString();
      if (!valuesList.contains(aDayValue)) {
        valuesList.add(aDayValue);
      }
    }

    return valuesList;
  }

  private String validateTrueFalseDefault(String parmValue, String messageKey)
      throws CommandValidationException {
    String retValue = null;

    // The result is "1" for true, "0" for false and an empty string for default. Matching ignores
    // case.
    switch (parmValue.toLowerCase()) {
    case "true":
      retValue = "1";
      break;
    case "false":
      retValue = "0";
      break;
    case "default":
      retValue = "";
      break;
    default:
      String message = MessageFormat.format(getBundleString(messageKey), parmValue);
      throw new CommandValidationException(message);
    }

    return retValue;
  }

  private String validateAs2AsynchronousMDNApproval(String parmValue) throws CommandValidationException {
    String retValue = null;

    // The result is "1" for automatic, "0" for manual and an empty string for default.
    switch (parmValue.toLowerCase()) {
    case "automatic":
      retValue = "1";
      break;
    case "manual":
      retValue = "0";
      break;
    case "default":
      retValue = "";
      break;
    default:
      String message = MessageFormat.format(getBundleString("error.as2AsynchronousMDNApproval.invalid"), parmValue);
      throw new CommandValidationException(message);
    }

    return retValue;
  }

  private String validateAs2SignatureAlgorithmFormat(String parmValue) throws CommandValidationException {
    String retValue = null;

    // The result is "1" for rfc5751, "0" for rfc3851 and an empty string for default. The value is
    // stored as the MDN signature algorithm format code.
    switch (parmValue.toLowerCase()) {
    case "rfc5751":
      retValue = "1";
      break;
    case "rfc3851":
      retValue = "0";
      break;
    case "default":
      retValue = "";
      break;
    default:
      String message = MessageFormat.format(getBundleString("error.as2SignatureAlgorithmFormat.invalid"), parmValue);
      throw new CommandValidationException(message);
    }

    return retValue;
  }

  /**
   * Executes this command by updating the web users configuration in the database.
   *
   * @param principal
   *          The <code>DefaultPrincipal</code> that initiated the interactive
   *          command.
   * @param session
   *          The current UserSession
   * @return The result of the command.
   * @throws ExecutionException
   *           if the operation could not be completed.
   */
  @Override
  public String execute(DefaultPrincipal principal,
      UserSession session) throws ExecutionException {
    // This only persists the user prepared by validate and records the caller as the modifier. Any
    // failure is logged and rethrown as ExecutionException.
    String message = "";

    try {
      // Save off the web user
      webUserVO.setModifiedBy(principal.getName());
      // The enabled state from before this command is passed along with the updated user, so the
      // save can compare the old state with the new one. wasEnabled is only filled in by validate,
      // so execute must run after a successful validate on the same instance.
      WebUserAPI.save(session, webUserVO, false, wasEnabled, principal.getId());
      message = MessageFormat.format(getBundleString("info.webUserUpdated"), userName);
    } catch (Exception e) {
      LOGGER.error(e.getMessage(), e);
      throw new ExecutionException(e.getMessage(), e);
    }

    return message;
  }

  /* ********************************************************
   * All of the parameter getters and setters
   * ********************************************************/
  /**
   * Gets the userName property of this UpdateWebUserAction.
   *
   * @return The userName property of this UpdateWebUserAction as a String.
   */
  public String getUserName() {
    return userName;
  }

  /**
   * Sets the userName property of this UpdateWebUserAction.
   *
   * @param newUserName
   *          The userName value to use in this UpdateWebUserAction.
   */
  public void setUserName(String newUserName) {
    userName = newUserName;
  }

  /**
   * Gets the userName property of this UpdateWebUserAction.
   *
   * @return The userName property of this UpdateWebUserAction as a String.
   */
  public String getUserNameElement() {
    return userName;
  }

  /**
   * Sets the userName property of this UpdateWebUserAction.
   *
   * @param newUserName
   *          The userName value to use in this UpdateWebUserAction.
   */
  public void setUserNameElement(String newUserName) {
    userName = newUserName;
  }

  /**
   * Gets the enabled property of this UpdateWebUserAction.
   *
   * @return The enabled property of this UpdateWebUserAction as a Boolean.
   */
  public Boolean getEnabled() {
    return enabled;
  }

  /**
   * Sets the enabled property of this UpdateWebUserAction.
   *
   * @param newEnabled
   *          The enabled value to use in this UpdateWebUserAction.
   */
  public void setEnabled(Boolean newEnabled) {
    enabled = newEnabled;
  }

  /**
   * Gets the enabled property of this UpdateWebUserAction.
   *
   * @return The enabled property of this UpdateWebUserAction as a boolean.
   */
  public boolean getEnabledElement() {
    // Unboxing throws NullPointerException when enabled was never set. The other primitive Element
    // getters behave the same way.
    return enabled;
  }

  /**
   * Sets the enabled property of this UpdateWebUserAction.
   *
   * @param newEnabled
   *          The enabled value to use in this UpdateWebUserAction.
   */
  public void setEnabledElement(boolean newEnabled) {
    enabled = newEnabled;
  }

  /**
   * Gets the firstName property of this UpdateWebUserAction.
   *
   * @return The firstName property of this UpdateWebUserAction as a String.
   */
  public String getFirstName() {
    return firstName;
  }

  /**
   * Sets the firstName property of this UpdateWebUserAction.
   *
   * @param newFirstName
   *          The firstName value to use in this UpdateWebUserAction.
   */
  public void setFirstName(String newFirstName) {
    firstName = newFirstName;
  }

  /**
   * Gets the firstName property of this UpdateWebUserAction.
   *
   * @return The firstName property of this UpdateWebUserAction as a String.
   */
  public String getFirstNameElement() {
    return firstName;
  }

  /**
   * Sets the firstName property of this UpdateWebUserAction.
   *
   * @param newFirstName
   *          The firstName value to use in this UpdateWebUserAction.
   */
  public void setFirstNameElement(String newFirstName) {
    firstName = newFirstName;
  }

  /**
   * Gets the lastName property of this UpdateWebUserAction.
   *
   * @return The lastName property of this UpdateWebUserAction as a String.
   */
  public String getLastName() {
    return lastName;
  }

  /**
   * Sets the lastName property of this UpdateWebUserAction.
   *
   * @param newLastName
   *          The lastName value to use in this UpdateWebUserAction.
   */
  public void setLastName(String newLastName) {
    lastName = newLastName;
  }

  /**
   * Gets the lastName property of this UpdateWebUserAction.
   *
   * @return The lastName property of this UpdateWebUserAction as a String.
   */
  public String getLastNameElement() {
    return lastName;
  }

  /**
   * Sets the lastName property of this UpdateWebUserAction.
   *
   * @param newLastName
   *          The lastName value to use in this UpdateWebUserAction.
   */
  public void setLastNameElement(String newLastName) {
    lastName = newLastName;
  }

  /**
   * Gets the organization property of this UpdateWebUserAction.
   *
   * @return The organization property of this UpdateWebUserAction as a String.
   */
  public String getOrganization() {
    return organization;
  }

  /**
   * Sets the organization property of this UpdateWebUserAction.
   *
   * @param newOrganization
   *          The organization value to use in this UpdateWebUserAction.
   */
  public void setOrganization(String newOrganization) {
    organization = newOrganization;
  }

  /**
   * Gets the organization property of this UpdateWebUserAction.
   *
   * @return The organization property of this UpdateWebUserAction as a String.
   */
  public String getOrganizationElement() {
    return organization;
  }

  /**
   * Sets the organization property of this UpdateWebUserAction.
   *
   * @param newOrganization
   *          The organization value to use in this UpdateWebUserAction.
   */
  public void setOrganizationElement(String newOrganization) {
    organization = newOrganization;
  }

  /**
   * Gets the description property of this UpdateWebUserAction.
   *
   * @return The description property of this UpdateWebUserAction as a String.
   */
  public String getDescription() {
    return description;
  }

  /**
   * Sets the description property of this UpdateWebUserAction.
   *
   * @param newDescription
   *          The description value to use in this UpdateWebUserAction.
   */
  public void setDescription(String newDescription) {
    description = newDescription;
  }

  /**
   * Gets the description property of this UpdateWebUserAction.
   *
   * @return The description property of this UpdateWebUserAction as a String.
   */
  public String getDescriptionElement() {
    return description;
  }

  /**
   * Sets the description property of this UpdateWebUserAction.
   *
   * @param newDescription
   *          The description value to use in this UpdateWebUserAction.
   */
  public void setDescriptionElement(String newDescription) {
    description = newDescription;
  }

  /**
   * Gets the email property of this UpdateWebUserAction.
   *
   * @return The email property of this UpdateWebUserAction as a String.
   */
  public String getEmail() {
    return email;
  }

  /**
   * Sets the email property of this UpdateWebUserAction.
   *
   * @param newEmail
   *          The email value to use in this UpdateWebUserAction.
   */
  public void setEmail(String newEmail) {
    email = newEmail;
  }

  /**
   * Gets the email property of this UpdateWebUserAction.
   *
   * @return The email property of this UpdateWebUserAction as a String.
   */
  public String getEmailElement() {
    return email;
  }

  /**
   * Sets the email property of this UpdateWebUserAction.
   *
   * @param newEmail
   *          The email value to use in this UpdateWebUserAction.
   */
  public void setEmailElement(String newEmail) {
    email = newEmail;
  }

  /**
   * Gets the phoneNumber property of this UpdateWebUserAction.
   *
   * @return The phoneNumber property of this UpdateWebUserAction as a String.
   */
  public String getPhoneNumber() {
    return phoneNumber;
  }

  /**
   * Sets the phoneNumber property of this UpdateWebUserAction.
   *
   * @param newPhoneNumber
   *          The phoneNumber value to use in this UpdateWebUserAction.
   */
  public void setPhoneNumber(String newPhoneNumber) {
    phoneNumber = newPhoneNumber;
  }

  /**
   * Gets the phoneNumber property of this UpdateWebUserAction.
   *
   * @return The phoneNumber property of this UpdateWebUserAction as a String.
   */
  public String getPhoneNumberElement() {
    return phoneNumber;
  }

  /**
   * Sets the phoneNumber property of this UpdateWebUserAction.
   *
   * @param newPhoneNumber
   *          The phoneNumber value to use in this UpdateWebUserAction.
   */
  public void setPhoneNumberElement(String newPhoneNumber) {
    phoneNumber = newPhoneNumber;
  }

  public String getMobilePhoneCountry() {
    return mobilePhoneCountry;
  }

  public void setMobilePhoneCountry(String mobilePhoneCountry) {
    this.mobilePhoneCountry = mobilePhoneCountry;
  }

  public String getMobilePhoneCountryElement() {
    return mobilePhoneCountry;
  }

  public void setMobilePhoneCountryElement(String mobilePhoneCountry) {
    this.mobilePhoneCountry = mobilePhoneCountry;
  }

  public String getMobilePhoneNumber() {
    return mobilePhoneNumber;
  }

  public void setMobilePhoneNumber(String mobilePhoneNumber) {
    this.mobilePhoneNumber = mobilePhoneNumber;
  }

  public String getMobilePhoneNumberElement() {
    return mobilePhoneNumber;
  }

  public void setMobilePhoneNumberElement(String mobilePhoneNumber) {
    this.mobilePhoneNumber = mobilePhoneNumber;
  }

  public String getLoginMethod() {
    return loginMethod;
  }

  public void setLoginMethod(String loginMethod) {
    this.loginMethod = loginMethod;
  }

  public String getLoginMethodElement() {
    return loginMethod;
  }

  public void setLoginMethodElement(String loginMethod) {
    this.loginMethod = loginMethod;
  }

  public Boolean isAllowUserToChangePassword() {
    return allowUserToChangePassword;
  }

  public void setAllowUserToChangePassword(Boolean changePassword) {
    this.allowUserToChangePassword = changePassword;
  }

  public boolean getAllowUserToChangePasswordElement() {
    return allowUserToChangePassword;
  }

  public void setAllowUserToChangePasswordElement(boolean changePassword) {
    this.allowUserToChangePassword = changePassword;
  }

  public String getPasswordExpirationInterval() {
    return passwordExpirationInterval;
  }

  public void setPasswordExpirationInterval(String parmValue) {
    this.passwordExpirationInterval = parmValue;
  }

  public String getPasswordExpirationIntervalElement() {
    return passwordExpirationInterval;
  }

  public void setPasswordExpirationIntervalElement(String parmValue) {
    this.passwordExpirationInterval = parmValue;
  }

  public String getAuthCertificateKeyLocation() {
    return authCertificateKeyLocation;
  }

  public void setAuthCertificateKeyLocation(String keyLocation) {
    this.authCertificateKeyLocation = keyLocation;
  }

  public String getAuthCertificateKeyLocationElement() {
    return authCertificateKeyLocation;
  }

  public void setAuthCertificateKeyLocationElement(String keyLocation) {
    this.authCertificateKeyLocation = keyLocation;
  }

  public String getAuthCertificateKeyVault() {
    return authCertificateKeyVault;
  }

  public void setAuthCertificateKeyVault(String keyVault) {
    this.authCertificateKeyVault = keyVault;
  }

  public String getAuthCertificateKeyVaultElement() {
    return authCertificateKeyVault;
  }

  public void setAuthCertificateKeyVaultElement(String keyVault) {
    this.authCertificateKeyVault = keyVault;
  }

  public String getHttpsAuthType() {
    return httpsAuthType;
  }

  public void setHttpsAuthType(String parmValue) {
    this.httpsAuthType = parmValue;
  }

  public String getHttpsAuthTypeElement() {
    return httpsAuthType;
  }

  public void setHttpsAuthTypeElement(String parmValue) {
    this.httpsAuthType = parmValue;
  }

  public String getAs2AuthType() {
    return as2AuthType;
  }

  public void setAs2AuthType(String parmValue) {
    this.as2AuthType = parmValue;
  }

  public String getAs2AuthTypeElement() {
    return as2AuthType;
  }

  public void setAs2AuthTypeElement(String parmValue) {
    this.as2AuthType = parmValue;
  }

  public String getAs4AuthType() {
    return as4AuthType;
  }

  public void setAs4AuthType(String parmValue) {
    this.as4AuthType = parmValue;
  }

  public String getAs4AuthTypeElement() {
    return as4AuthType;
  }

  public void setAs4AuthTypeElement(String parmValue) {
    this.as4AuthType = parmValue;
  }

  public String getFtpesAuthType() {
    return ftpesAuthType;
  }

  public void setFtpesAuthType(String parmValue) {
    this.ftpesAuthType = parmValue;
  }

  public String getFtpesAuthTypeElement() {
    return ftpesAuthType;
  }

  public void setFtpesAuthTypeElement(String parmValue) {
    this.ftpesAuthType = parmValue;
  }

  public String getFtpsAuthType() {
    return ftpsAuthType;
  }

  public void setFtpsAuthType(String parmValue) {
    this.ftpsAuthType = parmValue;
  }

  public String getFtpsAuthTypeElement() {
    return ftpsAuthType;
  }

  public void setFtpsAuthTypeElement(String parmValue) {
    this.ftpsAuthType = parmValue;
  }

  public String getGofastAuthType() {
    return gofastAuthType;
  }

  public void setGofastAuthType(String parmValue) {
    this.gofastAuthType = parmValue;
  }

  public String getGofastAuthTypeElement() {
    return gofastAuthType;
  }

  public void setGofastAuthTypeElement(String parmValue) {
    this.gofastAuthType = parmValue;
  }

  public String getSftpAuthType() {
    return sftpAuthType;
  }

  public void setSftpAuthType(String parmValue) {
    this.sftpAuthType = parmValue;
  }

  public String getSftpAuthTypeElement() {
    return sftpAuthType;
  }

  public void setSftpAuthTypeElement(String parmValue) {
    this.sftpAuthType = parmValue;
  }

  public String getHttpsFingerprint() {
    return httpsFingerprint;
  }

  public void setHttpsFingerprint(String parmValue) {
    this.httpsFingerprint = parmValue;
  }

  public String getHttpsFingerprintElement() {
    return httpsFingerprint;
  }

  public void setHttpsFingerprintElement(String parmValue) {
    this.httpsFingerprint = parmValue;
  }

  public String getAs2Fingerprint() {
    return as2Fingerprint;
  }

  public void setAs2Fingerprint(String parmValue) {
    this.as2Fingerprint = parmValue;
  }

  public String getAs2FingerprintElement() {
    return as2Fingerprint;
  }

  public void setAs2FingerprintElement(String parmValue) {
    this.as2Fingerprint = parmValue;
  }

  public String getAs4Fingerprint() {
    return as4Fingerprint;
  }

  public void setAs4Fingerprint(String parmValue) {
    this.as4Fingerprint = parmValue;
  }

  public String getAs4FingerprintElement() {
    return as4Fingerprint;
  }

  public void setAs4FingerprintElement(String parmValue) {
    this.as4Fingerprint = parmValue;
  }

  public String getFtpesFingerprint() {
    return ftpesFingerprint;
  }

  public void setFtpesFingerprint(String parmValue) {
    this.ftpesFingerprint = parmValue;
  }

  public String getFtpesFingerprintElement() {
    return ftpesFingerprint;
  }

  public void setFtpesFingerprintElement(String parmValue) {
    this.ftpesFingerprint = parmValue;
  }

  public String getFtpsFingerprint() {
    return ftpsFingerprint;
  }

  public void setFtpsFingerprint(String parmValue) {
    this.ftpsFingerprint = parmValue;
  }

  public String getFtpsFingerprintElement() {
    return ftpsFingerprint;
  }

  public void setFtpsFingerprintElement(String parmValue) {
    this.ftpsFingerprint = parmValue;
  }

  public String getGofastFingerprint() {
    return gofastFingerprint;
  }

  public void setGofastFingerprint(String parmValue) {
    this.gofastFingerprint = parmValue;
  }

  public String getGofastFingerprintElement() {
    return gofastFingerprint;
  }

  public void setGofastFingerprintElement(String parmValue) {
    this.gofastFingerprint = parmValue;
  }

  public String getHttpsTwoFactorAuthType() {
    return httpsTwoFactorAuthType;
  }

  public void setHttpsTwoFactorAuthType(String twoFactorAuthType) {
    this.httpsTwoFactorAuthType = twoFactorAuthType;
  }

  public String getHttpsTwoFactorAuthTypeElement() {
    return httpsTwoFactorAuthType;
  }

  public void setHttpsTwoFactorAuthTypeElement(String twoFactorAuthType) {
    this.httpsTwoFactorAuthType = twoFactorAuthType;
  }

  public Boolean isGoDrivePermission() {
    return goDrivePermission;
  }

  public void setGoDrivePermission(Boolean permission) {
    this.goDrivePermission = permission;
  }

  public boolean getGoDrivePermissionElement() {
    return goDrivePermission;
  }

  public void setGoDrivePermissionElement(boolean permission) {
    this.goDrivePermission = permission;
  }

  public String getGoDriveAccess() {
    return goDriveAccess;
  }

  public void setGoDriveAccess(String access) {
    this.goDriveAccess = access;
  }

  public String getGoDriveAccessElement() {
    return goDriveAccess;
  }

  public void setGoDriveAccessElement(String access) {
    this.goDriveAccess = access;
  }

  public String getGoDriveDiskSpaceLimit() {
    return goDriveDiskSpaceLimit;
  }

  public void setGoDriveDiskSpaceLimit(String limitOption) {
    this.goDriveDiskSpaceLimit = limitOption;
  }

  public String getGoDriveDiskSpaceLimitElement() {
    return goDriveDiskSpaceLimit;
  }

  public void setGoDriveDiskSpaceLimitElement(String limitOption) {
    this.goDriveDiskSpaceLimit = limitOption;
  }

  public Boolean isGoDriveLinkPermission() {
    return goDriveLinkPermission;
  }

  public void setGoDriveLinkPermission(Boolean permission) {
    this.goDriveLinkPermission = permission;
  }

  public boolean getGoDriveLinkPermissionElement() {
    return goDriveLinkPermission;
  }

  public void setGoDriveLinkPermissionElement(boolean permission) {
    this.goDriveLinkPermission = permission;
  }

  public Boolean isSecureFoldersPermission() {
    return secureFoldersPermission;
  }

  public void setSecureFoldersPermission(Boolean permission) {
    this.secureFoldersPermission = permission;
  }

  public boolean getSecureFoldersPermissionElement() {
    return secureFoldersPermission;
  }

  public void setSecureFoldersPermissionElement(boolean permission) {
    this.secureFoldersPermission = permission;
  }

  public Boolean isSecureFormsPermission() {
    return secureFormsPermission;
  }

  public void setSecureFormsPermission(Boolean permission) {
    this.secureFormsPermission = permission;
  }

  public boolean getSecureFormsPermissionElement() {
    return secureFormsPermission;
  }

  public void setSecureFormsPermissionElement(boolean permission) {
    this.secureFormsPermission = permission;
  }

  public Boolean isSendSecureMailPermission() {
    return sendSecureMailPermission;
  }

  public void setSendSecureMailPermission(Boolean permission) {
    this.sendSecureMailPermission = permission;
  }

  public boolean getSendSecureMailPermissionElement() {
    return sendSecureMailPermission;
  }

  public void setSendSecureMailPermissionElement(boolean permission) {
    this.sendSecureMailPermission = permission;
  }

  public Boolean isSendInvitationsPermission() {
    return sendInvitationsPermission;
  }

  public void setSendInvitationsPermission(Boolean permission) {
    this.sendInvitationsPermission = permission;
  }

  public boolean getSendInvitationsPermissionElement() {
    return sendInvitationsPermission;
  }

  public void setSendInvitationsPermissionElement(boolean permission) {
    this.sendInvitationsPermission = permission;
  }

  public Boolean isViewActivityReportPermission() {
    return viewActivityReportPermission;
  }

  public void setViewActivityReportPermission(Boolean permission) {
    this.viewActivityReportPermission = permission;
  }

  public boolean getViewActivityReportPermissionElement() {
    return viewActivityReportPermission;
  }

  public void setViewActivityReportPermissionElement(boolean permission) {
    this.viewActivityReportPermission = permission;
  }

  public String getMaxConcurrentSessions() {
    return maxConcurrentSessions;
  }

  public void setMaxConcurrentSessions(String parmValue) {
    this.maxConcurrentSessions = parmValue;
  }

  public String getMaxConcurrentSessionsElement() {
    return maxConcurrentSessions;
  }

  public void setMaxConcurrentSessionsElement(String parmValue) {
    this.maxConcurrentSessions = parmValue;
  }

  public Boolean isEnableIpFilter() {
    return enableIpFilter;
  }

  public void setEnableIpFilter(Boolean enabled) {
    this.enableIpFilter = enabled;
  }

  public boolean getEnableIpFilterElement() {
    return enableIpFilter;
  }

  public void setEnableIpFilterElement(boolean enabled) {
    this.enableIpFilter = enabled;
  }

  public String getIpFilterType() {
    return ipFilterType;
  }

  public void setIpFilterType(String type) {
    this.ipFilterType = type;
  }

  public String getIpFilterTypeElement() {
    return ipFilterType;
  }

  public void setIpFilterTypeElement(String type) {
    this.ipFilterType = type;
  }

  public String getAccountExpiresOn() {
    return accountExpiresOn;
  }

  public void setAccountExpiresOn(String parmValue) {
    this.accountExpiresOn = parmValue;
  }

  public String getAccountExpiresOnElement() {
    return accountExpiresOn;
  }

  public void setAccountExpiresOnElement(String parmValue) {
    this.accountExpiresOn = parmValue;
  }

  public String getLimitTimeOfDay() {
    return limitTimeOfDay;
  }

  public void setLimitTimeOfDay(String parmValue) {
    this.limitTimeOfDay = parmValue;
  }

  public String getLimitTimeOfDayElement() {
    return limitTimeOfDay;
  }

  public void setLimitTimeOfDayElement(String parmValue) {
    this.limitTimeOfDay = parmValue;
  }

  public ServicePermissionListCodec createServicePermissionsElement() {
    servicePermissions = new ServicePermissionListCodec();
    return servicePermissions;
  }

  /**
   * When the list element was not declared, a list is created and also added to children so it
   * takes part in the XML handling. createServicePermissionsElement replaces the list instead.
   */
  public void addServicePermission(ServicePermissionCodec codec) {
    // do this check in case the permissions element isn't specified
    if (servicePermissions == null) {
      servicePermissions = new ServicePermissionListCodec();
      // Without this, a list created on demand would be left out of the XML handling.
      children.add(servicePermissions);
    }
    servicePermissions.add(codec);
  }

  public LimitedDayListCodec createLimitedDaysElement() {
    limitedDays = new LimitedDayListCodec();
    return limitedDays;
  }

  /**
   * As with service permissions, a list created here is also added to children.
   */
  public void addLimitedDay(LimitedDayCodec codec) {
    // do this check in case the limitedDays element wasn't spefified
    if (limitedDays == null) {
      limitedDays = new LimitedDayListCodec();
      children.add(limitedDays);
    }
    limitedDays.add(codec);
  }

  public String getInactiveDays() {
    return inactiveDays;
  }

  public void setInactiveDays(String parmValue) {
    this.inactiveDays = parmValue;
  }

  public String getInactiveDaysElement() {
    return inactiveDays;
  }

  public void setInactiveDaysElement(String parmValue) {
    this.inactiveDays = parmValue;
  }

  public String getAs2Id() {
    return as2Id;
  }

  public void setAs2Id(String parmValue) {
    this.as2Id = parmValue;
  }

  public String getAs2IdElement() {
    return as2Id;
  }

  public void setAs2IdElement(String parmValue) {
    this.as2Id = parmValue;
  }

  public String getAs2MessageDecryptionKeyLocation() {
    return as2MessageDecryptionKeyLocation;
  }

  public void setAs2MessageDecryptionKeyLocation(String parmValue) {
    this.as2MessageDecryptionKeyLocation = parmValue;
  }

  public String getAs2MessageDecryptionKeyLocationElement() {
    return as2MessageDecryptionKeyLocation;
  }

  public void setAs2MessageDecryptionKeyLocationElement(String parmValue) {
    this.as2MessageDecryptionKeyLocation = parmValue;
  }

  public String getAs2MessageDecryptionKeyVault() {
    return as2MessageDecryptionKeyVault;
  }

  public void setAs2MessageDecryptionKeyVault(String parmValue) {
    this.as2MessageDecryptionKeyVault = parmValue;
  }

  public String getAs2MessageDecryptionKeyVaultElement() {
    return as2MessageDecryptionKeyVault;
  }

  public void setAs2MessageDecryptionKeyVaultElement(String parmValue) {
    this.as2MessageDecryptionKeyVault = parmValue;
  }

  public String getAs2MessageDecryptionKeyName() {
    return as2MessageDecryptionKeyName;
  }

  public void setAs2MessageDecryptionKeyName(String parmValue) {
    this.as2MessageDecryptionKeyName = parmValue;
  }

  public String getAs2MessageDecryptionKeyNameElement() {
    return as2MessageDecryptionKeyName;
  }

  public void setAs2MessageDecryptionKeyNameElement(String parmValue) {
    this.as2MessageDecryptionKeyName = parmValue;
  }

  public String getAs2MessageDecryptionKeyPassword() {
    return as2MessageDecryptionKeyPassword;
  }

  public void setAs2MessageDecryptionKeyPassword(String parmValue) {
    this.as2MessageDecryptionKeyPassword = parmValue;
  }

  public String getAs2MessageDecryptionKeyPasswordElement() {
    return as2MessageDecryptionKeyPassword;
  }

  public void setAs2MessageDecryptionKeyPasswordElement(String parmValue) {
    this.as2MessageDecryptionKeyPassword = parmValue;
  }

  public String getAs2SignatureKeyLocation() {
    return as2SignatureKeyLocation;
  }

  public void setAs2SignatureKeyLocation(String parmValue) {
    this.as2SignatureKeyLocation = parmValue;
  }

  public String getAs2SignatureKeyLocationElement() {
    return as2SignatureKeyLocation;
  }

  public void setAs2SignatureKeyLocationElement(String parmValue) {
    this.as2SignatureKeyLocation = parmValue;
  }

  public String getAs2SignatureKeyVault() {
    return as2SignatureKeyVault;
  }

  public void setAs2SignatureKeyVault(String parmValue) {
    this.as2SignatureKeyVault = parmValue;
  }

  public String getAs2SignatureKeyVaultElement() {
    return as2SignatureKeyVault;
  }

  public void setAs2SignatureKeyVaultElement(String parmValue) {
    this.as2SignatureKeyVault = parmValue;
  }

  public String getAs2SignatureKeyName() {
    return as2SignatureKeyName;
  }

  public void setAs2SignatureKeyName(String parmValue) {
    this.as2SignatureKeyName = parmValue;
  }

  public String getAs2SignatureKeyNameElement() {
    return as2SignatureKeyName;
  }

  public void setAs2SignatureKeyNameElement(String parmValue) {
    this.as2SignatureKeyName = parmValue;
  }

  public String getAs2DefaultUploadFolder() {
    return as2DefaultUploadFolder;
  }

  public void setAs2DefaultUploadFolder(String parmValue) {
    this.as2DefaultUploadFolder = parmValue;
  }

  public String getAs2DefaultUploadFolderElement() {
    return as2DefaultUploadFolder;
  }

  public void setAs2DefaultUploadFolderElement(String parmValue) {
    this.as2DefaultUploadFolder = parmValue;
  }

  public String getAs2WhenFileExists() {
    return as2WhenFileExists;
  }

  public void setAs2WhenFileExists(String parmValue) {
    this.as2WhenFileExists = parmValue;
  }

  public String getAs2WhenFileExistsElement() {
    return as2WhenFileExists;
  }

  public void setAs2WhenFileExistsElement(String parmValue) {
    this.as2WhenFileExists = parmValue;
  }

  public String getAs2RequireEncryption() {
    return as2RequireEncryption;
  }

  public void setAs2RequireEncryption(String parmValue) {
    this.as2RequireEncryption = parmValue;
  }

  public String getAs2RequireEncryptionElement() {
    return as2RequireEncryption;
  }

  public void setAs2RequireEncryptionElement(String parmValue) {
    this.as2RequireEncryption = parmValue;
  }

  public String getAs2RequireSignature() {
    return as2RequireSignature;
  }

  public void setAs2RequireSignature(String parmValue) {
    this.as2RequireSignature = parmValue;
  }

  public String getAs2RequireSignatureElement() {
    return as2RequireSignature;
  }

  public void setAs2RequireSignatureElement(String parmValue) {
    this.as2RequireSignature = parmValue;
  }

  public String getAs2RequireAuthentication() {
    return as2RequireAuthentication;
  }

  public void setAs2RequireAuthentication(String parmValue) {
    this.as2RequireAuthentication = parmValue;
  }

  public String getAs2RequireAuthenticationElement() {
    return as2RequireAuthentication;
  }

  public void setAs2RequireAuthenticationElement(String parmValue) {
    this.as2RequireAuthentication = parmValue;
  }

  public String getAs2AsynchronousMDNApproval() {
    return as2AsynchronousMDNApproval;
  }

  public void setAs2AsynchronousMDNApproval(String parmValue) {
    this.as2AsynchronousMDNApproval = parmValue;
  }

  public String getAs2AsynchronousMDNApprovalElement() {
    return as2AsynchronousMDNApproval;
  }

  public void setAs2AsynchronousMDNApprovalElement(String parmValue) {
    this.as2AsynchronousMDNApproval = parmValue;
  }

  public String getAs2MDNSignatureKeyLocation() {
    return as2MDNSignatureKeyLocation;
  }

  public void setAs2MDNSignatureKeyLocation(String parmValue) {
    this.as2MDNSignatureKeyLocation = parmValue;
  }

  public String getAs2MDNSignatureKeyLocationElement() {
    return as2MDNSignatureKeyLocation;
  }

  public void setAs2MDNSignatureKeyLocationElement(String parmValue) {
    this.as2MDNSignatureKeyLocation = parmValue;
  }

  public String getAs2MDNSignatureKeyVault() {
    return as2MDNSignatureKeyVault;
  }

  public void setAs2MDNSignatureKeyVault(String parmValue) {
    this.as2MDNSignatureKeyVault = parmValue;
  }

  public String getAs2MDNSignatureKeyVaultElement() {
    return as2MDNSignatureKeyVault;
  }

  public void setAs2MDNSignatureKeyVaultElement(String parmValue) {
    this.as2MDNSignatureKeyVault = parmValue;
  }

  public String getAs2MDNSignatureKeyName() {
    return as2MDNSignatureKeyName;
  }

  public void setAs2MDNSignatureKeyName(String parmValue) {
    this.as2MDNSignatureKeyName = parmValue;
  }

  public String getAs2MDNSignatureKeyNameElement() {
    return as2MDNSignatureKeyName;
  }

  public void setAs2MDNSignatureKeyNameElement(String parmValue) {
    this.as2MDNSignatureKeyName = parmValue;
  }

  public String getAs2MDNSignatureKeyPassword() {
    return as2MDNSignatureKeyPassword;
  }

  public void setAs2MDNSignatureKeyPassword(String parmValue) {
    this.as2MDNSignatureKeyPassword = parmValue;
  }

  public String getAs2MDNSignatureKeyPasswordElement() {
    return as2MDNSignatureKeyPassword;
  }

  public void setAs2MDNSignatureKeyPasswordElement(String parmValue) {
    this.as2MDNSignatureKeyPassword = parmValue;
  }

  public String getAs2SignatureAlgorithmFormat() {
    return as2SignatureAlgorithmFormat;
  }

  public void setAs2SignatureAlgorithmFormat(String parmValue) {
    this.as2SignatureAlgorithmFormat = parmValue;
  }

  public String getAs2SignatureAlgorithmFormatElement() {
    return as2SignatureAlgorithmFormat;
  }

  public void setAs2SignatureAlgorithmFormatElement(String parmValue) {
    this.as2SignatureAlgorithmFormat = parmValue;
  }

  public Boolean isAddressBookPersonal() {
    return addressBookPersonal;
  }

  public void setAddressBookPersonal(Boolean value) {
    this.addressBookPersonal = value;
  }

  public boolean getAddressBookPersonalElement() {
    return addressBookPersonal;
  }

  public void setAddressBookPersonalElement(boolean value) {
    this.addressBookPersonal = value;
  }

  public Boolean isAddressBookRestrictShared() {
    return addressBookRestrictShared;
  }

  public void setAddressBookRestrictShared(Boolean value) {
    this.addressBookRestrictShared = value;
  }

  public boolean getAddressBookRestrictSharedElement() {
    return addressBookRestrictShared;
  }

  public void setAddressBookRestrictSharedElement(boolean value) {
    this.addressBookRestrictShared = value;
  }

  /* ****************************************************************************
   * Methods to implement XMLBEan
   * ****************************************************************************/
  @Override
  public CommandDefinition getCommandDefinition() {
    return commandDefinition;
  }

  @Override
  public String getTagName() {
    return TAG_NAME;
  }

  @Override
  public Map<String, String> getResponseProperties() {
    // no special settings
    return new HashMap<>();
  }

  public String getPesitAuthType() {
    return pesitAuthType;
  }

  public void setPesitAuthType(String authType) {
    this.pesitAuthType = authType;
  }

  public String getPesitAuthTypeElement() {
    return pesitAuthType;
  }

  public void setPesitAuthTypeElement(String authType) {
    this.pesitAuthType = authType;
  }

  public String getPesitFingerprint() {
    return pesitFingerprint;
  }

  public void setPesitFingerprint(String fingerprint) {
    this.pesitFingerprint = fingerprint;
  }

  public String getPesitFingerprintElement() {
    return pesitFingerprint;
  }

  public void setPesitFingerprintElement(String fingerprint) {
    this.pesitFingerprint = fingerprint;
  }

  public String getAuthenticationAlias() {
    return authenticationAlias;
  }

  public void setAuthenticationAlias(String alias) {
    this.authenticationAlias = alias;
  }

  public String getAuthenticationAliasElement() {
    return authenticationAlias;
  }

  public void setAuthenticationAliasElement(String alias) {
    this.authenticationAlias = alias;
  }
}
