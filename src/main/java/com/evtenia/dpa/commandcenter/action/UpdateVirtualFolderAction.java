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
import com.evtenia.ga.data.db.DiskQuotaOption;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Command which modifies the properties of an existing virtual folder
 * belonging to a web user or a web group.  The properties that may be
 * changed are the physical path, the permissions and the disk quota.
 * 
 * The target virtual folder is identified by the username or groupname
 * (only one of them may be supplied) and the required virtual path.  At
 * least one of the physical path, permissions or disk quota must be
 * supplied.
 * 
 * A physical path that starts with the homeDirectory variable is treated
 * as relative; after saving, the path is created for the user or for the
 * users of the group.
 * 
 * FORMAT:
 * 
    <command name="updateVirtualFolder">
       <username/> [one or the other required]
       <groupname/> [one or the other required]
       <virtualPath/>
       <physicalPath/>
       <permissions/>
       <diskQuota/>
    </command>
 */
public class UpdateVirtualFolderAction extends VirtualFolderAction
{
    /*
     * external command name
     */
    private static String COMMAND_NAME = "updateVirtualFolder";

    /**
     * Element name returned by getTagName; the same constant is used for every command, and the
     * command itself is told apart by COMMAND_NAME.
     */
    private static final String TAG_NAME = "command";

    /*
     * static variable used for logging.
     */
    private static Logger LOGGER = LoggerFactory.getLogger(UpdateVirtualFolderAction.class);

    /*
     * command definition for when getting command listing
     */
    private CommandDefinition commandDefinition = null;

    /**
     * Default constructor for the update virtual folder command.
     */
    public UpdateVirtualFolderAction()
    {
        super();
        // Marks this subclass as an update of an existing virtual file rather than an add. The
        // flag is read by the base classes, so it must be set here in the constructor.
        addMode = false;

        // define the command parameters
        List<CommandParameter> commandParameters = new ArrayList<>(6);

        // Every parameter is declared optional because the rules between them are checked in
        // validate. Username and groupname are mutually exclusive, and at least one of
        // physicalPath, permissions or diskQuota is required.
        commandParameters.add(new CommandParameter("username", false, CommandParameterType.STRING, getBundleString("description.parameter.username")));
        commandParameters.add(new CommandParameter("groupname", false, CommandParameterType.STRING, getBundleString("description.parameter.groupname")));
        commandParameters.add(new CommandParameter("virtualPath", false, CommandParameterType.STRING, getBundleString("description.parameter.virtualpath")));
        commandParameters.add(new CommandParameter("physicalPath", false, CommandParameterType.STRING, getBundleString("description.parameter.physicalpath")));
        // Permissions is the only LIST parameter, because it is filled through addPermission or
        // createPermissionsElement rather than a single string setter.
        commandParameters.add(new CommandParameter("permissions", false, CommandParameterType.LIST, getBundleString("description.parameter.permissions")));
        commandParameters.add(new CommandParameter("diskQuota", false, CommandParameterType.STRING, getBundleString("description.parameter.diskquota")));

        // Built once per instance and handed out unchanged by getCommandDefinition.
        commandDefinition = new CommandDefinition(COMMAND_NAME, getBundleString("description.action"), commandParameters);
    }

    /**
     * The base validation must run first. It rejects an empty virtual path and an input that has
     * both or neither of username and groupname, and it loads webUserVO or webGroupVO that execute
     * relies on.
     */
    @Override
    public void validate(DefaultPrincipal principal, UserSession userSession) throws CommandValidationException, CommandAuthorizationException
    {
        // run base class validation logic
        super.validate(principal, userSession);

        // validate that at least one type of update is being done.
        boolean noUpdate = physicalPath == null;
        // The non-short-circuit & gives the same result as && here. The flag is true only when all
        // three update fields are null.
        noUpdate = noUpdate & permissions == null;
        noUpdate = noUpdate & diskQuota == null;
        if (noUpdate)
        {
            // Thrown when the command names a folder but asks for no change, so nothing is saved.
            String message = getBundleString("error.noupdate");
            throw new CommandValidationException(message);
        }

        // a physical path may not be changed when no virtual path
        // (the home directory) is targeted
        if (virtualPath == null && physicalPath != null)
        {
            // Rejects a physical path when no virtual path is set.
            String message = getBundleString("error.homedirectory.physicalpath.notallowed");
            throw new CommandValidationException(message);
        }
    }

