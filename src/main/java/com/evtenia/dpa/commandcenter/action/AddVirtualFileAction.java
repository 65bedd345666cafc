/*
 * Implements the addVirtualFile command, which adds a file-type virtual entry beneath an existing
 * virtual folder of a web user, a web group or both, then saves that owner. Most of its state
 * (webUserVO, webGroupVO, alias, parentVirtualFile, permissions, physicalPath) is inherited from
 * VirtualFileAction. validate runs the parent's checks and then the path checks, and execute
 * builds the entry, attaches it and saves each owner that is set.
 */
package com.evtenia.dpa.commandcenter.action;

import com.evtenia.commandcenter.CommandDefinition;
import com.evtenia.commandcenter.CommandParameter;
import com.evtenia.commandcenter.CommandParameterType;
import com.evtenia.commons.security.DefaultPrincipal;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.commandcenter.CommandAuthorizationException;
import com.evtenia.dpa.commandcenter.CommandValidationException;
import com.evtenia.dpa.dao.VirtualFileVO;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.webgroups.WebGroupAPI;
import com.evtenia.ga.core.webusers.WebUserAPI;
import com.evtenia.ga.data.db.DiskQuotaOption;
import com.evtenia.ga.data.db.DiskQuotaUnit;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AddVirtualFileAction extends VirtualFileAction {

	private static String COMMAND_NAME = "addVirtualFile";
	private static final String TAG_NAME = "command";
	private CommandDefinition commandDefinition = null;
	private static Logger LOGGER = LoggerFactory.getLogger(AddVirtualFileAction.class);

	public AddVirtualFileAction() {
		super();
		// Inherited flag set in the constructor, so it already holds when validate runs.
		addMode = true;

		// virtualPath and physicalPath are required; username and groupname are optional in the
		// definition.
		List<CommandParameter>parameters = new ArrayList<CommandParameter>(5);
		parameters.add(new CommandParameter("username",
				false,
				CommandParameterType.STRING,
				getBundleString("description.parameter.username")));
		parameters.add(new CommandParameter("groupname",
				false,
				CommandParameterType.STRING,
				getBundleString("description.parameter.groupname")));
		parameters.add(new CommandParameter("virtualPath",
				true,
				CommandParameterType.STRING,
				getBundleString("description.parameter.virtualpath")));
		parameters.add(new CommandParameter("physicalPath",
				true,
				CommandParameterType.STRING,
				getBundleString("description.parameter.physicalpath")));
		parameters.add(new CommandParameter("permissions",
				false,
				CommandParameterType.LIST,
				getBundleString("description.parameter.permissions")));
		commandDefinition = new CommandDefinition(COMMAND_NAME,getBundleString("description.action"),parameters);
	}

	public void validate(DefaultPrincipal principal,UserSession session) throws CommandValidationException,
	CommandAuthorizationException {		
		// The parent's checks run first, then the virtual path must exist and the alias must be
		// unique.
		super.validate(principal,session);
		validateVirtualPathExists();
		validateAliasIsUnique();
	}

	/**
	 * If both a user and a group are set, each gets its own new entry and its own save, and the
	 * returned message is the group one; if neither is set, null is returned.
	 */
	public String execute(DefaultPrincipal principal,UserSession session) throws ExecutionException {
		String response = null;
		String msg;

		if(webUserVO != null) {			
			try {
				webUserVO.setModifiedBy(principal.getName());
				createVirtualFile();
				WebUserAPI.save(session, webUserVO, false);
				response = MessageFormat.format(getBundleString("info.webuser.virtual.file.added"),alias,username);
				LOGGER.info(MessageFormat.format(getBundleString("log.webuser.virtual.file.added"),
						principal,alias,username));
			} catch(Exception e) {
				LOGGER.error(e.getMessage(),e);
				msg = MessageFormat.format(getBundleString("error.unknown"),virtualPath,e.getMessage());
				// Only the failure text is carried over; the original exception is logged but not
				// chained.
				throw new ExecutionException(msg);
			}
		} 

		if(webGroupVO != null) {
			try {
				webGroupVO.setModifiedBy(principal.getName());
				createVirtualFile();
				WebGroupAPI.save(session, webGroupVO);
				response = MessageFormat.format(getBundleString("info.webgroup.virtual.file.added"),alias,groupname);
				LOGGER.info(MessageFormat.format(getBundleString("log.webgroup.virtual.file.added"),
						principal,alias,groupname));
			} catch(Exception e) {
				LOGGER.error(e.getMessage(),e);
				msg = MessageFormat.format(getBundleString("error.unknown"),virtualPath,e.getMessage());
				throw new ExecutionException(msg);
			}
		}

		return response;
	}

	/**
	 * Creates a fresh entry each call and overwrites targetVirtualFile, which is why execute can
	 * call it once per owner. Quota is left unspecified with MB as its unit; permissions and
	 * physical path are set only when present. The entry is attached to parentVirtualFile in
	 * memory, so it is stored only when the caller then saves the owner.
	 */
	private void createVirtualFile() throws Exception {	
		targetVirtualFile = new VirtualFileVO();
		targetVirtualFile.setType(VirtualFileVO.VirtualFileType.FILE);
		targetVirtualFile.setAlias(alias);
		targetVirtualFile.setParentId(parentVirtualFile.getId());
		targetVirtualFile.setDiskQuotaOption(DiskQuotaOption.NOT_SPECIFIED);
		targetVirtualFile.setDiskQuotaUnit(DiskQuotaUnit.MB);
		if(permissions != null) {
			targetVirtualFile.setFilePermissions(translateFilePermissions(permissions));
		}
		if(physicalPath != null) {
			targetVirtualFile.setPath(physicalPath);
		}

		parentVirtualFile.addChild(targetVirtualFile);
	}

	public CommandDefinition getCommandDefinition() {
		return commandDefinition;
	}

	public String getTagName() {
		return TAG_NAME;
	}		

	/**
	 * Messages come from this class's own bundle, looked up on each call with the system log
	 * locale.
	 */
	private static String getBundleString(String key) {
		ResourceBundle resources = ResourceBundle.getBundle(
				"com.evtenia.dpa.commandcenter.action.AddVirtualFileActionMessages",
				DPASettings.getCurrentSettings().getSystemLogLocale());
		return resources.getString(key);
	}	
}
