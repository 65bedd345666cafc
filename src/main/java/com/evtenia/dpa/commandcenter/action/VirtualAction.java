package com.evtenia.dpa.commandcenter.action;

import com.evtenia.commons.security.DefaultPrincipal;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.commons.xmlbeans.AbstractXMLBean;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.commandcenter.CommandAuthorizationException;
import com.evtenia.dpa.commandcenter.CommandValidationException;
import com.evtenia.dpa.commandcenter.codec.PermissionCodec;
import com.evtenia.dpa.commandcenter.codec.PermissionListCodec;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.dao.VirtualFileVO;
import com.evtenia.dpa.dao.WebGroupDAO;
import com.evtenia.dpa.dao.WebGroupVO;
import com.evtenia.dpa.dao.WebUserDAO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.dao.defs.VirtualFileDataDefinition;
import com.evtenia.dpa.dao.defs.WebGroupDataDefinition;
import com.evtenia.dpa.dao.defs.WebUserDataDefinition;
import com.evtenia.dpa.dao.rdbms.RDBMSDAOFactory;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.security.AuthorizationAPI;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.dpa.j2ee.forms.webusers.WebUserCreationUtilities;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.gofast.common.StringUtilities;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.regex.Matcher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract virtual action super class
 * 
 */
public abstract class VirtualAction extends AbstractXMLBean implements ExternalActionInterface
{
    /*
     * static variable used for logging.
     */
    protected static Logger LOGGER = LoggerFactory.getLogger(VirtualAction.class);

    /*
     * web user that the action should work for
     */
    protected WebUserVO webUserVO = null;

    /*
     * web group that the action should work for
     */
    protected WebGroupVO webGroupVO = null;

    /*
     * virtual parent directory of the virtual folder
     */
    protected VirtualFileVO parentVirtualFile = null;

    /*
     * virtual file that was targeted by the command.
     */
    protected VirtualFileVO targetVirtualFile = null;

    /*
     * home directory of the user or group
     */
    protected VirtualFileVO homeDirectoryVirtualFile = null;

    /*
     * add virtual file flag
     */
    protected boolean addMode = false;

    /*
     * Alias of the virtual file targeted by the command
     */
    protected String alias = null;

    /*
     * username that the action should work for
     */
    protected String username = null;

    /*
     * groupname that the action should work for
     */
    protected String groupname = null;

    /*
     * The path of the virtual folder
     */
    protected String virtualPath = null;

    /*
     * the full physical path the virtual folder will map to
     */
    protected String physicalPath = null;

    /*
     * permission container for the virtual file
     */
    protected PermissionListCodec permissions = null;

    /**
     * Constructor to initilize the XML bean for virtual file binding and parsing.
     */
    public VirtualAction()
    {
        // Holds the shared state for the virtual file commands. Validation fills webUserVO or
        // webGroupVO and homeDirectoryVirtualFile, and the validateVirtualPath helpers then fill
        // parentVirtualFile, alias and targetVirtualFile.
        super();
    }

    /**
     * Accessor to get the name of the user associated with this command.
     * @return the username of this command
     */
    public String getUsername()
    {
        return username;
    }

    /**
     * Accessor used to set the user associated with this command.  This method/element is used
     * when the command target is the USER command center.
     * 
     * @param username of the intended command recipient
     */
    public void setUsername(String username)
    {
        this.username = username;
    }

    /**
     * Accessor to get the name of the user associated with this command.
     * @return the username of this command
     */
    public String getUsernameElement()
    {
        // The Element accessors mirror the plain ones and share the same field, so the last value
        // set through either of them wins.
        return username;
    }

    /**
     * Accessor used to set the user associated with this command.  This method/element is used
     * when the command target is the USER command center.
     * 
     * @param username of the intended command recipient
     */
    public void setUsernameElement(String username)
    {
        this.username = username;
    }

    /**
     * Accessor to get the name of the group associated with this command.
     * @return the groupname of this command
     */
    public String getGroupname()
    {
        return groupname;
    }

