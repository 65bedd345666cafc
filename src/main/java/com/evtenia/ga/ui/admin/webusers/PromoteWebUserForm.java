/*
 * Sends the chosen web users to another server through a command-center import call. The
 * constructor fills the target server and user from the admin's promotion preferences; the page
 * then supplies the password, domain and replace flag. promote writes the server and user back to
 * the preferences, reloads each user's full details from the local database, packs them into an
 * import action and sends it. The reply's status decides between returning to the user list with
 * the remote message and staying on the page with the error.
 */
package com.evtenia.ga.ui.admin.webusers;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.commandcenter.CommandCenterClient;
import com.evtenia.dpa.commandcenter.SupportedCommand;
import com.evtenia.dpa.commandcenter.action.ImportWebUserAction;
import com.evtenia.dpa.commandcenter.codec.WebUserVOCodec;
import com.evtenia.dpa.commandcenter.codec.WebUserVOListCodec;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.dao.rdbms.RDBMSDAOFactory;
import com.evtenia.dpa.j2ee.forms.webusers.WebUserCreationUtilities;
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

public class PromoteWebUserForm implements Serializable {

	private static final long serialVersionUID = -1222233840479834077L;

	private static Logger LOGGER = LoggerFactory.getLogger(PromoteWebUserForm.class);
	
	private List<WebUserVO> selectedWebUsers = null;
	private String targetServer = null;
	private String targetServerUser = null;
	private String targetServerPassword = null;
	private boolean replaceTargetWebUser = false;
	/**
	 * Preferences of the current admin; read in the constructor and updated at the start of
	 * promote.
	 */
	private PromotionPreferences preferences = null;
	private String targetDomain = null;
	
	public PromoteWebUserForm(List<WebUserVO> selectedWebUsers) {
		this.selectedWebUsers = selectedWebUsers;
		preferences = AdminClientUIUtilities.getUserPreferences().getPromotionPreferences();
		
		String pServer = preferences.getServerElement();
		// A blank stored server becomes null so the field starts empty; a blank stored user falls
		// back to the current admin's name.
		targetServer = StringUtilities.isEmpty(pServer) ? null : pServer;
		String pUser = preferences.getUserElement();
		targetServerUser = StringUtilities.isEmpty(pUser) ? AdminClientUIUtilities.getCurrentUser() : pUser;
		
	}
	
	/**
	 * Returns "listWebUsers" on success and null, which keeps the page, on a failed status or on
	 * any thrown error.
	 */
	public String promote() {
		try {
			/* A user has typed in a server URL, user name and password, so we'll for sure */
			/* save off the server and user name as defaults for next time.					*/
			preferences.setServerElement(getTargetServer());
			preferences.setUserElement(getTargetServerUser());

			// The command name and the version sent to the server both come from IMPORT_WEB_USER.
			SupportedCommand supported = SupportedCommand.IMPORT_WEB_USER;

			CommandCenterClient client = new CommandCenterClient();

			client.setURL(getTargetServer());
			client.setUser(getTargetServerUser());
			client.setPassword(getTargetServerPassword());

			client.setCommand(supported.getCommand());
			client.setCommandVersion(supported.getVersion());

			WebUserVOListCodec webUsers = new WebUserVOListCodec();
			
			// Each selected user is reloaded rather than sent as held, so the payload carries the
			// details fetched by getDetails plus its login method name.
			for(WebUserVO selectedWebUser:selectedWebUsers) {
				WebUserVO webUser = RDBMSDAOFactory.getInstance().getWebUserDAO().getDetails(selectedWebUser, true, true, true, false, -1);
				webUser.setLoginMethodName(WebUserCreationUtilities.getLoginMethodName(webUser));
				// The audit fields name the account used on the target server, not the local
				// admin.
				webUser.setCreatedBy(getTargetServerUser());
				webUser.setModifiedBy(getTargetServerUser());
				webUsers.add(new WebUserVOCodec(webUser));
			}

			ImportWebUserAction action = new ImportWebUserAction();
			action.setWebUserList(webUsers);
			action.setReplaceWebUser(isReplaceTargetWebUser());
			// targetDomain has no default, so it stays null unless the page sets it.
			action.setDomainElement(targetDomain);

			client.setAction(action);

			Properties results = client.sendAction();
			
			// A status of "0" takes the success branch; the log line names the target server and
			// the local admin, while the page shows the server's own message.
			if(results.getProperty("status").equals("0")) {
				String msg = MessageFormat.format(getBundleString("info.logPromote"),
						getTargetServer(),
						AdminClientUIUtilities.getCurrentUser());
				LOGGER.info(msg);
				UIUtilities.addInfo(results.getProperty("message"));
				return "listWebUsers";
			} else {
				// On any other status, the server's message becomes both the page error and the
				// last argument of the logged text.
				String cause = results.getProperty("message");
				String msg = MessageFormat.format(getBundleString("error.logPromote"), 
						getTargetServer(), 
						AdminClientUIUtilities.getCurrentUser(),
						cause);
				LOGGER.error(msg);
				UIUtilities.addError(cause);
				return null;
			}
		
		}catch(Throwable t) {
			LOGGER.error("Error promoting Web User", t);
			UIUtilities.addError(t);
			return null;
		}		
	}
	
	public List<WebUserVO> getWebUsers() {
		return this.selectedWebUsers;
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

	public boolean isReplaceTargetWebUser() {
		return replaceTargetWebUser;
	}

	public void setReplaceTargetWebUser(boolean replaceTargetWebUser) {
		this.replaceTargetWebUser = replaceTargetWebUser;
	}
	
	/**
	 * Same list as getWebUsers, exposed under a second property name.
	 */
	public List<WebUserVO> getSelectedWebUser() {
		return selectedWebUsers;
	}

	public void setSelectedWebUser(List<WebUserVO> selectedWebUsers) {
		this.selectedWebUsers = selectedWebUsers;
	}

	public String getTargetDomain() {
		return targetDomain;
	}

	public void setTargetDomain(String targetDomain) {
		this.targetDomain = targetDomain;
	}
	
	/**
	 * Reads from the web-user message bundle in the security package, in the current admin
	 * language.
	 */
	public static String getBundleString(String key) {
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.security.WebUserMessages",
				AdminClientUIUtilities.getCurrentLanguage()).getString(key);
	}
}
