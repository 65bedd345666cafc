/*
 * Removes a virtual folder from a web user's or a web group's virtual file tree, as a
 * command-center command. The constructor declares the command with optional username and
 * groupname and a required virtualPath. validate hands off to the inherited checks and then
 * requires the path and alias to resolve to a folder. execute removes matching children from the
 * inherited parentVirtualFile, saves whichever of the user or group object is set, and returns a
 * localized confirmation.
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

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RemoveVirtualFolderAction extends VirtualFolderAction {
	private static String COMMAND_NAME = "removeVirtualFolder";
	private static final String TAG_NAME = "command";
	private static Logger LOGGER = LoggerFactory.getLogger(RemoveVirtualFolderAction.class);
	private CommandDefinition commandDefinition = null;

	public RemoveVirtualFolderAction()
	{
		// Switches the inherited virtual-folder logic to removal mode before any parameter or
		// validation work happens.
		super.addMode=false;
		List parameters = new ArrayList(8);
		parameters.add(new CommandParameter("username", false, CommandParameterType.STRING,getBundleString("description.parameter.username")));
		parameters.add(new CommandParameter("groupname", false, CommandParameterType.STRING,getBundleString("description.parameter.groupname")));
		// Only virtualPath is mandatory. Whether username or groupname is supplied decides which
		// of the two save branches in execute can run.
		parameters.add(new CommandParameter("virtualPath", true, CommandParameterType.STRING,getBundleString("description.parameter.virtualpath")));
		commandDefinition = new CommandDefinition(COMMAND_NAME, getBundleString("description.action"), parameters);
	}

	public void validate(DefaultPrincipal principal,UserSession session)
			throws CommandValidationException, CommandAuthorizationException {
		// The inherited validation runs first, then the folder-specific check. The FOLDER argument
		// makes the path and alias lookup apply to folders only.
		super.validate(principal, session);
		super.validateVirtualPathAndAliasExists(VirtualFileVO.VirtualFileType.FOLDER);
	}

	public String execute(DefaultPrincipal principal,UserSession session)
			throws ExecutionException {
		// Returned unchanged as an empty string when neither webUserVO nor webGroupVO is set.
		String resString="";
		if (webUserVO!=null)
		{
			try
			{
				webUserVO.setModifiedBy(principal.getName());
	
				// Alias matching ignores case, so an alias "Docs" matches a child aliased "docs".
				// The child list is edited in place on the parent, and the save that follows
				// persists the change through the owning user.
				for(int i=0;i<super.parentVirtualFile.getChildren().size();i++)
				{
					if(parentVirtualFile.getChildren().get(i).getAlias().equalsIgnoreCase(alias))
					{
						parentVirtualFile.getChildren().remove(i);
					}
				}
	
				WebUserAPI.save(session,webUserVO,false);
	
				resString=MessageFormat.format(getBundleString("info.webuser.virtual.folder.removed"),new Object[] {this.alias,this.username});
				LOGGER.info(MessageFormat.format(getBundleString("log.webuser.virtual.folder.removed"),new Object[] {principal,this.alias,this.username}));
			}catch(Exception ex){
				LOGGER.error(ex.getMessage(),ex);
				String message=MessageFormat.format(getBundleString("error.unknown"),virtualPath,ex.getMessage());
				throw new ExecutionException(message);
			}
		}
		// Tested independently of the user branch. If both objects are set, both are edited and
		// saved, and resString ends up holding the group message.
		if (webGroupVO!=null)
		{
			try
			{
				webGroupVO.setModifiedBy(principal.getName());
	
				for(int i=0;i<super.parentVirtualFile.getChildren().size();i++)
				{
					if(parentVirtualFile.getChildren().get(i).getAlias().equalsIgnoreCase(alias))
					{
						parentVirtualFile.getChildren().remove(i);
					}
				}
	
				WebGroupAPI.save(session,webGroupVO);
				resString=MessageFormat.format(getBundleString("info.webgroup.virtual.folder.removed"),new Object[] {this.alias,this.groupname});
				LOGGER.info(MessageFormat.format(getBundleString("log.webgroup.virtual.folder.removed"),new Object[] {principal,this.alias,this.groupname}));
	
			}catch(Exception ex){
				LOGGER.error(ex.getMessage(),ex);
				String message=MessageFormat.format(getBundleString("error.unknown"),virtualPath,ex.getMessage());
				throw new ExecutionException(message);
			}
		}
		return resString;
	}

	@Override
	public CommandDefinition getCommandDefinition() {
		return commandDefinition;
	}

	@Override
	public String getTagName() {
		return TAG_NAME;
	}

	/**
	 * Loads the bundle in the system log locale on every call, so confirmations and log lines
	 * share that locale. A missing key surfaces as ResourceBundle's MissingResourceException.
	 */
	private static String getBundleString(String key)
	{
		ResourceBundle bundle = ResourceBundle.getBundle("com.evtenia.dpa.commandcenter.action.RemoveVirtualFolderActionMessages", DPASettings.getCurrentSettings().getSystemLogLocale());
		return bundle.getString(key);
	}
}