    /**
     * Accessor used to set the group associated with this command.
     * 
     * @param groupname of the intended command recipient
     */
    public void setGroupname(String groupname)
    {
        this.groupname = groupname;
    }

    /**
     * Accessor to get the name of the group associated with this command.
     * @return the groupname of this command
     */
    public String getGroupnameElement()
    {
        return groupname;
    }

    /**
     * Accessor used to set the group associated with this command.
     * 
     * @param groupname of the intended command recipient
     */
    public void setGroupnameElement(String groupname)
    {
        this.groupname = groupname;
    }

    /**
     * Accessor to get the virtual path targeted by this command.
     * 
     * @return the virtual path
     */
    public String getVirtualPath()
    {
        return virtualPath;
    }

    /**
     * Accessor used to set the virtual path targeted by this command.
     * 
     * @param virtualPath the virtual path
     */
    public void setVirtualPath(String virtualPath)
    {
        this.virtualPath = virtualPath;
    }

    /**
     * Accessor to get the virtual path targeted by this command.
     * 
     * @return the virtual path
     */
    public String getVirtualPathElement()
    {
        return virtualPath;
    }

    /**
     * Accessor used to set the virtual path targeted by this command.
     * 
     * @param virtualPath the virtual path
     */
    public void setVirtualPathElement(String virtualPath)
    {
        this.virtualPath = virtualPath;
    }

    /**
     * Accessor to get the physical path that should be mapped to this virtual folder
     * 
     * @return physical path that should be mapped to this virtual folder
     */
    public String getPhysicalPath()
    {
        return physicalPath;
    }

    /**
     * Accessor to set the physical path that should be mapped to this virtual folder
     * 
     * @param physicalPath physical path that should be mapped to this virtual folder
     */
    public void setPhysicalPath(String physicalPath)
    {
        this.physicalPath = physicalPath;
    }

    /**
     * Accessor to get the physical path that should be mapped to this virtual folder
     * 
     * @return physical path that should be mapped to this virtual folder
     */
    public String getPhysicalPathElement()
    {
        return physicalPath;
    }

    /**
     * Accessor to set the physical path that should be mapped to this virtual folder
     * 
     * @param physicalPath physical path that should be mapped to this virtual folder
     */
    public void setPhysicalPathElement(String physicalPath)
    {
        this.physicalPath = physicalPath;
    }

    /**
     * Accessor used in by the bean factory to construct the child.
     * 
     * @return a fresh instance of the child to be unmarshalled
     */
    public PermissionListCodec createPermissionsElement()
    {
        // A new list replaces any permissions added before it. Unlike addPermission, this method
        // does not add the list to children.
        permissions = new PermissionListCodec();
        return permissions;
    }

    /**
     * Accessor used to add each permission specified by the client.
     * 
     * @param permissionBinder permission to add
     */
    public void addPermission(PermissionCodec permissionBinder)
    {
        // The list is created lazily on the first permission and registered in children only at
        // that point, so later calls append to the same list.
        if (permissions == null)
        {
            permissions = new PermissionListCodec();
            children.add(permissions);
        }
        permissions.add(permissionBinder);
    }

