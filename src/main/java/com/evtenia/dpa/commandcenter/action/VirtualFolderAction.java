package com.evtenia.dpa.commandcenter.action;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.security.DefaultPrincipal;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.commandcenter.CommandAuthorizationException;
import com.evtenia.dpa.commandcenter.CommandValidationException;
import com.evtenia.dpa.commandcenter.codec.PermissionListCodec;
import com.evtenia.dpa.dao.VirtualFileVO;
import com.evtenia.dpa.dao.WebUserDAO;
import com.evtenia.dpa.dao.WebUserVO;
import com.evtenia.dpa.dao.defs.VirtualFileDataDefinition;
import com.evtenia.dpa.dao.rdbms.RDBMSDAOFactory;
import com.evtenia.dpa.ghttps.servlets.WebUserFolderPermission;
import com.evtenia.dpa.j2ee.forms.webusers.WebUserCreationUtilities;
import com.evtenia.dpa.security.WebUserValidationUtils;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.dpa.services.filesystem.ServiceFile;
import com.evtenia.ga.data.db.DiskQuotaOption;
import com.evtenia.ga.data.db.DiskQuotaUnit;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base for command-center actions that add or update a virtual folder, or the user's home
 * directory. It adds subfolder permissions and a disk quota on top of VirtualAction.
 */
public abstract class VirtualFolderAction extends VirtualAction {
	
    protected static Logger LOGGER = LoggerFactory.getLogger(VirtualFolderAction.class);
	
    /**
     * These three fields are filled in by validateDiskQuota. They keep their defaults when no
     * quota is given or its option is not YES.
     */
    protected DiskQuotaOption diskQuotaOption = null;
    protected DiskQuotaUnit diskQuotaUnit = null;
    protected int diskQuotaSize = 0;

    protected String diskQuota = null;
    
    /**
     * @return Returns the diskQuota.
     */
    public String getDiskQuota() {
        return(this.diskQuota);
    }
    
    /**
     * @param diskQuota The diskQuota to set.
     */
    public void setDiskQuota(String diskQuota) {
        this.diskQuota = diskQuota;
    }
    
    /**
     * @return Returns the diskQuota.
     */
    public String getDiskQuotaElement() {
        return(this.diskQuota);
    }
    
    /**
     * @param diskQuota The diskQuota to set.
     */
    public void setDiskQuotaElement(String diskQuota) {
        this.diskQuota = diskQuota;
    }
        
    /* (non-Javadoc)
     * @see com.evtenia.dpa.commandcenter.action.VirtualAction#validate(com.evtenia.commons.security.DefaultPrincipal, com.evtenia.dpa.services.UserSession)
     */
    public void validate(DefaultPrincipal user, UserSession session) throws CommandValidationException, CommandAuthorizationException{
	    
		//Validate standard VirtualAction stuff
		super.validate(user, session);
		
	    //Validate target physical path
		if(this.addMode){
            if(StringUtilities.isEmpty(physicalPath)){
    		    String message = getBundleString("error.physicalPath.required");
                throw new CommandValidationException(message);                
            }
        
            //Validate that virtual path does not already exist
            validateVirtualPathExists();
        }else if(this.virtualPath != null){
            //Validate that target virtual folder exists
            validateVirtualPathAndAliasExists(VirtualFileVO.VirtualFileType.FOLDER);            
        }else{
            //If no virtual path exists, we are updating the home directory folder
            this.targetVirtualFile = this.homeDirectoryVirtualFile;
            // Stands in for the alias in the physical path check and its messages, since a home
            // directory has no alias of its own.
            this.alias = "HomeDirectory";
        }
        
        //Validate physical path
        if(this.physicalPath != null){
	        // The final true marks the target as a folder. The first flag is true for home
	        // directory updates, where no virtual path was given.
	        validatePhysicalPath(user, (this.virtualPath == null), this.physicalPath, this.alias, true);
        }

        //Validate the folder permissions
        if(this.permissions != null){
	        validateFolderPermissions(this.permissions);
 	    }

        //Validate the disk quota, if present
        if(this.diskQuota != null){
	        validateDiskQuota(this.diskQuota);
 	    }
	}