    /**
     * Command process method for updating a virtual folder.
     * 
     * @param principal information about the command caller
     * @param userSession the currently logged on user we're executing this command against
     * 
     * @throws ExecutionException if there was a problem with the execution of the command
     */
    @Override
    public String execute(DefaultPrincipal principal, UserSession userSession) throws ExecutionException
    {
        // Stays null if neither webUserVO nor webGroupVO was loaded. Validation leaves exactly one
        // of them set, so at most one of the two blocks below runs.
        String info = null;
        if (webUserVO != null)
        {
            // The order inside this block is modifiedBy, then the updates, then the save, then
            // path creation. The updates go onto targetVirtualFile before the save call, and the
            // relative path is created only after the save has succeeded.
            try
            {
                // set the modified by information
                webUserVO.setModifiedBy(principal.getName());

                // apply the requested updates
                applyUpdates();

                // save the data to the database
                WebUserAPI.save(userSession, webUserVO, false);

                // if the physical path is relative then create 
                // the server path 
                if (physicalPath != null && isPathRelative(physicalPath))
                {
                    // Only a path that starts with the homeDirectory variable leads to directory
                    // creation. An absolute path is stored without being created here.
                    createRelativePath(principal, webUserVO);
                }

                // Alias is the stored spelling found during lookup, which may differ in case from
                // what the caller typed.
                info = MessageFormat.format(getBundleString("info.webuser.virtual.folder.updated"), new Object[]{ alias, username });
                LOGGER.info(MessageFormat.format(getBundleString("log.webuser.virtual.folder.updated"), new Object[]{ principal, alias, username }));
            }
            catch (Exception e)
            {
                // Any failure, including one from the save or from directory creation, is logged
                // with its stack trace and then reported as a single ExecutionException. If the
                // save succeeded before the failure, its changes are not undone here.
                LOGGER.error(e.getMessage(), e);

                // Arguments are the virtual path first and the exception message second, matching
                // the placeholders of error.unknown in this class's bundle.
                String message = MessageFormat.format(getBundleString("error.unknown"), new Object[]{ virtualPath, e.getMessage() });
                throw new ExecutionException(message);
            }
        }

        // update the group information at the database if the virtual folder
        // was for a group
        if (webGroupVO != null)
        {
            // Same sequence as the user branch. The difference is that WebGroupAPI.save takes no
            // extra flag, and the relative path is created for every user in the group.
            try
            {
                // set the modified by information
                webGroupVO.setModifiedBy(principal.getName());

                // apply the requested updates
                applyUpdates();

                // save the data to the database
                WebGroupAPI.save(userSession, webGroupVO);

                // if the physical path is relative then create 
                // the server path 
                if (physicalPath != null && isPathRelative(physicalPath))
                {
                    // One call covers all members returned by getUsers. If the group has no users,
                    // no directory is created.
                    createRelativePath(principal, webGroupVO.getUsers());
                }

                info = MessageFormat.format(getBundleString("info.webgroup.virtual.folder.updated"), new Object[]{ alias, groupname });
                LOGGER.info(MessageFormat.format(getBundleString("log.webgroup.virtual.folder.updated"), new Object[]{ principal, alias, groupname }));
            }
            catch (Exception e)
            {
                LOGGER.error(e.getMessage(), e);

                String message = MessageFormat.format(getBundleString("error.unknown"), new Object[]{ virtualPath, e.getMessage() });
                throw new ExecutionException(message);
            }

        }

        // The message for whichever of the user or group branch ran, or null.
        return info;
    }

    /**
     * Helper method which will apply updates made to this virtual folder.
     * 
     * @throws Exception if there was an unknown exception applying the user's updates.
     */
    private void applyUpdates() throws Exception
    {
        // if the permissions were changed then apply them
        if (permissions != null)
        {
            // alter the permissions of the folder
            targetVirtualFile.setFolderPermissions(translateFolderPermissions(permissions));
            // Runs only when permissions were supplied. The folder permissions are replaced as a
            // whole rather than merged with the existing set.
            updateApplyToSubfoldersPermission(targetVirtualFile, permissions);
        }

        // if the physical path was changed then apply that
        if (physicalPath != null)
        {
            // Only the value stored on the virtual file is adjusted. The physicalPath field keeps
            // what the caller sent, because execute tests it again with isPathRelative.
            String realPhysicalPath = physicalPath;
            // For a relative path, a single leading slash or backslash is dropped. For example
            // "/abc" is stored as "abc" and "//abc" as "/abc". Absolute paths are stored
            // unchanged.
            if (isPathRelative(physicalPath) && (realPhysicalPath.startsWith("\\") || realPhysicalPath.startsWith("/")))
            {
                realPhysicalPath = realPhysicalPath.substring(1);
            }
            
            targetVirtualFile.setPath(realPhysicalPath);
        }

        // if the disk quota was changed then apply that
        if (diskQuota != null)
        {
            // The option is always written when a quota was supplied.
            targetVirtualFile.setDiskQuotaOption(diskQuotaOption);
            // Size and unit are copied only for YES. With any other option, the size and unit
            // already stored on the virtual file are left as they were.
            if (diskQuotaOption == DiskQuotaOption.YES)
            {
                targetVirtualFile.setDiskQuotaSize(diskQuotaSize);
                targetVirtualFile.setDiskQuotaUnit(diskQuotaUnit);
            }
        }

    }

    /**
     * Accessor to get the command definition for the given action.
     * 
     * @return properly formatted command definition for the action
     */
    @Override
    public CommandDefinition getCommandDefinition()
    {
        return commandDefinition;
    }

    /**
     * @return the tag name of this XMLBean
     */
    @Override
    public String getTagName()
    {
        return TAG_NAME;
    }
    
    /**
     * Helper method to get a language specific bundle string.
     * 
     * @param tag tag to retrieve for
     * 
     * @return The found string in the actions properties
     */
    private static String getBundleString(String tag)
    {
        // The bundle is looked up on every call using the system log locale, so messages follow
        // that setting and not the caller's locale. A missing key makes getString throw
        // MissingResourceException.
        ResourceBundle stringBundle = ResourceBundle.getBundle("com.evtenia.dpa.commandcenter.action.UpdateVirtualFolderActionMessages",
                DPASettings.getCurrentSettings().getSystemLogLocale());
        return stringBundle.getString(tag);
    }

}