    /**
     * Command validation method which loads the targeted user or group and checks that the caller may edit it.
     * 
     * @param principal information about the command caller
     * @param userSession the currently logged on user we're executing this command against
     * 
     * @throws CommandValidationException if the command parameters are invalid
     * @throws CommandAuthorizationException if the caller is not authorized or the user or group was not found
     */
    @Override
    public void validate(DefaultPrincipal principal, UserSession userSession) throws CommandValidationException, CommandAuthorizationException
    {
        // The order of checks is: virtual path present, not both names, then the user or group
        // branch. A call with neither name only fails in the final else, after the virtual-path
        // check has already passed.
        RDBMSDAOFactory daoFactory = RDBMSDAOFactory.getInstance();
        WebUserDAO webUserDAO = daoFactory.getWebUserDAO();
        WebGroupDAO webGroupDAO = daoFactory.getWebGroupDAO();

        // Empty and null are both rejected here, so subclasses may assume virtualPath is non-empty
        // after this call.
        if (StringUtilities.isEmpty(virtualPath))
        {
            String message = getBundleString("error.virtualPath.required");
            throw new CommandValidationException(message);
        }

        // make sure that the user didn't supply both a username and groupname
        if (username != null && groupname != null)
        {
            String message = getBundleString("error.usernameandgroupname.supplied");
            throw new CommandValidationException(message);
        }

        if (username != null)
        {
            // check username length
            int maxLength = WebUserDataDefinition.getInstance().COLUMN_USER_NAME.getMaxLength();
            // The limit is the column width of the user name. A longer name could never match a
            // stored user, so it is rejected before any lookup.
            if (username.length() > maxLength)
            {
                String message = MessageFormat.format(getBundleString("error.username.maxlength"),
                        new Object[]{ username, Integer.valueOf(username.length()), Integer.valueOf(maxLength) });
                throw new CommandValidationException(message);
            }

            // look up the user 
            try
            {
                // The plain lookup is followed by getDetails, which loads the related data,
                // including the home directory used below. The boolean flags and the -1 are passed
                // exactly as getDetails expects them.
                webUserVO = webUserDAO.findWebUser(username, false);
                webUserVO = webUserDAO.getDetails(webUserVO, true, true, true, false, -1);

                // caller is not authorized to modify this user
                if (!AuthorizationAPI.isWebUserActionAllowed(IAMAction.WEBUSERS_EDIT, new AuthorizationContext(principal.getId()), webUserVO))
                {
                    throw new CommandAuthorizationException();
                }

                // determine that the caller has access to the domain the user is in
                if (!DomainAPI.isAccessToDomainAllowed(principal.getId(), webUserVO.getDomain().getId()))
                {
                    String message = MessageFormat.format(getBundleString("error.unauthorizedDomain"), new Object[]{ principal.getName(), webUserVO.getDomain().getName() });
                    throw new CommandValidationException(message);
                }

                // This is the root for every virtual path lookup that follows. Its first level of
                // children is matched against the first path element.
                homeDirectoryVirtualFile = webUserVO.getHomeDirectory();

            }
            catch (NoDataFoundException e)
            {
                // An unknown user is reported as an authorization failure, the same kind of error
                // as a refused edit.
                String message = MessageFormat.format(getBundleString("error.usernotfound"), new Object[]{ username });
                throw new CommandAuthorizationException(message, e);
            }
            catch (DAOException e)
            {
                LOGGER.error(e.getMessage(), e);
                // This bundle's error.unknown takes only the exception message as its argument.
                String message = MessageFormat.format(getBundleString("error.unknown"), new Object[]{ e.getMessage() });
                throw new CommandValidationException(message, e);
            }
        }
        else if (groupname != null)
        {
            // check groupname length
            int maxLength = WebGroupDataDefinition.getInstance().COLUMN_GROUP_NAME.getMaxLength();
            if (groupname.length() > maxLength)
            {
                String message = MessageFormat.format(getBundleString("error.groupname.maxlength"), new Object[]{ groupname, Integer.valueOf(groupname.length()), Integer.valueOf(maxLength)
                });
                throw new CommandValidationException(message);
            }

            // look up the group
            try
            {
                // Same steps as the user branch. Here getDetails takes two flags and the
                // permission checked is WEBUSERGROUPS_EDIT.
                webGroupVO = webGroupDAO.findWebGroup(groupname);
                webGroupVO = webGroupDAO.getDetails(webGroupVO, true, true);

                // caller is not authorized to modify this group
                if (!AuthorizationAPI.isWebGroupActionAllowed(IAMAction.WEBUSERGROUPS_EDIT, new AuthorizationContext(principal.getId()), webGroupVO))
                {
                    throw new CommandAuthorizationException();
                }

                // determine that the caller has access to the domain the group is in
                if (!DomainAPI.isAccessToDomainAllowed(principal.getId(), webGroupVO.getDomain().getId()))
                {
                    String message = MessageFormat.format(getBundleString("error.groupNotAuthorized"),
                            new Object[]{ principal.getName(), webGroupVO.getName() });
                    throw new CommandValidationException(message);
                }

                homeDirectoryVirtualFile = webGroupVO.getHomeDirectory();

            }
            catch (NoDataFoundException e)
            {
                String message = MessageFormat.format(getBundleString("error.groupnotfound"), new Object[]{ groupname });
                throw new CommandAuthorizationException(message, e);
            }
            catch (DAOException e)
            {
                LOGGER.error(e.getMessage(), e);
                String message = MessageFormat.format(getBundleString("error.unknown"), new Object[]{ e.getMessage() });
                throw new CommandValidationException(message, e);
            }
        }
        else
        {
            // Reached only when both username and groupname are null.
            String message = getBundleString("error.usernameorgroupname.required");
            throw new CommandValidationException(message);
        }

    }

