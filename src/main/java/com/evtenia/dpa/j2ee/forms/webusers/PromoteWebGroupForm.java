/*
 * Promotes the selected web user groups to a remote server. The constructor fills the target
 * server and user from the session's promotion preferences. promote writes those two values back,
 * reloads each group's details, and stamps them with the target user. It then wraps them in a
 * WebGroupVOListCodec, which travels in an ImportWebGroupAction sent by a CommandCenterClient. A
 * "status" of "0" in the reply counts as success and yields "listWebGroups"; every other outcome
 * shows a message and returns null.
 */
package com.evtenia.dpa.j2ee.forms.webusers;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.commandcenter.CommandCenterClient;
import com.evtenia.dpa.commandcenter.SupportedCommand;
import com.evtenia.dpa.commandcenter.action.ImportWebGroupAction;
import com.evtenia.dpa.commandcenter.codec.WebGroupVOCodec;
import com.evtenia.dpa.commandcenter.codec.WebGroupVOListCodec;
import com.evtenia.dpa.dao.WebGroupVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDAOFactory;
import com.evtenia.dpa.prefs.PromotionPreferences;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PromoteWebGroupForm implements Serializable {
    private static final long serialVersionUID = 3963183598689370589L;
    private static Logger LOGGER = LoggerFactory.getLogger(PromoteWebGroupForm.class);
    
    private List<WebGroupVO> selectedWebGroups = null;
    private String targetServer = null;
    private String targetServerUser = null;
    /**
     * Only the client receives the password; promote stores the server and user in preferences but
     * never the password.
     */
    private String targetServerPassword = null;
    private boolean ignoreWebUsers = false;
    private boolean ignoreSecureForms = false;
    /**
     * Shared with the user's preferences object, so values promote writes here appear the next
     * time this form is built.
     */
    private PromotionPreferences preferences = null;
    private String targetDomain = null;

    public PromoteWebGroupForm(List<WebGroupVO> selectedWebGroups) {
        this.selectedWebGroups = selectedWebGroups;
        this.preferences = AdminClientUIUtilities.getUserPreferences().getPromotionPreferences();

        // Build the local variables using the existing preference data.
        String serverElement = preferences.getServerElement();
        // An empty stored server becomes null rather than an empty string.
        targetServer = StringUtilities.isEmpty(serverElement) ? null : serverElement;

        String userElement = preferences.getUserElement();
        // With no stored user, the current admin user name is the default.
        targetServerUser = StringUtilities.isEmpty(userElement) ?
                AdminClientUIUtilities.getCurrentUser() : userElement;
    }

    public String promote() {
        try {
            // Save the target server and user for use in subsequent promotions for this session.
            preferences.setServerElement(getTargetServer());
            preferences.setUserElement(getTargetServerUser());

            // Connect to the server
            SupportedCommand command = SupportedCommand.IMPORT_WEB_GROUP;
            CommandCenterClient client = new CommandCenterClient();
            client.setURL(getTargetServer());
            client.setUser(getTargetServerUser());
            client.setPassword(getTargetServerPassword());
            client.setCommand(command.getCommand());
            client.setCommandVersion(command.getVersion());


            //In order to send WebGroupVO over action, the created by and modified by fields are
            //set to the user who sends this request to the remote server.
            WebGroupVOListCodec list = new WebGroupVOListCodec();
            for (WebGroupVO webGroupVO : selectedWebGroups) {
                // Each selected entry is reloaded through the RDBMS web group DAO, and that
                // reloaded object is what gets sent.
                WebGroupVO toImport = RDBMSDAOFactory.getInstance().getWebGroupDAO().getDetails(webGroupVO, true, false);
                toImport.setCreatedBy(getTargetServerUser());
                toImport.setModifiedBy(getTargetServerUser());
                list.add(new WebGroupVOCodec(toImport));
            }

            ImportWebGroupAction action = new ImportWebGroupAction();
            action.setWebGroupList(list);
            action.setIgnoreWebUsers(ignoreWebUsers);
            action.setIgnoreSecureForms(ignoreSecureForms);
            // targetDomain is null unless the page set it; the constructor does not fill it.
            action.setDomainElement(targetDomain);

            client.setAction(action);
            Properties results = client.sendAction();
            // The reply is a Properties object; "status" equal to "0" is the only success case,
            // and "message" holds the text shown to the user either way.
            if (results.getProperty("status").equals("0")) {
                // Log the promotion.
                String logMsg = MessageFormat.format(getBundleString("info.logPromote"), getTargetServer(),
                        AdminClientUIUtilities.getCurrentUser());
                LOGGER.info(logMsg);
                UIUtilities.addInfo(results.getProperty("message"));
                return "listWebGroups";
            } else {
                String s = results.getProperty("message");
                // Log the failed promotion.
                String logMsg = MessageFormat.format(getBundleString("error.logPromote"), getTargetServer(),
                        AdminClientUIUtilities.getCurrentUser(), s);
                LOGGER.error(logMsg);
                UIUtilities.addError(s);
            }
        } catch (Throwable t) {
            // Connection, DAO or action errors end up here; they are logged and shown, and the
            // method returns null.
            LOGGER.error("Error promoting Web User Group", t);
            UIUtilities.addError(t);
        }
        return null;
    }

    public List<WebGroupVO> getWebGroups() {
        return this.selectedWebGroups;
    }

    public String getTargetServer() {
        return targetServer;
    }

    public void setTargetServer(String targetServer) {
        this.targetServer = targetServer;
    }

    public String getTargetServerUser() {
        return targetServerUser;
    }

    public void setTargetServerUser(String targetServerUser) {
        this.targetServerUser = targetServerUser;
    }

    public String getTargetServerPassword() {
        return targetServerPassword;
    }

    public void setTargetServerPassword(String targetServerPassword) {
        this.targetServerPassword = targetServerPassword;
    }

    public boolean isIgnoreWebUsers() {
        return ignoreWebUsers;
    }

    public void setIgnoreWebUsers(boolean ignoreWebUsers) {
        this.ignoreWebUsers = ignoreWebUsers;
    }

    public boolean isIgnoreSecureForms() {
        return ignoreSecureForms;
    }

    public void setIgnoreSecureForms(boolean ignoreSecureForms) {
        this.ignoreSecureForms = ignoreSecureForms;
    }

    public String getTargetDomain() {
        return targetDomain;
    }

    public void setTargetDomain(String targetDomain) {
        this.targetDomain = targetDomain;
    }

    public static String getBundleString(String key) {
        return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.webusers.groups.WebGroup",
                AdminClientUIUtilities.getCurrentLanguage()).getString(key);
    }
}
