/*
 * Promotes a list of resources to another server. For each resource it exports the resource XML,
 * builds an IMPORT_RESOURCE command-center request with the target URL, credentials, replace flag
 * and target domain, and sends it. Each reply's status decides success, and a failure is logged
 * and shown without stopping the loop; a summary message follows. The constructor prefills the
 * target server and user from the user's promotion preferences, and promote writes the entered
 * values back into that preferences object.
 */
package com.evtenia.ga.ui.admin.resources;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.commandcenter.CommandCenterClient;
import com.evtenia.dpa.commandcenter.SupportedCommand;
import com.evtenia.dpa.commandcenter.action.ImportResourceAction;
import com.evtenia.dpa.prefs.PromotionPreferences;
import com.evtenia.dpa.util.SystemInfo;
import com.evtenia.ga.core.resource.ResourceAPI;
import com.evtenia.ga.data.db.resource.ResourceVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PromoteResourcesForm implements Serializable {

	private static Logger LOGGER = LoggerFactory.getLogger(PromoteResourcesForm.class);
	private static final long serialVersionUID = 5819135293851833323L;
	private List<ResourceVO> resources = null;
	private String targetServer = null;
	private String targetServerUser = null;
	private String targetServerPassword = null;
	private boolean replaceTargetResources = false;
	private PromotionPreferences preferences = null;
	private com.evtenia.ga.ui.core.datamodel.list.ResourceDataModel dataModel = null;
	private String targetDomain = null;

	/**
	 * @param resources
	 */
	public PromoteResourcesForm(List<ResourceVO> resources) {
		this.resources = resources;
		preferences = AdminClientUIUtilities.getUserPreferences().getPromotionPreferences();
		String element = preferences.getServerElement();
		// An empty stored server leaves the field null, while an empty stored user falls back to
		// the current admin user.
		targetServer = StringUtilities.isEmpty(element) ? null : element;
		element = preferences.getUserElement();
		targetServerUser = StringUtilities.isEmpty(element) ? AdminClientUIUtilities.getCurrentUser() : element;
	}

	/**
	 * Promotion occurs by creating an IMPORT_RESOURCE command and sending it to the
	 * target server
	 * 
	 * @return listResources on success, null if any resource failed
	 */
	public String promote() {
		boolean failed = false;
		int successes = 0;
		for (ResourceVO resourceVO : resources) {
			try {
				// Each resource is exported and sent on its own, so one failure does not stop the
				// rest.
				String resourceXML = ResourceAPI.getResourceXML(AdminClientUIUtilities.getAdminUserSession(), resourceVO);
				// Now set the preferences with server and user element
				preferences.setServerElement(targetServer);
				preferences.setUserElement(targetServerUser);

				// Now create an action to import the resource on the target server
				SupportedCommand command = SupportedCommand.IMPORT_RESOURCE;
				// A new client per resource carries the URL, the credentials, and the command name
				// and version of IMPORT_RESOURCE.
				CommandCenterClient client = new CommandCenterClient();
				client.setURL(targetServer);
				client.setUser(targetServerUser);
				client.setPassword(targetServerPassword);
				client.setCommand(command.getCommand());
				client.setCommandVersion(command.getVersion());
				// The action carries the replace flag, the resource type and XML, a promotion
				// marker and the target domain, which may be null.
				ImportResourceAction action = new ImportResourceAction();
				action.setReplaceResource(replaceTargetResources);
				action.setResourceType(resourceVO.getType());
				action.setResourceXML(resourceXML);
				action.setFromPromote(true);
				action.setDomainElement(targetDomain);
				client.setAction(action);
				Properties props = client.sendAction();
				// Status 0 counts as success. Any other status logs and shows the message returned
				// by the target server.
				if (props.getProperty("status").equals("0")) {
					successes++;
					String message = MessageFormat.format(getBundle().getString("info.logPromote"), resourceVO.getName(), targetServer, AdminClientUIUtilities.getCurrentUser());
					LOGGER.info(message);
				} else {
					failed = true;
					String msg = props.getProperty("message");
					String message = MessageFormat.format(getBundle().getString("error.logPromote"), resourceVO.getName(), targetServer, AdminClientUIUtilities.getCurrentUser(), msg);
					LOGGER.error(message);
					UIUtilities.addError(MessageFormat.format(getBundle().getString("error.promote"), resourceVO.getName(), msg));
				}
			} catch (Throwable e) {
				LOGGER.error("Error promoting Resource", e);
				UIUtilities.addError(e);
				failed = true;
			}
		}
		// With a single resource that succeeded, the message names it. Otherwise it reports
		// successes against the total; for example, 3 and 5 when three of five imports succeeded.
		if (successes > 0) {
			if (successes == 1 && resources.size() == 1) {
				UIUtilities.addInfo(MessageFormat.format(getBundle().getString("info.promote"), resources.get(0).getName()));
			} else {
				UIUtilities.addInfo(MessageFormat.format(getBundle().getString("info.promote.many"), successes, resources.size()));
			}
		}
		// A null outcome keeps the user on this page whenever any resource failed, even if others
		// succeeded.
		return failed ? null : "listResources";
	}

	/**
	 * Get the target server
	 * 
	 * @return String target server
	 */
	public String getTargetServer() {
		return targetServer;
	}

	/**
	 * Set the target server
	 * 
	 * @param target
	 */
	public void setTargetServer(String target) {
		targetServer = target;
	}

	/**
	 * Get the target server password
	 * 
	 * @return String user password
	 */
	public String getTargetServerPassword() {
		return targetServerPassword;
	}

	/**
	 * Set the target server password
	 * 
	 * @param password
	 */
	public void setTargetServerPassword(String password) {
		targetServerPassword = password;
	}

	/**
	 * Get the target server user
	 * 
	 * @return String user
	 */
	public String getTargetServerUser() {
		return targetServerUser;
	}

	/**
	 * Set the target server user
	 * 
	 * @param user
	 */
	public void setTargetServerUser(String user) {
		targetServerUser = user;
	}

	/**
	 * @return boolean
	 */
	public boolean isReplaceTargetResources() {
		return replaceTargetResources;
	}

	/**
	 * @param replace
	 */
	public void setReplaceTargetResources(boolean replace) {
		replaceTargetResources = replace;
	}

	/**
	 * Get the target server domain
	 * 
	 * @return String target domain
	 */
	public String getTargetDomain() {
		return targetDomain;
	}

	/**
	 * Set the target server domain
	 * 
	 */
	public void setTargetDomain(String targetDomain) {
		this.targetDomain = targetDomain;
	}

	public com.evtenia.ga.ui.core.datamodel.list.ResourceDataModel getDataModel() {
		if (dataModel == null) {
			// Built lazily from the resource list given to the constructor.
			dataModel = new com.evtenia.ga.ui.core.datamodel.list.ResourceDataModel(resources);
		}
		return dataModel;
	}

	private static ResourceBundle getBundle() {
		// Messages use the admin interface locale, not the current user's language.
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.resources.PromoteResources", SystemInfo.getAdminInterfaceLocale());
	}
}