    /**
     * Helper method which will validate that the supplied virtual path
     * exists at the given username or group name
     * 
     * @throws CommandValidationException if the supplied virtual path and username or group were not found in the database
     */
    protected void validateVirtualPathExists() throws CommandValidationException
    {
        // determine the target virtual folder the folder will reside under
        parentVirtualFile = getTargetedVirtualParent(homeDirectoryVirtualFile, virtualPath);

        // determine the alias of this folder
        alias = getLastAlias(virtualPath);

        // make sure the parent virtual folder is in fact a virtual folder
        if (parentVirtualFile.getType() != VirtualFileVO.VirtualFileType.FOLDER)
        {
            String message = MessageFormat.format(getBundleString("error.virtualpath.notfolder"), new String[]{ parentVirtualFile.getAlias(), virtualPath });
            throw new CommandValidationException(message);
        }

    }

    /**
     * Helper method which will check to make sure that the alias of the parent
     * virtual folder doesn't contain the target alias.  If it does then
     * an exception is thrown.
     * 
     * @throws CommandValidationException if the alias is not unique in the parent folder
     */
    protected void validateAliasIsUnique() throws CommandValidationException
    {
        // make sure the alias doesn't already exist under the parent
        boolean aliasExists = false;
        // Compares aliases case-insensitively, so "Docs" collides with "docs". The loop stops at
        // the first match.
        for (Iterator<VirtualFileVO> virtualFileIterator = parentVirtualFile.getChildren().iterator(); !aliasExists && virtualFileIterator.hasNext();)
        {
            VirtualFileVO childVirtualFile = virtualFileIterator.next();
            if (childVirtualFile.getAlias().equalsIgnoreCase(alias))
            {
                aliasExists = true;
            }
        }

        // if the virtual folder alias already exists then 
        // throw an exception
        if (aliasExists)
        {
            String message = MessageFormat.format(getBundleString("error.virtualpath.alias.duplicate"), new String[]{alias});
            throw new CommandValidationException(message);
        }
    }

