package com.evtenia.dpa.commandcenter.action;

import com.evtenia.commandcenter.CommandDefinition;
import com.evtenia.commandcenter.CommandParameter;
import com.evtenia.commandcenter.CommandParameterType;
import com.evtenia.commons.security.DefaultPrincipal;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.commandcenter.CommandAuthorizationException;
import com.evtenia.dpa.commandcenter.CommandValidationException;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.webgroups.WebGroupAPI;
import com.evtenia.ga.core.webusers.WebUserAPI;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Changes the path or permissions of a virtual file owned by a web user or web group. Target
 * lookup is done by the VirtualFileAction superclass, and addMode=false marks this as an update
 * rather than an add.
 */
public class UpdateVirtualFileAction extends VirtualFileAction {

	private static String				COMMAND_NAME		= "updateVirtualFile";

	private static final String			TAG_NAME			= "command";

	private static Logger		LOGGER				= LoggerFactory
															.getLogger(UpdateVirtualFileAction.class);

	private CommandDefinition	commandDefinition	= null;

	/**
	 * no arg constructor
	 */
	public UpdateVirtualFileAction() {
		this.addMode = false;
		List<CommandParameter> commandParameters = new ArrayList<CommandParameter>(5);
		commandParameters.add(new CommandParameter("username", // User name
				false, // Required?
				CommandParameterType.STRING, // Parameter Type
				getBundleString("description.parameter.username") // Parameter
																	// description
		));

		commandParameters.add(new CommandParameter("groupname", // Group name
				false, // Required?
				CommandParameterType.STRING, // Parameter Type
				getBundleString("description.parameter.groupname") // Parameter
																	// description
		));

		commandParameters.add(new CommandParameter("virtualPath", // Virtual path
				true, // Required?
				CommandParameterType.STRING, // Parameter Type
				getBundleString("description.parameter.virtualpath") // Parameter
																		// description
		));

		commandParameters.add(new CommandParameter("physicalPath", // Physical path
				false, // Required?
				CommandParameterType.STRING, // Parameter Type
				getBundleString("description.parameter.physicalpath") // Parameter
																		// description
		));

		commandParameters.add(new CommandParameter("permissions", // Permissions
				false, // Required?
				CommandParameterType.LIST, // Parameter Type
				getBundleString("description.parameter.permissions") // Parameter
																		// description
		));

		commandDefinition = new CommandDefinition(COMMAND_NAME, // Action name
				getBundleString("description.action"), // Action description
				commandParameters);
	}

	/**
	 * Validates requests based on the attributes and sub nodes set in this
	 * object. This is a mandatory method that has to be implemented by the
	 * <code>ExternalActionInterface</code> interface.
	 * 
	 * @param principal
	 *            contains principal information.
	 * @param userSession
	 *            user session object associated to this request.
	 * @exception CommandValidationException
	 *                thrown if request is invalid.
	 * @exception CommandAuthorizationException
	 *                thrown if this particular action is not allowed to be
	 *                executed by the requestor.
	 */
	@Override
	public void validate(DefaultPrincipal principal, UserSession userSession)
			throws CommandValidationException, CommandAuthorizationException {

		// The superclass resolves the owner and the target file, so it must run first. After that,
		// at least one of physicalPath or permissions has to be given.
		super.validate(principal, userSession);

		if ((this.physicalPath == null) && (this.permissions == null)) {
			String tmpString = getBundleString("error.noupdate");
			throw new CommandValidationException(tmpString);
		}

	}

