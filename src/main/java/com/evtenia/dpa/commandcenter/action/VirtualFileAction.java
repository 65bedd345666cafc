package com.evtenia.dpa.commandcenter.action;

import com.evtenia.commons.security.DefaultPrincipal;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.commandcenter.CommandAuthorizationException;
import com.evtenia.dpa.commandcenter.CommandValidationException;
import com.evtenia.dpa.commandcenter.codec.PermissionListCodec;
import com.evtenia.dpa.dao.VirtualFileVO;
import com.evtenia.dpa.ghttps.servlets.WebUserFilePermission;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.gofast.common.StringUtilities;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base for command-center actions that add or update a virtual file. Subclasses supply the fields
 * checked in validate and use translateFilePermissions to build the stored permission bits.
 */
public abstract class VirtualFileAction extends VirtualAction {
	
    protected static Logger LOGGER = LoggerFactory.getLogger(VirtualFileAction.class);
    
    /* (non-Javadoc)
     * @see com.evtenia.dpa.commandcenter.action.VirtualAction#validate(com.evtenia.commons.security.DefaultPrincipal, com.evtenia.dpa.services.UserSession)
     */
    public void validate(DefaultPrincipal user, UserSession session) throws CommandValidationException, CommandAuthorizationException{
	    
		//Validate standard VirtualAction stuff
		super.validate(user, session);
		
	    //Validate target physical path
		if(this.addMode){
            // In add mode a physical path is mandatory. In update mode it may be null and is then
            // left unvalidated.
            if(StringUtilities.isEmpty(physicalPath)){
    		    String message = getBundleString("error.physicalPath.required");
                throw new CommandValidationException(message);                
            }
        
            //Validate that virtual path does not already exist
            validateVirtualPathExists();
        }else{
            //Validate that target virtual file exists
            validateVirtualPathAndAliasExists(VirtualFileVO.VirtualFileType.FILE);            
        }
        
        //Validate physical path
        if(this.physicalPath != null){
	        // The first flag is true only when no virtual path was given. The final false marks
	        // the target as a file rather than a folder.
	        validatePhysicalPath(user, (this.virtualPath == null), this.physicalPath, this.alias, false);
        }

        //Validate the file permissions
        if(this.permissions != null){
	        validateFilePermissions(this.permissions);
 	    }
	}

	/**
	 * Any unknown permission name becomes a CommandValidationException that names the failing
	 * value. Other failures are logged and wrapped with the unknown-error message.
	 */
	protected void validateFilePermissions(PermissionListCodec permissionList) throws CommandValidationException{
        
        String currentPermission = null;
        try{
            //Validate each file permission in the list
            for(int i = 0; i < permissionList.getPermissions().size(); i++){
         
                //Get the permission
                currentPermission = (permissionList.getPermissions().get(i).getValueElement());
                // Called only for its exception. The parsed value is discarded, because this
                // method checks names and does not convert them.
                CommandFilePermission.parseArgument(currentPermission);                
            }
        }catch(IllegalArgumentException e1){
		    // currentPermission still holds the value that failed to parse, so the message names
		    // the bad entry.
		    String message = MessageFormat.format(getBundleString("error.file.permission.invalid"), currentPermission);
            throw new CommandValidationException(message);        	
	    }catch(Exception e){
            LOGGER.error(e.getMessage(), e);
		    String message = MessageFormat.format(getBundleString("error.unknown"),e.getMessage());
            throw new CommandValidationException(message, e);
	    }    
	}
	
    /**
     * This method converts a list of permissions from the given permission list codec into a
     * single integer bit string.
     * 
     * @param permissionList The permission list codec
     * @return A single integer bit string representing one or more file permissions 
     * @throws Exception Thrown if an error occurs
     */
    protected int translateFilePermissions(PermissionListCodec permissionList) throws Exception{
	    int result = 0;
	    String currentPermission = null;
	    // Holds each bit value once, as a decimal string. For example, "download", "DOWNLOAD" and
	    // "overwrite" yield two entries, not three.
	    List permissionPointers = new ArrayList();
	    
        //Translate each permission in the list to a bit string
        for(int i = 0; i < permissionList.getPermissions().size(); i++){
     
            //Get the permission
            currentPermission = 
                Integer.toString(CommandFilePermission.parseArgument((permissionList.getPermissions().get(i).getValueElement())).getBitValue());

            //Add this bit string to the permissions pointer list
            if(!permissionPointers.contains(currentPermission)){
                permissionPointers.add(currentPermission);
            }
        }
        
        //Generate the permission bits string
	    result = WebUserFilePermission.encode(permissionPointers);
	    return(result);
    }
    
	/**
	 * CommandFilePermission
	 */
	public enum CommandFilePermission{
		DOWNLOAD(WebUserFilePermission.DOWNLOAD, "download"),
		OVERWRITE(WebUserFilePermission.OVERWRITE, "overwrite"),
		APPEND(WebUserFilePermission.APPEND, "append"),
		CHECKSUM(WebUserFilePermission.CHECKSUM, "checksum"),
		SHARE(WebUserFilePermission.SHARE, "share");
	
	    private int bitValue = -1;
	    private String name = null;
	    
	    /**
	     * Constructor
	     * @param bitValue The constant bit value corresponding to the permission
	     * @param name The name of this file permission capability type as used in the command XML document
	     */
	    private CommandFilePermission(int bitValue, String name){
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
	     * @param permission The command XML string found corresponding to a file permission capability
	     * @return The corresponding CommandFilePermission type
	     */
	    static public CommandFilePermission parseArgument(String permission){
			CommandFilePermission result = null;

			CommandFilePermission[] permissionTypes = CommandFilePermission.values();

			for(int i = 0; i < permissionTypes.length; i++){
			    // A null argument matches no entry and ends in the IllegalArgumentException below.
			    if(permissionTypes[i].getName().equalsIgnoreCase(permission)){
			        result = permissionTypes[i];
			        break;
				}
			}
			
			if(result == null){
			    throw new IllegalArgumentException("Unknown command file permission: " + permission);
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
	    // that setting and not the caller's locale.
	    ResourceBundle messages = ResourceBundle.getBundle("com.evtenia.dpa.commandcenter.action.VirtualFileActionMessages", 
	            DPASettings.getCurrentSettings().getSystemLogLocale());
        return(messages.getString(key));        
    }
	
}	// VirtualFileAction