	/**
	 * Subfolder capabilities such as create, rename, delete or share subfolders are accepted only
	 * when applyToSubFolders is also in the list. Order within the list does not matter.
	 */
	protected void validateFolderPermissions(PermissionListCodec permissionList) throws CommandValidationException{
        
        String currentPermission = null;
        boolean applyToSubfolders = false;
        boolean subfolderPermissionsSpecified = false;
        try{
            //Check for an applyToSubFolders capability and any subfolder-related capability
            for(int i = 0; i < permissionList.getPermissions().size(); i++){         
                //Get the permission
                currentPermission = (permissionList.getPermissions().get(i).getValueElement());
                CommandFolderPermission permission = CommandFolderPermission.parseArgument(currentPermission);
                
                if(permission == CommandFolderPermission.APPLYTOSUBFOLDERS){
                    applyToSubfolders = true;
                }else if(permission == CommandFolderPermission.CREATESUBFOLDERS ||
                        permission == CommandFolderPermission.RENAMESUBFOLDERS ||
                        permission == CommandFolderPermission.DELETESUBFOLDERS ||
                        permission == CommandFolderPermission.SHARESUBFOLDERS){
                    subfolderPermissionsSpecified = true;
                }
            }
            
            // Here currentPermission is the last entry in the list, which need not be the
            // subfolder permission that caused the rejection.
            if(applyToSubfolders == false && subfolderPermissionsSpecified == true){
                String message = MessageFormat.format(getBundleString("error.folder.permission.combination.invalid"),currentPermission);
                throw new CommandValidationException(message);                
            }
            
        }catch(IllegalArgumentException e1){
		    String message = MessageFormat.format(getBundleString("error.folder.permission.invalid"),currentPermission);
            throw new CommandValidationException(message);        	
		}catch(CommandValidationException e){
		    // Rethrown unchanged so the combination error is not turned into the generic
		    // unknown-error message by the catch below.
		    throw e;
		}catch(Exception e){
            LOGGER.error(e.getMessage(), e);
		    String message = MessageFormat.format(getBundleString("error.unknown"),e.getMessage());
            throw new CommandValidationException(message, e);
	    }    
	}
    
    /**
     * This method converts a list of permissions from the given permission list codec into a
     * single integer bit string. If the special "applyToSubfolders" permission exists in the
     * list, it is ignored.
     * 
     * @param permissionList The permission list codec
     * @return A single integer bit string representing one or more folder permissions 
     * @throws Exception Thrown if an error occurs
     */
    protected int translateFolderPermissions(PermissionListCodec permissionList) throws Exception{
	    int result = 0;
	    String currentPermission = null;
	    List permissionPointers = new ArrayList();
	    
        //Translate each permission in the list to a bit string
        for(int i = 0; i < permissionList.getPermissions().size(); i++){
     
            //Get the permission
            CommandFolderPermission permission = 
                CommandFolderPermission.parseArgument((permissionList.getPermissions().get(i).getValueElement()));
            
            currentPermission = Integer.toString(permission.getBitValue());

            //Add this bit string to the permissions pointer list so long as its not the applyToSubfolders dummy value
            if(permission != CommandFolderPermission.APPLYTOSUBFOLDERS && !permissionPointers.contains(currentPermission)){
                permissionPointers.add(currentPermission);
            }
        }
        
        //Generate the permission bits string
	    result = WebUserFolderPermission.encode(permissionPointers);
	    return(result);
    }
    
    /**
     * This method examines the capabilties codec and sets the applyToSubfoldersFlag based on whether the applyToSubFolders
     * capability was found.
     * 
     * @param vo The target VirtualFileVO object being updated with user input
     * @param permissionList The permission codec containing a list of capabilities
     * @throws Exception Thrown if an error occurs
     */   
    protected void updateApplyToSubfoldersPermission(VirtualFileVO vo, PermissionListCodec permissionList) throws Exception{

        boolean applyToSubfolders = false;
        
        //Check for an applyToSubFolders capability
        for(int i = 0; i < permissionList.getPermissions().size(); i++){
     
            //Get the permission
            CommandFolderPermission permission =
                CommandFolderPermission.parseArgument((permissionList.getPermissions().get(i).getValueElement()));
            
            if(permission == CommandFolderPermission.APPLYTOSUBFOLDERS){
                applyToSubfolders = true;
                break;
            }
        }
        
        //Set the applyToSubfolders flag
        vo.setApplyToSubfolders(applyToSubfolders);
    }
    