	/**
	 * Processes the request and returns a response based on the attributes and
	 * sub nodes set in this object. This is a mandatory method that has to be
	 * implemented by the <code>ExternalActionInterface</code> interface.
	 * 
	 * @param principal
	 *            contains principal information.
	 * @param userSession
	 *            user session object associated to this request.
	 * @exception ExecutionException
	 *                if the update of the virtual file fails.
	 */
	@Override
	public String execute(DefaultPrincipal principal, UserSession userSession)
			throws ExecutionException {

		String result = null;

		// Both the user and the group branches run when both owners are set. The group result then
		// replaces the user result. When neither is set, the method returns null.
		if (this.webUserVO != null) {
			try {
				this.webUserVO.setModifiedBy(principal.getName());
				applyUpdates();
				WebUserAPI.save(userSession, this.webUserVO, false);

				result = MessageFormat.format(
						getBundleString("info.webuser.virtual.file.updated"),
						new Object[] { this.alias, this.username });

				LOGGER.info(MessageFormat
						.format(getBundleString("log.webuser.virtual.file.updated"),
								new Object[] { principal, this.alias, this.username }));
			} catch (Exception e) {
				LOGGER.error(e.getMessage(), e);
				String tmpString = MessageFormat.format(
						getBundleString("error.unknown"), new Object[] { this.virtualPath, e.getMessage() });
				// Only the formatted message is passed on, so callers do not see the original
				// exception. It is logged just above.
				throw new ExecutionException(tmpString);
			}
		}
		if (this.webGroupVO != null) {
			try {
				this.webGroupVO.setModifiedBy(principal.getName());
				applyUpdates();
				WebGroupAPI.save(userSession, this.webGroupVO);

				result = MessageFormat.format(
						getBundleString("info.webgroup.virtual.file.updated"),
						new Object[] { this.alias, this.groupname });

				LOGGER.info(MessageFormat
						.format(getBundleString("log.webgroup.virtual.file.updated"),
								new Object[] { principal, this.alias, this.groupname }));
			} catch (Exception e) {
				LOGGER.error(e.getMessage(), e);
				String tmpString = MessageFormat.format(
						getBundleString("error.unknown"), new Object[] { this.virtualPath, e.getMessage() });
				throw new ExecutionException(tmpString);
			}
		}

		return result;
	}

	/**
	 * Changes the target virtual file in memory. A null field is left unchanged, and the owner's
	 * save call persists the change.
	 */
	private void applyUpdates() throws Exception {
		String tmpPath;
		if (this.permissions != null) {
			this.targetVirtualFile
					.setFilePermissions(translateFilePermissions(this.permissions));
		}

		if (this.physicalPath != null) {
			tmpPath = this.physicalPath;
			// A relative path loses one leading slash or backslash. For example, "/data" becomes
			// "data". An absolute path is kept as given.
			if (isPathRelative(this.physicalPath)
					&& ((tmpPath.startsWith("\\")) || (tmpPath
							.startsWith("/")))) {
				tmpPath = tmpPath.substring(1);
			}
			this.targetVirtualFile.setPath(tmpPath);
		}
	}

	/**
	 * Returns the command definition for this command action.
	 * 
	 * @return the command definition isntance.
	 */
	@Override
	public CommandDefinition getCommandDefinition() {

		return this.commandDefinition;
	}

	/**
	 * Must return the xml element tag name for this object.
	 * <p>
	 * Example:
	 * 
	 * <pre>
	 * public class AccountList extends AbstractXMLBean implements CollectionInterface
	 * {
	 * 	List list = null;
	 * 	...
	 * 	&lt;list&gt;
	 * 		&lt;Account&gt;...&lt;/Account&gt;
	 * 		&lt;Account&gt;...&lt;/Account&gt;
	 * 		.
	 * 		.
	 * 		.
	 * 	&lt;/list&gt;
	 *  ...
	 *
	 *   public String getTagName()
	 *   {
	 *      return(Account.TAG);
	 *   }
	 * }
	 * </pre>
	 * 
	 * @return a non-empty String.
	 */
	@Override
	public String getTagName() {
		return TAG_NAME;
	}

	private static String getBundleString(String key) {
		ResourceBundle bundle = ResourceBundle
				.getBundle(
						"com.evtenia.dpa.commandcenter.action.UpdateVirtualFileActionMessages",
						DPASettings.getCurrentSettings().getSystemLogLocale());
		return bundle.getString(key);
	}
}