    /**
     * Helper method which will validate that the supplied virtual path
     * exists at the given username or group name.
     * 
     * @param expectedType the type the targeted virtual file must have
     * 
     * @throws CommandValidationException if the supplied virtual path was not found or has another type
     */
    protected void validateVirtualPathAndAliasExists(VirtualFileVO.VirtualFileType expectedType) throws CommandValidationException
    {
        // determine the target virtual folder the folder will reside under
        parentVirtualFile = getTargetedVirtualParent(homeDirectoryVirtualFile, virtualPath);

        // determine if the alias of this folder exists
        String expectedChildAlias = getLastAlias(virtualPath);

        // look for the alias under the parent
        boolean aliasExists = false;
        // Matching is case-insensitive and the first match wins. Alias then takes the stored
        // spelling rather than the caller's.
        for (Iterator<VirtualFileVO> virtualFileIterator = parentVirtualFile.getChildren().iterator(); !aliasExists && virtualFileIterator.hasNext();)
        {
            VirtualFileVO childVirtualFile = virtualFileIterator.next();
            if (childVirtualFile.getAlias().equalsIgnoreCase(expectedChildAlias))
            {
                aliasExists = true;
                alias = childVirtualFile.getAlias();
                targetVirtualFile = childVirtualFile;
            }
        }

        // if the virtual folder alias does not exist then 
        // throw an exception
        if (!aliasExists)
        {
            String message = MessageFormat.format(getBundleString("error.virtualpath.alias.notfound"), new String[]{ expectedChildAlias, virtualPath });
            throw new CommandValidationException(message);
        }

        // make sure the targeted virtual file has the expected type
        if (targetVirtualFile.getType() != expectedType)
        {
            String message = MessageFormat.format(getBundleString("error.virtualpath.alias.invalidtype"),
                    new String[]{ expectedChildAlias, expectedType.getLabel() });
            throw new CommandValidationException(message);
        }
    }

    /**
     * Helper method designed to return the virtual folder under which the last element of the
     * virtual path lives.
     * 
     * @param userHomeDirectory home directory of the target user or group
     * @param virtualPath supplied virtual path by the caller that may contain a file or folder as the last item in the path.
     * 
     * @return the virtual parent in which the virtual path would end
     * 
     * @throws CommandValidationException if the path is not a valid path
     */
    private VirtualFileVO getTargetedVirtualParent(VirtualFileVO userHomeDirectory, String virtualPath) throws CommandValidationException
    {
        // Returns the folder that holds the last path element. For example, "/a/b" gives child "a"
        // of the home directory, and "/a" gives the home directory.
        VirtualFileVO targetedVirtualFile = null;

        List<String> pathElements = parsePath(virtualPath);

        // traverse from the home directory to the end of the virtual path
        // to get the virtual folder that the virtual file lives under
        if (pathElements.size() > 1)
        {
            targetedVirtualFile = traverseVirtualPath(userHomeDirectory, pathElements);
        }
        // path indicates home directory which in this case is our target file
        else if (pathElements.size() == 1)
        {
            targetedVirtualFile = userHomeDirectory;
        }
        // path is not a valid path
        else
        {
            // Reached when the path holds no elements, such as "/" or "\\", because parsePath
            // drops empty segments.
            String message = MessageFormat.format(getBundleString("error.virtualpath.invalid"), new String[]{ virtualPath });
            throw new CommandValidationException(message);
        }

        return targetedVirtualFile;
    }

    /**
     * Helper method to traverse the virtual path in order to locate the virtual folder where the
     * virtual file would live.
     * 
     * @param currentDir current virtual folder to search
     * @param pathElements list of all path elements to search in currentDir and all child virtual folders
     * 
     * @return the targeted virtual folder found at the end of the virtual path
     */
    private VirtualFileVO traverseVirtualPath(VirtualFileVO currentDir, List<String> pathElements) throws CommandValidationException
    {
        VirtualFileVO targetedVirtualFile = null;

        // The recursion consumes elements from the front and stops when one remains; that last
        // element is the leaf alias, which is not looked up here. For example, [a, b, c] descends
        // into a and then b, and returns b.
        if (pathElements.size() != 1)
        {
            String topPathElement = pathElements.get(0);

            // look for a child virtual folder with the same name as the top path element
            VirtualFileVO subDir = null;
            // Any child whose alias matches case-insensitively is descended into, whatever its
            // type. The type of the returned parent is checked by the callers.
            for (Iterator<VirtualFileVO> virtualFileIterator = currentDir.getChildren().iterator(); subDir == null && virtualFileIterator.hasNext();)
            {
                VirtualFileVO childVirtualFile = virtualFileIterator.next();

                if (childVirtualFile.getAlias().equalsIgnoreCase(topPathElement))
                {
                    subDir = childVirtualFile;
                }
            }

            // if a match was found then try traversing the sub dir further
            if (subDir != null)
            {

                // This changes the caller's list. The list comes fresh from parsePath, so no other
                // code sees the change.
                pathElements.remove(0);
                targetedVirtualFile = traverseVirtualPath(subDir, pathElements);
            }
            else
            {
                String message = MessageFormat.format(getBundleString("error.virtualpath.invalid"), new String[]{ virtualPath });
                throw new CommandValidationException(message);
            }

        }
        else
        {
            targetedVirtualFile = currentDir;
        }

        return targetedVirtualFile;
    }

