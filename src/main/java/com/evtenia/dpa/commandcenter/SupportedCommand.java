package com.evtenia.dpa.commandcenter;

import java.util.ResourceBundle;
import java.text.MessageFormat;
import com.evtenia.dpa.DPASettings;
import com.evtenia.commons.util.Version;

/**
 * The commands the command center carries out: the name a request gives, the action class that
 * runs it and whether outside callers may send it. Import commands come in two forms under one
 * name: the one other servers of this product send when promoting (internal), and the one
 * outside callers send with a file (external).
 */
public enum SupportedCommand
{
	/**
	 * Several entries may share a name only when their external flags differ. lookup returns the
	 * first entry of the wanted form in declaration order, so a second entry with the same name
	 * and the same form could never be reached.
	 */
	ACTIVATE_ENCRYPTED_FOLDER("activateEncryptedFolder", "com.evtenia.dpa.commandcenter.action.ActivateEncryptedFolderAction", true),
	ADD_AGENT("addAgent", "com.evtenia.dpa.commandcenter.action.agent.AddAgentAction", true),
	ADD_CONTACT("addContact", "com.evtenia.dpa.commandcenter.action.AddContactAction", true),
	ADD_SSHKEY("addSSHKey", "com.evtenia.dpa.commandcenter.action.AddSSHKeyAction", true),
	ADD_VIRTUAL_FILE("addVirtualFile", "com.evtenia.dpa.commandcenter.action.AddVirtualFileAction", true),
	ADD_VIRTUAL_FOLDER("addVirtualFolder", "com.evtenia.dpa.commandcenter.action.AddVirtualFolderAction", true),
	ADD_WEB_USER("addWebUser", "com.evtenia.dpa.commandcenter.action.AddWebUserAction", true),
	ADD_WEB_USER_IP("addWebUserIP", "com.evtenia.dpa.commandcenter.action.AddWebUserIPAction", true),
	ADD_WEB_USER_TO_GROUP("addWebUserToGroup", "com.evtenia.dpa.commandcenter.action.AddWebUserToGroupAction", true),
	CANCEL_JOB("cancelJob", "com.evtenia.dpa.commandcenter.action.job.CancelJobAction", true),
	COMMAND_HELP("commandHelp", "com.evtenia.dpa.commandcenter.action.CommandDefinitionAction", true),
	DEACTIVATE_ENCRYPTED_FOLDER("deactivateEncryptedFolder", "com.evtenia.dpa.commandcenter.action.DeactivateEncryptedFolderAction", true),
	DELETE_ADMIN_USER("deleteAdminUser", "com.evtenia.dpa.commandcenter.action.DeleteAdminUserAction", true),
	DELETE_AGENT("deleteAgent", "com.evtenia.dpa.commandcenter.action.agent.DeleteAgentAction", true),
	DELETE_CLOUD_CONNECTOR("deleteCloudConnector", "com.evtenia.dpa.commandcenter.action.DeleteCloudConnectorAction", true),
	DELETE_CONTACT("deleteContact", "com.evtenia.dpa.commandcenter.action.DeleteContactAction", true),
	DELETE_MONITOR("deleteMonitor", "com.evtenia.dpa.commandcenter.action.DeleteMonitorAction", true),
	DELETE_PROJECT("deleteProject", "com.evtenia.dpa.commandcenter.action.DeleteProjectAction", true),
	DELETE_RESOURCE("deleteResource", "com.evtenia.dpa.commandcenter.action.DeleteResourceAction", true),
	DELETE_SCHEDULE("deleteSchedule", "com.evtenia.dpa.commandcenter.action.DeleteScheduleAction", true),
	DELETE_SECURE_FORM("deleteSecureForm", "com.evtenia.dpa.commandcenter.action.DeleteSecureFormAction", true),
	DELETE_TRIGGER("deleteTrigger", "com.evtenia.dpa.commandcenter.action.DeleteTriggerAction", true),
	DELETE_WEB_GROUP("deleteWebUserGroup", "com.evtenia.dpa.commandcenter.action.DeleteWebGroupAction", true),
	DELETE_WEB_USER("deleteWebUser", "com.evtenia.dpa.commandcenter.action.DeleteWebUserAction", true),
	EXPORT_ADMIN_USER("exportAdminUser", "com.evtenia.dpa.commandcenter.action.ExportAdminUserAction", true),
	EXPORT_CERTIFICATE("exportCertificate", "com.evtenia.dpa.commandcenter.action.ExportCertificateAction", true),
	EXPORT_CLOUD_CONNECTOR("exportCloudConnector", "com.evtenia.dpa.commandcenter.action.ExportCloudConnectorAction", true),
	EXPORT_MONITOR("exportMonitor", "com.evtenia.dpa.commandcenter.action.ExportMonitorAction", true),
	EXPORT_PGP_KEY("exportPGPKey", "com.evtenia.dpa.commandcenter.action.ExportPGPKeyAction", true),
	EXPORT_PROJECT("exportProject", "com.evtenia.dpa.commandcenter.action.ExportProjectAction", true),
	EXPORT_RESOURCE("exportResource", "com.evtenia.dpa.commandcenter.action.ExportResourceAction", true),
	EXPORT_SCHEDULE("exportSchedule", "com.evtenia.dpa.commandcenter.action.ExportScheduleAction", true),
	EXPORT_SECURE_FORM("exportSecureForm", "com.evtenia.dpa.commandcenter.action.ExportSecureFormAction", true),
	EXPORT_SSH_KEY("exportSSHKey", "com.evtenia.dpa.commandcenter.action.ExportSSHKeyAction", true),
	EXPORT_TRIGGER("exportTrigger", "com.evtenia.dpa.commandcenter.action.ExportTriggerAction", true),
	EXPORT_WEB_GROUP("exportWebUserGroup", "com.evtenia.dpa.commandcenter.action.ExportWebGroupAction", true),
	EXPORT_WEB_USER("exportWebUser", "com.evtenia.dpa.commandcenter.action.ExportWebUserAction", true),
	GET_JOB_LOG("getJobLog", "com.evtenia.dpa.commandcenter.action.job.GetJobLogAction", true),
	GET_JOB_STATUS("getJobStatus", "com.evtenia.dpa.commandcenter.action.job.GetJobStatusAction", true),
	/**
	 * Same name as IMPORT_ADMIN_USER_FILE. Outside callers get only the file form, and other
	 * servers get this one. The other paired import entries below follow the same rule.
	 */
	IMPORT_ADMIN_USER("importAdminUser", "com.evtenia.dpa.commandcenter.action.ImportAdminUserAction", false),
	IMPORT_ADMIN_USER_FILE("importAdminUser", "com.evtenia.dpa.commandcenter.action.ImportAdminUserFileAction", true),
	/**
	 * An import with only an external form: lookup gives it to other servers too, through the
	 * fallback.
	 */
	IMPORT_CERTIFICATE("importCertificate", "com.evtenia.dpa.commandcenter.action.ImportCertificateAction", true),
	IMPORT_CLOUD_CONNECTOR("importCloudConnector", "com.evtenia.dpa.commandcenter.action.ImportCloudConnectorAction", false),
	IMPORT_CLOUD_CONNECTOR_FILE("importCloudConnector", "com.evtenia.dpa.commandcenter.action.ImportCloudConnectorFileAction", true),
	IMPORT_MONITOR("importMonitor", "com.evtenia.dpa.commandcenter.action.ImportMonitorAction", false),
	IMPORT_MONITOR_FILE("importMonitor", "com.evtenia.dpa.commandcenter.action.ImportMonitorFileAction", true),
	IMPORT_PGP_KEY("importPGPKey", "com.evtenia.dpa.commandcenter.action.ImportPGPKeyAction", true),
	IMPORT_PROJECT("importProject", "com.evtenia.dpa.commandcenter.action.ImportProjectAction", false),
	/**
	 * An import with no external form, so lookup refuses it to outside callers.
	 */
	IMPORT_PROJECTS_FROM_ZIP("importProjectsFromZip", "com.evtenia.dpa.commandcenter.action.ImportProjectsFromZipAction", false),
	IMPORT_PROJECT_FILE("importProject", "com.evtenia.dpa.commandcenter.action.ImportProjectFileAction", true),
	IMPORT_RESOURCE("importResource", "com.evtenia.dpa.commandcenter.action.ImportResourceAction", false),
	IMPORT_RESOURCE_FILE("importResource", "com.evtenia.dpa.commandcenter.action.ImportResourceFileAction", true),
	IMPORT_SCHEDULE("importSchedule", "com.evtenia.dpa.commandcenter.action.ImportScheduleAction", false),
	IMPORT_SCHEDULE_FILE("importSchedule", "com.evtenia.dpa.commandcenter.action.ImportScheduleFileAction", true),
	IMPORT_SECURE_FORM("importSecureForm", "com.evtenia.dpa.commandcenter.action.ImportSecureFormAction", false),
	IMPORT_SECURE_FORM_FILE("importSecureForm", "com.evtenia.dpa.commandcenter.action.ImportSecureFormFileAction", true),
	IMPORT_SSH_KEY("importSSHKey", "com.evtenia.dpa.commandcenter.action.ImportSSHKeyAction", true),
	IMPORT_TRIGGER("importTrigger", "com.evtenia.dpa.commandcenter.action.ImportTriggerAction", false),
	IMPORT_TRIGGER_FILE("importTrigger", "com.evtenia.dpa.commandcenter.action.ImportTriggerFileAction", true),
	IMPORT_WEB_GROUP("importWebUserGroup", "com.evtenia.dpa.commandcenter.action.ImportWebGroupAction", false),
	IMPORT_WEB_GROUP_FILE("importWebUserGroup", "com.evtenia.dpa.commandcenter.action.ImportWebGroupFileAction", true),
	IMPORT_WEB_USER("importWebUser", "com.evtenia.dpa.commandcenter.action.ImportWebUserAction", false),
	IMPORT_WEB_USER_FILE("importWebUser", "com.evtenia.dpa.commandcenter.action.ImportWebUserFileAction", true),
	LIST_COMMANDS("listCommands", "com.evtenia.dpa.commandcenter.action.ListCommandsAction", true),
	PAUSE_JOB("pauseJob", "com.evtenia.dpa.commandcenter.action.job.PauseJobAction", true),
	PROMOTE_ADMIN_USER("promoteAdminUser", "com.evtenia.dpa.commandcenter.action.promote.PromoteAdminUserAction", true),
	PROMOTE_CLOUD_CONNECTOR("promoteCloudConnector", "com.evtenia.dpa.commandcenter.action.promote.PromoteCloudConnectorAction", true),
	PROMOTE_MONITOR("promoteMonitor", "com.evtenia.dpa.commandcenter.action.promote.PromoteMonitorAction", true),
	PROMOTE_PROJECT("promoteProject", "com.evtenia.dpa.commandcenter.action.promote.PromoteProjectAction", true),
	PROMOTE_RESOURCE("promoteResource", "com.evtenia.dpa.commandcenter.action.promote.PromoteResourceAction", true),
	PROMOTE_SCHEDULE("promoteSchedule", "com.evtenia.dpa.commandcenter.action.promote.PromoteScheduleAction", true),
	PROMOTE_SECURE_FORM("promoteSecureForm", "com.evtenia.dpa.commandcenter.action.promote.PromoteSecureFormAction", true),
	PROMOTE_TRIGGER("promoteTrigger", "com.evtenia.dpa.commandcenter.action.promote.PromoteTriggerAction", true),
	PROMOTE_WEBUSER("promoteWebUser", "com.evtenia.dpa.commandcenter.action.promote.PromoteWebUserAction", true),
	PROMOTE_WEBUSERGROUP("promoteWebUserGroup", "com.evtenia.dpa.commandcenter.action.promote.PromoteWebUserGroupAction", true),
	REMOVE_SSHKEY("removeSSHKey", "com.evtenia.dpa.commandcenter.action.RemoveSSHKeyAction", true),
	REMOVE_VIRTUAL_FILE("removeVirtualFile", "com.evtenia.dpa.commandcenter.action.RemoveVirtualFileAction", true),
	REMOVE_VIRTUAL_FOLDER("removeVirtualFolder", "com.evtenia.dpa.commandcenter.action.RemoveVirtualFolderAction", true),
	REMOVE_WEB_USER_FROM_GROUP("removeWebUserFromGroup", "com.evtenia.dpa.commandcenter.action.RemoveWebUserFromGroupAction", true),
	REMOVE_WEB_USER_IP("removeWebUserIP", "com.evtenia.dpa.commandcenter.action.RemoveWebUserIPAction", true),
	RESET_PASSWORD("resetWebUserPassword", "com.evtenia.dpa.commandcenter.action.ResetWebUserPasswordAction", true),
	RESUME_JOB("resumeJob", "com.evtenia.dpa.commandcenter.action.job.ResumeJobAction", true),
	RUN_PROJECT("runProject", "com.evtenia.dpa.commandcenter.action.RunProjectAction", true),
	RUN_SCHEDULE("runSchedule", "com.evtenia.dpa.commandcenter.action.RunScheduleAction", true),
	UPDATE_CONTACT("updateContact", "com.evtenia.dpa.commandcenter.action.UpdateContactAction", true),
	UPDATE_VIRTUAL_FILE("updateVirtualFile", "com.evtenia.dpa.commandcenter.action.UpdateVirtualFileAction", true),
	UPDATE_VIRTUAL_FOLDER("updateVirtualFolder", "com.evtenia.dpa.commandcenter.action.UpdateVirtualFolderAction", true),
	UPDATE_WEB_USER("updateWebUser", "com.evtenia.dpa.commandcenter.action.UpdateWebUserAction", true);

