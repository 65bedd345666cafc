/*
 * Collects the target server, credentials, folder and domain needed to copy a set of projects to
 * another server, then sends each project there as an import command. The constructor prefills the
 * server and user from the user's promotion preferences and takes the folder from the folder
 * currently being browsed. promote loops over the projects and, for each one, builds a
 * CommandCenterClient carrying an ImportProjectAction and reads the status from the returned
 * properties. Successes are logged and counted, and failures are logged and shown as UI errors.
 * Finally it adds a summary message and chooses the navigation outcome.
 */
package com.evtenia.ga.ui.admin.projects.explorer;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.commandcenter.CommandCenterClient;
import com.evtenia.dpa.commandcenter.SupportedCommand;
import com.evtenia.dpa.commandcenter.action.ImportProjectAction;
import com.evtenia.dpa.prefs.PromotionPreferences;
import com.evtenia.ga.data.db.project.ProjectVO;
import com.evtenia.ga.projects.ProjectLocation;
import com.evtenia.ga.projects.ProjectUIUtilities;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.File;
import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PromoteProjectsForm implements Serializable {

	//	logger
	private static Logger LOGGER =
		LoggerFactory.getLogger(PromoteProjectsForm.class);

	private static final long serialVersionUID = 4552588662475084223L;
	private List<ProjectVO> projects = null;
	private String targetServer = null;
	private String targetServerUser = null;
	/**
	 * Only ever held on this form; promote writes the server and user back to preferences, but
	 * never the password.
	 */
	private String targetServerPassword = null;
	private String targetFolder = null;
	private boolean createTargetFolder = false;
	private boolean replaceTargetProjects = false;
	private PromotionPreferences preferences = null;
	private String targetDomain = null;

	/**
	 * PromoteProjectsForm constructor comment.
	 */
	public PromoteProjectsForm(List<ProjectVO> projects) {

		super();
		this.projects = projects;
		preferences =
			AdminClientUIUtilities.getUserPreferences().getPromotionPreferences();
		String server = preferences.getServerElement();
		// An empty stored server becomes null rather than an empty string.
		targetServer = StringUtilities.isEmpty(server) ? null : server;
		String targetUser = preferences.getUserElement();
		// When no user is stored, the field falls back to the logged-in user.
		targetServerUser = 
			StringUtilities.isEmpty(targetUser)? 
				AdminClientUIUtilities.getCurrentUser() : targetUser;
		// The same current folder is also the folder that promote reads the source projects from.
		targetFolder = ProjectUIUtilities.getCurrentProjectFolder();
	}

	public List<ProjectVO> getProjects() {
		return projects;
	}

	public boolean isCreateTargetFolder() {
		return createTargetFolder;
	}

	public void setCreateTargetFolder(boolean b) {
		createTargetFolder = b;
	}

	public boolean isReplaceTargetProjects() {
		return replaceTargetProjects;
	}

	public void setReplaceTargetProjects(boolean b) {
		replaceTargetProjects = b;
	}

	public String getTargetFolder() {
		return targetFolder;
	}

	public void setTargetFolder(String string) {
		targetFolder = string;
	}

	public String getTargetServer() {
		return targetServer;
	}

	public void setTargetServer(String string) {
		targetServer = string;
	}

	public String getTargetServerPassword() {
		return targetServerPassword;
	}

	public void setTargetServerPassword(String string) {
		targetServerPassword = string;
	}

	public String getTargetServerUser() {
		return targetServerUser;
	}

	public void setTargetServerUser(String string) {
		targetServerUser = string;
	}

	/**
	 * Returns the targetDomain.
	 * @return String
	 */
	public String getTargetDomain() {
		return targetDomain;
	}

	/**
	 * Sets the targetDomain.
	 * @param targetDomain The targetDomain to set
	 */
	public void setTargetDomain(String targetDomain) {
		this.targetDomain = targetDomain;
	}

	public String promote() {

		int totalImportedOK = 0;
		boolean errorOcurred = false;

		// Each project runs in its own try block, so a failure on one project, including any
		// Throwable, is reported and the loop moves on to the next.
		Iterator<ProjectVO> i = projects.iterator();
		while (i.hasNext()) {

			ProjectVO vo = i.next();
			CommandCenterClient c = null;
			Properties p = null;
			String name = null;
			ProjectLocation originProjectLocation = null;

			try {

				name = vo.getName();
				// The source location uses the project's own domain; targetDomain applies only to
				// the import on the target side.
				originProjectLocation = 
					new ProjectLocation(
						ProjectUIUtilities.getCurrentProjectFolder(), 
						name, 
						vo.getDomain());
				File originFile = originProjectLocation.getFile();

				// The server and user are saved before the send, so they are kept even when the
				// import fails; this is repeated for each project with the same values.
				preferences.setServerElement(targetServer);
				preferences.setUserElement(targetServerUser);

				//create the command for performing the import
				SupportedCommand command = 
					SupportedCommand.IMPORT_PROJECT;

				c = new CommandCenterClient();
				c.setURL(targetServer);
				c.setUser(targetServerUser);
				c.setPassword(targetServerPassword);
				c.setCommand(command.getCommand());
				c.setCommandVersion(command.getVersion());

				ImportProjectAction action = new ImportProjectAction();
				// Always true, whatever the user entered on the form.
				action.setIgnoreCompileErrors(true);
				action.setCreateTargetFolder(createTargetFolder);
				action.setReplaceProject(replaceTargetProjects);
				action.setTargetFolder(targetFolder);
				action.setProjectFile(originFile);
				action.setDomainElement(targetDomain);

				c.setAction(action);

				//obtain the response
				p = c.sendAction();

				//check for errors
				String status = p.getProperty("status");
				// Only a status of "0" counts as success; any other value, including a missing
				// status property, takes the error branch using the response's message.
				if ("0".equals(status)) {

					totalImportedOK++;

					//log the promotion operation
					String s =
						MessageFormat.format(
							PromoteProjectsForm.getBundle().getString(
								"info.logPromote"),
							originProjectLocation.getLocation(),
							targetServer,
							AdminClientUIUtilities.getCurrentUser());

					LOGGER.info(s);
				}
				else {

					String errorText = p.getProperty("message");

					//log the error
					String s =
						MessageFormat.format(
							PromoteProjectsForm.getBundle().getString(
								"error.logPromote"),
							originProjectLocation.getLocation(),
							targetServer,
							AdminClientUIUtilities.getCurrentUser(),
							errorText);

					LOGGER.error(s);

					//now notify the user on the ui
					UIUtilities.addError(
						MessageFormat.format(
							PromoteProjectsForm.getBundle().getString(
								"error.promote"),
							name,
							errorText));
					errorOcurred = true;
				}
			}
			catch (Throwable e) {

				LOGGER.error("Error promoting Project", e);

				//notify the user on the ui
				UIUtilities.addError(e);
				errorOcurred = true;
			}
		}

		// With one project and one success, the message names that project. Otherwise the counts
		// are shown: for example, 2 of 3 imported passes 2 and 3 to "info.promote.many". When
		// nothing succeeded, no info message is added.
		if (totalImportedOK > 0) {

			if (totalImportedOK == 1 && projects.size() == 1) {

				//notify the user on the ui
				UIUtilities.addInfo(
					MessageFormat.format(
						PromoteProjectsForm.getBundle().getString(
							"info.promote"),
						projects.get(0).getName()));
			}
			else {
				
				//notify the user on the ui
				UIUtilities.addInfo(
					MessageFormat.format(
						PromoteProjectsForm.getBundle().getString(
							"info.promote.many"),
						Integer.valueOf(totalImportedOK),
						Integer.valueOf(projects.size())));
			}
		}

		// Any failure returns null, which keeps this page with its errors shown. A run without
		// errors, including one over an empty project list, navigates to browseProjects.
		if (errorOcurred) {

			return null;
		}

		return "browseProjects";
	}

	/**
	 * The bundle is looked up on every call, in the current user's language.
	 */
	private static ResourceBundle getBundle() {

		return ResourceBundle.getBundle(
			"com.evtenia.ga.ui.admin.projects.PromoteProjects",
			AdminClientUIUtilities.getCurrentLanguage());
	}

}
