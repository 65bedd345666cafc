/*
 * Exports one user as XML through the command center. validate finds the user by name and refuses
 * users whose admin flag is set. It then loads the user's details, checks the caller's IAM export
 * permission, and writes the resolved login method name onto the loaded object. execute stamps the
 * caller as creator and modifier, encodes the user inside a list codec with tidy output, and keeps
 * the XML, which getResponseProperties returns under "user". Calls must therefore run in the order
 * validate, execute, getResponseProperties on one instance.
 */
package com.evtenia.dpa.commandcenter.action;

import com.evtenia.commandcenter.CommandDefinition;
import com.evtenia.commandcenter.CommandParameter;
import com.evtenia.commandcenter.CommandParameterType;
import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.security.DefaultPrincipal;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.commons.xmlbeans.AbstractXMLBean;
import com.evtenia.commons.xmlbeans.BeanConfig;
import com.evtenia.commons.xmlbeans.XMLBeanEncoder;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.commandcenter.CommandAuthorizationException;
import com.evtenia.dpa.commandcenter.CommandValidationException;
import com.evtenia.dpa.commandcenter.codec.AdminUserVOCodec;
import com.evtenia.dpa.commandcenter.codec.AdminUserVOListCodec;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.security.AuthorizationAPI;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.loginmethod.LoginMethodAPI;
import com.evtenia.ga.core.loginmethod.LoginSettings;
import com.evtenia.ga.core.user.UserAPI;
import com.evtenia.ga.data.db.user.UserVO;

import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

public class ExportAdminUserAction extends AbstractXMLBean implements
        ExternalActionInterface {

    private static String COMMAND_NAME = "exportAdminUser";
    private static final String TAG_NAME = "command";

    private CommandDefinition commandDefinition = null;
    private String username = null;

    /**
     * Holds the result of findUser, is then replaced by the detailed copy from getDetails, and
     * gets the login method name added; execute encodes this object.
     */
    private UserVO userVO = null;
    /**
     * Stays null until execute finishes, so an earlier getResponseProperties call maps "user" to
     * null.
     */
    private String adminUserXML = null;

    public ExportAdminUserAction() {
        // Both parameters are declared required, with descriptions taken from the bundle in the
        // locale current when the instance is built.
        List<CommandParameter> paramList = new ArrayList<>(5);
        paramList.add(new CommandParameter("username", true,
                CommandParameterType.STRING,
                getBundleString("description.exportAdminUser.username")));
        paramList.add(new CommandParameter("userOutputFile", true,
                CommandParameterType.STRING,
                getBundleString("description.exportAdminUser.adminUserOutputFile")));

        commandDefinition = new CommandDefinition(COMMAND_NAME,
                getBundleString("description.exportAdminUser"), paramList);
    }

    @Override
    public void validate(DefaultPrincipal callerPrincipal,
            UserSession userSession)
            throws CommandValidationException, CommandAuthorizationException {
        //Validaciones anteriores
        if (StringUtilities.isEmpty(username)) {
            String message = getBundleString("error.username.required");
            throw new CommandValidationException(message);
        }

        try {

            try {
                // A failed lookup becomes an authorization error with the not-found message; the
                // details load below applies the same mapping.
                userVO =
                        UserAPI.findUser(userSession, username, false);
            } catch (NoDataFoundException ndfe) {
                String message = MessageFormat.format(
                        getBundleString("error.exportAdminUser.notFound"),
                        username);
                throw new CommandAuthorizationException(message, ndfe);
            }
            //check its not administrator
            if (userVO.isAdmin()) {
                String message = getBundleString(
                        "error.adminUser.export.administrator");
                throw new CommandValidationException(message);
            }


            try {
                //load details
                userVO =
                        UserAPI.getDetails(userSession, userVO, true);
            } catch (NoDataFoundException ndfe) {
                String message = MessageFormat.format(
                        getBundleString("error.exportAdminUser.notFound"),
                        username);
                throw new CommandAuthorizationException(message, ndfe);
            }

            //Chequeo por accesos a lo IAM
            if (!AuthorizationAPI.isAdminUserActionAllowed(IAMAction.USERS_EXPORT,
                    new AuthorizationContext(callerPrincipal.getId()),
                    userVO)) {
                throw new CommandAuthorizationException();
            }

            
            String lMethodName = "";
            // A login method of 0 falls back to the default admin-user login method id from
            // LoginSettings; any other value, for example 3, resolves the name of method 3
            // directly.
            if (userVO.getLoginMethod() == 0) {
                lMethodName = LoginMethodAPI.getDetails(LoginSettings.getInstance().getAdminUserDefaultLoginMethodId()).getName();
            } else {
                lMethodName = LoginMethodAPI.getDetails(userVO.getLoginMethod()).getName();
            }
            userVO.setLoginMethodName(lMethodName);
            
            
        } catch (CommandValidationException e) {
            throw e;
        } catch (CommandAuthorizationException e) {
            throw e;
        } catch (Exception e) {
            throw new CommandValidationException(e);
        }

    }

    @Override
    public String execute(DefaultPrincipal callerPrincipal,
            UserSession userSession)
            throws Throwable {

        AdminUserVOListCodec adminUserVOListCodec = new AdminUserVOListCodec();
        StringWriter adminUserXMLWriter = new StringWriter();

        // Overwrites the creator and modifier on the in-memory user, so the encoded object carries
        // the caller's name in both.
        userVO.setCreatedBy(callerPrincipal.getName());
        userVO.setModifiedBy(callerPrincipal.getName());

        // The encoder receives a list codec holding this one user.
        adminUserVOListCodec.addChild(new AdminUserVOCodec(userVO));

        BeanConfig cfg = BeanConfig.getDefaultConfig();

        // Tidy output is switched on for the config from getDefaultConfig before the encoder is
        // built with it.
        cfg.setTidyOutput(true);

        XMLBeanEncoder encoder = new XMLBeanEncoder(cfg);
        encoder.encode(adminUserVOListCodec, adminUserXMLWriter);

        // Kept for getResponseProperties; execute itself returns only the success message.
        adminUserXML = adminUserXMLWriter.toString();

        return (MessageFormat.format(
                getBundleString("info.exportAdminUser.exportSuccessful"),
                username));
    }

    @Override
    public Map<String, String> getResponseProperties() {
        // Builds a new map on each call, holding the XML from the last execute under "user".
        Map<String, String> responseProperties = new HashMap<>();
        responseProperties.put("user", adminUserXML);
        return responseProperties;
    }

    public String getUsernameElement() {
        return (username);
    }

    public void setUsernameElement(String aValue) {
        username = aValue;
    }

    public String getUserOutputFileElement() {
        return ("");
    }

    public void setUserOutputFileElement(String aValue) {
    }

    @Override
    public CommandDefinition getCommandDefinition() {
        return (commandDefinition);
    }

    @Override
    public String getTagName() {
        return (TAG_NAME);
    }

    /**
     * Loads the bundle in the system log locale on every call; a missing key throws
     * MissingResourceException.
     */
    protected static String getBundleString(String key) {

        return (ResourceBundle.getBundle(
                "com.evtenia.dpa.commandcenter.action.ExportAdminUserActionMessages",
                DPASettings.getCurrentSettings().getSystemLogLocale()).getString(key));
    }
}