	/**
	 * The newest version of the commands that this server understands.
	 */
	private static final String VERSION = "1.0";

	/**
	 * The name a request gives, matched ignoring case. It is not unique on its own; name plus
	 * external flag is.
	 */
	private final String command;
	private final String className;
	private final boolean external;

	private SupportedCommand(String command, String className, boolean external)
	{
		this.command = command;
		this.className = className;
		this.external = external;
	}

	public String getCommand()
	{
		return command;
	}

	/**
	 * The action class that carries the command out.
	 */
	public String getClassName()
	{
		return className;
	}

	/**
	 * Whether outside callers may send the command.
	 */
	public boolean isExternal()
	{
		return external;
	}

	/**
	 * The same value for every command; it is not kept per command.
	 */
	public String getVersion()
	{
		return VERSION;
	}

	/**
	 * Checks that a request in the given version can be carried out: it is not newer than this
	 * server's.
	 *
	 * @throws CommandNotSupportedException when it is newer
	 */
	public void validateVersion(String version) throws CommandNotSupportedException
	{
		// Only a version that compares above VERSION is refused; an equal one passes.
		if (new Version(version).compareTo(new Version(VERSION)) > 0)
			throw new CommandNotSupportedException(message("error.unsupportedCommandVersion", version, command, VERSION));
	}

