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

/**
 * This action class provides the ability to add a virtual folder to an existing Web User or Web Group.
 * 
 */
public class AddVirtualFolderAction extends VirtualFolderAction
{
	/** Name of this command */
	private static String COMMAND_NAME = "addVirtualFolder";
	/** Tag name used for this command */
	private static final String TAG_NAME = "command";
	/** Command Logger */
	private static Logger LOGGER = LoggerFactory.getLogger(AddVirtualFolderAction.class);
	/** Command Definition that is used to map this command */
	private CommandDefinition commandDefinition = null;

	public AddVirtualFolderAction()
	{
		// The flag is set before anything else in the constructor so that the shared logic in
		// VirtualFolderAction treats this command as an add.
		addMode = true;
		
		// Build Command Parameter
		List parameters = new ArrayList(6);
		// Both username and groupname are optional here; only virtualPath and physicalPath are
		// marked required, and any other checks happen in validate.
		parameters.add(new CommandParameter("username", false, CommandParameterType.STRING,
		    getBundleString("description.parameter.username")));
		parameters.add(new CommandParameter("groupname", false, CommandParameterType.STRING,
		    getBundleString("description.parameter.groupname")));
		parameters.add(new CommandParameter("virtualPath", true, CommandParameterType.STRING,
		    getBundleString("description.parameter.virtualpath")));
		parameters.add(new CommandParameter("physicalPath", true, CommandParameterType.STRING,
			getBundleString("description.parameter.physicalpath")));
		parameters.add(new CommandParameter("permissions", false, CommandParameterType.LIST,
			getBundleString("description.parameter.permissions")));
		parameters.add(new CommandParameter("diskQuota", false, CommandParameterType.STRING,
			getBundleString("description.parameter.diskquota")));
		
		// Create Command Definition
		commandDefinition = new CommandDefinition(COMMAND_NAME, getBundleString("description.action"), parameters);
	}
	
	/**
	 * @see com.evtenia.dpa.commandcenter.action.VirtualFolderAction#validate(com.evtenia.commons.security.DefaultPrincipal, com.evtenia.dpa.services.UserSession)
	 */
	public void validate(DefaultPrincipal principal, UserSession session) throws CommandValidationException, CommandAuthorizationException
	{
		// Perform Base Validation
		super.validate(principal, session);
		
		// Validate if defined virtual folder exist
		validateVirtualPathExists();
		
		// Validate if alias is unique to this user
		validateAliasIsUnique();
	}
	
	/**
	 * @see com.evtenia.dpa.commandcenter.action.VirtualFolderAction#execute(com.evtenia.commons.security.DefaultPrincipal,com.evtenia.dpa.services.UserSession)
	 */
	public String execute(DefaultPrincipal principal, UserSession session) throws ExecutionException
	{
		String result = null;
		
		// Update Virtual Folder information (WebUser case)
		if (webUserVO != null)
		{
			try
			{
				// Set Modified by property
				webUserVO.setModifiedBy(principal.getName());
				
				// Create Virtual Folder
				createVirtualFolder();
				
				// Update WebUser information
				WebUserAPI.save(session, webUserVO, false);
				
				/*
				 * Create Relative Path (if necessary). This operation is performed only AFTER the WebUser Object
				 * has been updated, so no paths are created when the update fails.
				 */
				if ((physicalPath != null) && isPathRelative(physicalPath)) createRelativePath(principal, webUserVO);
			
				// Build Success Message
				result = MessageFormat.format(getBundleString("info.webuser.virtual.folder.added"), alias, username);
				LOGGER.info(MessageFormat.format(getBundleString("log.webuser.virtual.folder.added"), principal, alias, username));
			}
			catch (Exception e)
			{
				// Log Exception
				LOGGER.error(e.getMessage(), e);
						
				// Notify Exception
				String message = MessageFormat.format(getBundleString("error.unknown"), virtualPath, e.getMessage());
				// Every failure, whether from building the folder, saving it or creating the
				// relative path, is reported as the same unknown error for the virtual path, with
				// the cause message attached.
				throw new ExecutionException(message);
			}
		}

		// Update Virtual Folder information (WebGroup case)
		if (webGroupVO != null)
		{
			// If both a user and a group were resolved, this block runs as well, and its message
			// replaces the user message. A failure here comes after the user has already been
			// saved.
			try
			{
				// Set Modified by property
				webGroupVO.setModifiedBy(principal.getName());
				
				// Create Virtual Folder
				createVirtualFolder();
				
				// Update WebGroup information
				WebGroupAPI.save(session, webGroupVO);
				
				/*
				 * Create Relative Path (if necessary). This operation is performed only AFTER the WebGroup Object
				 * has been updated, so no paths are created when the update fails.
				 */
				if ((physicalPath != null) && isPathRelative(physicalPath)) createRelativePath(principal, webGroupVO.getUsers());

				// Build Success Message
				result = MessageFormat.format(getBundleString("info.webgroup.virtual.folder.added"), alias, groupname);
				LOGGER.info(MessageFormat.format(getBundleString("log.webgroup.virtual.folder.added"), principal, alias, groupname));
			}
			catch (Exception e)
			{
				// Log Exception
				LOGGER.error(e.getMessage(), e);
						
				// Notify Exception
				String message = MessageFormat.format(getBundleString("error.unknown"), virtualPath, e.getMessage());
				throw new ExecutionException(message);
			}
		}
		
		// This stays null when neither a user nor a group was loaded.
		return result;
	}