    /**
     * This method validates the disk quota information
     * 
     * @param diskQuota The disk quota string provided as user input
     * @throws CommandValidationException Thrown if the disk quota is invalid or an error occurs
     */
    protected void validateDiskQuota(String diskQuota) throws CommandValidationException{
        
        String diskQuotaA = null;
        String diskQuotaB = null;
        
        //Parse the disk quota into 2 parts
        this.diskQuotaOption = WebUserValidationUtils.validateDiskQuotaOption(diskQuota);
        
        // Size and unit are parsed only for YES. For any other option the earlier size and unit
        // values stay as they were.
        if(this.diskQuotaOption == DiskQuotaOption.YES){
            
            //	Parse diskQuota into two components:
            int separatorIndex = 0;
            // Finds the first non-digit. For example, "500MB" splits into "500" and "MB".
            for(int i = 0; i < diskQuota.length(); i++){
                if(Character.isDigit(diskQuota.charAt(i))){
                    continue;
                }else{
                    // If the string is all digits, the loop never sets the index, so it stays 0.
                    // The size part is then empty and the whole string is treated as the unit.
                    separatorIndex = i;
                    break;
                }
            }
            //	Separate string into two
            diskQuotaA = diskQuota.substring(0,separatorIndex);
            diskQuotaB = diskQuota.substring(separatorIndex);

            try{
		        //Validate disk quota size
		        this.diskQuotaSize = WebUserValidationUtils.validateDiskQuotaSize(diskQuotaA , 
		                VirtualFileDataDefinition.getInstance().COLUMN_DISK_QUOTA_SIZE.getMinLength(),
		                VirtualFileDataDefinition.getInstance().COLUMN_DISK_QUOTA_SIZE.getMaxLength());
		    }catch(CommandValidationException e2){
		        // Validation errors pass through unchanged. Only other exceptions are logged and
		        // wrapped as unknown errors.
		        throw e2;
		    }catch(Exception e){
                LOGGER.error(e.getMessage(), e);
			    String message = MessageFormat.format(getBundleString("error.unknown"),e.getMessage());
	            throw new CommandValidationException(message, e);
		    }
		    
		    //Validate disk quota unit
		    this.diskQuotaUnit = WebUserValidationUtils.validateDiskQuotaUnit(diskQuotaB);        }
    }
    
	/**
	 * Use this method to create a home directory or child subdirectory for each of the given web users. This method
	 * requires that the CLI-created folder's physical path be the parent folder to one or more other
	 * web user folders.
	 * 
     * @param user The current administrative user performing the creation action or null if this
     * create mechanism is being invoked through a user self-service interface
	 * @param users The web users whose directories are created
	 * @throws Exception Thrown if an error occurs
	 */
	protected void createRelativePath(DefaultPrincipal user, List<WebUserVO> users) throws Exception{
	    
	    // Each listed user is reloaded through getDetails before its directory is made. Only the
	    // DAO's full record is used, not the caller's copy.
	    WebUserDAO dao = RDBMSDAOFactory.getInstance().getWebUserDAO();
	    
	    Iterator itr = users.iterator();
	    while(itr.hasNext()){
	        
	        WebUserVO userVO = (WebUserVO)itr.next();
	        
	        userVO = dao.getDetails(userVO);
	        createRelativePath(user, userVO);
	    }
	}
	
	/**
	 * Use this method to create a home directory or child subdirectory for a web user. This method
	 * requires that the CLI-created folder's physical path be the parent folder to one or more other
	 * web user folders.
	 * 
     * @param user The current administrative user performing the creation action or null if this
     * create mechanism is being invoked through a user self-service interface
     * @param webUserVO The target WebUserVO bean
	 * @throws Exception Thrown if an error occurs
	 */
	protected void createRelativePath(DefaultPrincipal user, WebUserVO webUserVO) throws Exception{
	    
	    List virtualPaths = new ArrayList();
	    // Only the folder this action targets is created under the user's resolved home directory.
	    // An exception for one user stops the loop and leaves the remaining users unprocessed.
	    virtualPaths.add(this.targetVirtualFile);
	    
	    ServiceFile homeDirectory = WebUserCreationUtilities.resolveHomeDirectory(webUserVO, user);
	    
	    List messages = new ArrayList();
	    WebUserCreationUtilities.createWebUserDirectoriesFromFiles(webUserVO, homeDirectory, virtualPaths, user, messages);
	    
        Iterator itr = messages.iterator();
        while(itr.hasNext()){
            Message message = (Message)itr.next();

            // Problems reported in messages are logged only at info level and do not fail the
            // action.
            LOGGER.info(message.getSummary());
        }
	}
	