	private static String message(String key, Object... args)
	{
		// Messages use the system log's locale, not the caller's, so errors read the same in the
		// log and in the reply.
		ResourceBundle bundle = ResourceBundle.getBundle("com.evtenia.dpa.commandcenter.CommandCenterMessages",
				DPASettings.getCurrentSettings().getSystemLogLocale());
		// MessageFormat treats apostrophes in the bundle text as quotes. Arguments fill {0}, {1},
		// ... in call order: for the version error, the request's version, the command name, then
		// VERSION.
		return MessageFormat.format(bundle.getString(key), args);
	}

	/**
	 * The command with the given name, ignoring case. Outside callers get only external commands;
	 * requests from other servers get the internal form of a command when there is one, else the
	 * external one.
	 *
	 * @throws CommandNotSupportedException when there is no such command
	 */
	public static SupportedCommand lookup(String command, boolean externallyCalled) throws CommandNotSupportedException
	{
		// For a request from another server, this holds the first matching entry of the other
		// form, used when no internal entry matches.
		SupportedCommand found = null;
		for (SupportedCommand c : values())
		{
			// equalsIgnoreCase(null) is false, so a null name matches nothing and ends in the
			// not-supported exception.
			if (!c.command.equalsIgnoreCase(command))
				continue;
			// An entry of exactly the wanted form returns at once. A later entry of the other form
			// never overrides it.
			if (c.external == externallyCalled)
				return c;
			// Only requests from other servers may fall back to an external entry. Outside callers
			// never get an internal one.
			if (!externallyCalled && found == null)
				found = c;
		}
		if (found == null)
			throw new CommandNotSupportedException(message("error.unsupportedCommand", command));
		return found;
	}
}