	/**
	 * Creates the new virtual folder and adds it to the parent virtual folder.
	 * @throws Exception
	 */
	private void createVirtualFolder() throws Exception
	{
		// Create New Virtual Folder
		targetVirtualFile = new VirtualFileVO();
		
		// Set Virtual File information
		targetVirtualFile.setType(VirtualFileVO.VirtualFileType.FOLDER);
		targetVirtualFile.setAlias(alias);
		// The parent must already be resolved, since its id is read here and the new folder is
		// added to it at the end of this method.
		targetVirtualFile.setParentId(parentVirtualFile.getId());
		if (permissions != null)
		{
			// Permissions are applied only when given; otherwise the folder keeps whatever
			// defaults a new VirtualFileVO has.
			targetVirtualFile.setFolderPermissions(translateFolderPermissions(permissions));
			updateApplyToSubfoldersPermission(targetVirtualFile, permissions);
		}
		String physicalPath = this.physicalPath;
		// A relative path is stored without its leading slash or backslash, so "/data/in" becomes
		// "data/in"; absolute paths are stored unchanged. Unlike the check in execute, this line
		// has no null guard, so it relies on physicalPath being set.
		if (isPathRelative(this.physicalPath) && (physicalPath.startsWith("\\") || physicalPath.startsWith("/")))
			physicalPath = physicalPath.substring(1);
		targetVirtualFile.setPath(physicalPath);
		
		// Set Disk Quota information (if any)
		if (diskQuota != null)
		{
			targetVirtualFile.setDiskQuotaOption(diskQuotaOption);
			// Size and unit come from the parsed quota only when the option is YES; for any other
			// option the unit is reset to MB and the size is left unset.
			if (diskQuotaOption == DiskQuotaOption.YES)
			{
				targetVirtualFile.setDiskQuotaSize(diskQuotaSize);
				targetVirtualFile.setDiskQuotaUnit(diskQuotaUnit);
			}
			else targetVirtualFile.setDiskQuotaUnit(DiskQuotaUnit.MB);
		}
		else
		{
			// With no quota given, the folder is saved as NOT_SPECIFIED with a size of 100 MB.
			targetVirtualFile.setDiskQuotaOption(DiskQuotaOption.NOT_SPECIFIED);
			targetVirtualFile.setDiskQuotaUnit(DiskQuotaUnit.MB);
			targetVirtualFile.setDiskQuotaSize(100);
		}
		
		// Add VirtualFolder to Parent
		parentVirtualFile.addChild(targetVirtualFile);
	}
	
	/**
	 * @see com.evtenia.dpa.commandcenter.action.VirtualFolderAction#getCommandDefinition()
	 */
	public CommandDefinition getCommandDefinition()
	{
		return commandDefinition;
	}
	/**
	 * @see com.evtenia.dpa.commandcenter.action.VirtualFolderAction#getTagName()
	 */
	public String getTagName()
	{
		return TAG_NAME;
	}

	/**
	 * Returns a string extracted from resource bundle properties
	 * @param key Resource bundle key
	 */
	private static String getBundleString(String key)
	{
		// The bundle is looked up with the system log locale on every call, so user messages and
		// log text both follow that one locale. A missing key throws at that point.
		return ResourceBundle.getBundle("com.evtenia.dpa.commandcenter.action.AddVirtualFolderActionMessages", DPASettings.getCurrentSettings().getSystemLogLocale()).getString(key);
	}	
}