    /**
     * Helper method to get the last alias in the virtual path.
     * 
     * @param virtualPath virtual path to get last alias for
     */
    protected String getLastAlias(String virtualPath)
    {
        // Returns null for a path with no elements. For example "/a/b/" gives "b".
        List<String> pathElements = parsePath(virtualPath);

        String lastPathElement = null;
        if (pathElements.size() > 0)
        {
            lastPathElement = pathElements.get(pathElements.size() - 1);
        }

        return lastPathElement;
    }

    /**
     * Helper method able to get each path element from the virtual path passed.
     * 
     * @param virtualPath virtual path suppied by the caller to get path elements for
     */
    private List<String> parsePath(String virtualPath)
    {
        StringTokenizer pathTokenizer = null;
        List<String> pathElements = null;

        // Backslashes are treated the same as slashes. StringTokenizer skips empty segments, so
        // "\\a//b/" gives [a, b]. A null path throws NullPointerException at replace.
        virtualPath = virtualPath.replace('\\', '/');
        pathTokenizer = new StringTokenizer(virtualPath, "/");

        // create our collection of elements
        pathElements = new ArrayList<>(pathTokenizer.countTokens());

        // add each element to our list
        while (pathTokenizer.hasMoreTokens())
        {
            pathElements.add(pathTokenizer.nextToken());
        }

        return pathElements;
    }

    /**
     * Helper method that returns true if the path is a relative one, that is it
     * starts with the homeDirectory variable.
     * 
     * @return true if the physical path referenced is relative
     * 
     * @throws Exception if there is an exception checking
     */
    protected boolean isPathRelative(String physicalPath) throws Exception
    {
        // A path is relative only if a match of PROPERTY_PATTERN starting at index 0 names
        // homeDirectory, compared case-insensitively. A homeDirectory variable later in the path
        // does not make it relative.
        boolean relativePath = false;

        Matcher m = WebUserCreationUtilities.PROPERTY_PATTERN.matcher(physicalPath);
        while (m.find())
        {
            int start = m.start();

            // get the variable name
            String varName = physicalPath.substring(start + 2, m.end() - 1);
            if ("homeDirectory".equalsIgnoreCase(varName) && start == 0)
            {
                relativePath = true;
            }
        }

        return relativePath;
    }