	/**
	 * CommandFolderPermission
	 */
	public enum CommandFolderPermission{
		LIST(WebUserFolderPermission.LIST, "list"),
		DOWNLOAD(WebUserFolderPermission.DOWNLOAD, "download"),
		UPLOAD(WebUserFolderPermission.UPLOAD, "upload"),
		OVERWRITE(WebUserFolderPermission.OVERWRITE, "overwrite"),
		APPEND(WebUserFolderPermission.APPEND, "append"),
		RENAMEFILES(WebUserFolderPermission.RENAME_FILES, "renameFiles"),
		DELETEFILES(WebUserFolderPermission.DELETE_FILES, "deleteFiles"),
		CHECKSUM(WebUserFolderPermission.CHECKSUM, "checksum"),
		SHARE(WebUserFolderPermission.SHARE_FOLDER, "share"),
		CREATESUBFOLDERS(WebUserFolderPermission.MKDIR, "createSubfolders"),
		RENAMESUBFOLDERS(WebUserFolderPermission.RENAME_DIRS, "renameSubfolders"),
		DELETESUBFOLDERS(WebUserFolderPermission.DELETE_DIRS, "deleteSubfolders"),
		/**
		 * The XML name "shareSubfolders" maps to the SHARE bit, while "share" maps to
		 * SHARE_FOLDER.
		 */
		SHARESUBFOLDERS(WebUserFolderPermission.SHARE, "shareSubfolders"),
		/**
		 * A marker and not a permission bit. Code that encodes bits must skip it.
		 */
		APPLYTOSUBFOLDERS(-1, "applyToSubFolders");
		
	    private int bitValue = -1;
	    private String name = null;
	    
	    /**
	     * Constructor
	     * @param bitValue The constant bit value corresponding to the permission
	     * @param name The name of this folder permission capability type as used in the command XML document
	     */
	    private CommandFolderPermission(int bitValue, String name){
	        this.bitValue = bitValue;
	        this.name = name;
	    }

	    /**
	     * @return Returns the bit value associated with this permission type
	     */
	    public int getBitValue(){
	        return(this.bitValue);
	    }
	    
	    /**
	     * @return Returns the name of this permission capability as used in the command XML document
	     */
	    public String getName(){
	        return(this.name);
	    }
	    
	    /**
	     * This method parses a permission capability argument as a string into its associated capability type.
	     * 
	     * @param permission The command XML string found corresponding to a folder permission capability
	     * @return The corresponding CommandFolderPermission type
	     */
	    static public CommandFolderPermission parseArgument(String permission){
			CommandFolderPermission result = null;

			CommandFolderPermission[] permissionTypes = CommandFolderPermission.values();

			for(int i = 0; i < permissionTypes.length; i++){
			    if(permissionTypes[i].getName().equalsIgnoreCase(permission)){
			        result = permissionTypes[i];
			        break;
				}
			}
			
			if(result == null){
			    throw new IllegalArgumentException("Unknown command folder permission: " + permission);
			}
			
			return(result);
	    }
	}
    
    /**
     * This method retrieves and returns a ResourceBundle messages String based on its bundle key
     *  
     * @param key The key of the target String
     * @return The String associated with the key in the bundle
     */
    private static String getBundleString(String key){
	    // The bundle is looked up on every call, in the system log locale, so error text follows
	    // that setting.
	    ResourceBundle messages = ResourceBundle.getBundle("com.evtenia.dpa.commandcenter.action.VirtualFolderActionMessages", 
	            DPASettings.getCurrentSettings().getSystemLogLocale());
        return(messages.getString(key));        
    }
	
}	// VirtualFolderAction