    /**
     * Physical path validator which checks the length, the variables used and the mapping of the path.
     * 
     * @param principal job caller information
     * @param virtualPathIsOutsideHomeDirectory set to true if no variables may be used in the physical path
     * @param physicalPath physical path to validate
     * @param expectedAlias virtual path alias at the end of the path we can use as a baseline
     * @param pathIsForFolder set to true if the path is meant to be for a folder rather than a file
     * 
     * @throws CommandValidationException if the physical path is invalid
     */
    protected void validatePhysicalPath(DefaultPrincipal principal, boolean virtualPathIsOutsideHomeDirectory, String physicalPath, String expectedAlias, boolean pathIsForFolder)
            throws CommandValidationException
    {
        // validate the file path length
        int maxLength = VirtualFileDataDefinition.getInstance().COLUMN_PHYSICAL_PATH.getMaxLength();
        if (physicalPath.length() > maxLength)
        {
            String message = MessageFormat.format(getBundleString("error.physicalpath.maxlength"),
                    new Object[]{ physicalPath, Integer.valueOf(physicalPath.length()), Integer.valueOf(maxLength) });
            throw new CommandValidationException(message);
        }

        // validate all property substitutions within the path
        Matcher m = WebUserCreationUtilities.PROPERTY_PATTERN.matcher(physicalPath);
        boolean propertyFound = false;
        // Every variable found is checked, not just the first. Any variable is an error when the
        // virtual path lies outside the home directory, and otherwise only homeDirectory at index
        // 0 is allowed.
        while (m.find())
        {
            int start = m.start();

            // get the variable name
            String varName = physicalPath.substring(start + 2, m.end() - 1);

            // when we're virtual-path-is-outside-of-the-home
            // directory-mode then the client is not allowed
            // to use variables in the physical path
            if (virtualPathIsOutsideHomeDirectory)
            {
                String message = getBundleString("error.physicalpath.homedirectory.variable.invalid");
                throw new CommandValidationException(message);
            }
            // validate that the variable name is of the right value
            else if (!"homeDirectory".equalsIgnoreCase(varName))
            {
                String message = MessageFormat.format(getBundleString("error.physicalpath.variable.invalid"), new Object[]{ varName, physicalPath });
                throw new CommandValidationException(message);
            }
            else
            {
                // home directory must always be the first part of the path
                if (start > 0)
                {
                    String message = getBundleString("error.physicalPath.homedirectory.variable.misplaced");
                    throw new CommandValidationException(message);
                }
                else
                {
                    propertyFound = true;
                }
            }
        }

        // if a home directory variable was found inside of the 
        // physical path then validate its last element
        if (propertyFound)
        {
            // the last element of the physical path must be equal to the
            // last element of the virtual target
            List<String> pathElements = parsePath(physicalPath);
            // Unlike the case-insensitive alias matching elsewhere, this comparison uses equals
            // and so is case-sensitive. After backslashes are normalized, the last segment must
            // equal expectedAlias exactly.
            if (!pathElements.get(pathElements.size()-1).equals(expectedAlias) || pathElements.contains(".."))
            {
                if (pathIsForFolder)
                {
                    String message = MessageFormat.format(getBundleString("error.physicalpath.relative.folder.invalid"), new Object[]{ expectedAlias, physicalPath });
                    throw new CommandValidationException(message);                    
                }
                else
                {
                    String message = MessageFormat.format(getBundleString("error.physicalpath.relative.file.invalid"), new Object[]{ expectedAlias, physicalPath });
                    throw new CommandValidationException(message);                    
                }
            }
        }
        // virtual path has not used relative physical pathing.  in this case we must datamap against the users
        // available pathing
        else
        {
            // determine the domain of the group or user
            int domainId;
            // The group's domain is used when a group is set, and otherwise the user's. Validation
            // ensures exactly one of them is present.
            if (webGroupVO != null)
            {
                domainId = webGroupVO.getDomain().getId();
            }
            else
            {
                domainId = webUserVO.getDomain().getId();
            }

            // An absolute path is checked by validateVirtualFilePath against what is available in
            // the domain. Only the first warning is reported, and it is reported as a validation
            // error.
            List<Message> warnings = WebUserCreationUtilities.validateVirtualFilePath(expectedAlias, physicalPath, principal, false, domainId);
            if (warnings.size() > 0)
            {
                throw new CommandValidationException(warnings.get(0).getSummary());
            }
        }
    }

    /**
     * Accessor to get the collection of response properties the action may send
     * back to the client.
     * 
     * @return a map of responses the action may send back to the client
     */
    @Override
    public Map<String, String> getResponseProperties()
    {
        // Returns a new, empty map on every call, so no response properties are ever declared by
        // this class.
        return new HashMap<>();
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
        // The bundle is separate from the subclass's, so the same key, such as error.unknown, can
        // take different arguments here. The system log locale applies, and a missing key throws
        // MissingResourceException.
        ResourceBundle stringBundle = ResourceBundle.getBundle("com.evtenia.dpa.commandcenter.action.VirtualActionMessages",
                DPASettings.getCurrentSettings().getSystemLogLocale());
        return stringBundle.getString(tag);
    }
}
