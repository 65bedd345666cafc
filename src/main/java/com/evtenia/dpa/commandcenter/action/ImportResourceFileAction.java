/*
 * Exposes resource import as the external "importResource" command, taking a base64 file plus
 * optional replace and domain parameters. The file setters turn the bytes into a UTF-8 string and
 * store it as the resource XML that the parent action decodes. validate requires the file, decodes
 * it once with a system session to set resourceType from the XML, and then runs the parent
 * validation; execute is inherited.
 */
package com.evtenia.dpa.commandcenter.action;

import com.evtenia.commandcenter.CommandDefinition;
import com.evtenia.commandcenter.CommandParameter;
import com.evtenia.commandcenter.CommandParameterType;
import com.evtenia.commons.security.DefaultPrincipal;
import com.evtenia.dpa.commandcenter.CommandAuthorizationException;
import com.evtenia.dpa.commandcenter.CommandValidationException;
import com.evtenia.dpa.services.SystemSession;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.resource.ResourceAPI;
import com.evtenia.ga.projects.resources.Resource;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Base64;

/**
 * Import xml encoded resource file with parameters
 */
public class ImportResourceFileAction extends ImportResourceAction implements ExternalActionInterface {
    
    /**
     * The command name under which the definition built in the constructor is published.
     */
    private static String COMMAND_NAME="importResource";
    
    private CommandDefinition commandDefinition=null;
    
    private byte[] file=null;
    
    /**
     * Create ImportResourceFileAction instance
     */
    public ImportResourceFileAction(){
        super();

        // Lists the command's three parameters; only "file" is required, and it is declared as
        // base64 content.
        List list=new ArrayList(4);

        CommandParameter parameter=new CommandParameter("file",true, //$NON-NLS-1$
                                                                CommandParameterType.FILE64,
                                                                getBundleString("description.parameter.file")); //$NON-NLS-1$

        list.add(parameter);

        parameter=new CommandParameter("replaceResource", false,CommandParameterType.BOOLEAN, getBundleString("description.parameter.replace")); //$NON-NLS-1$ //$NON-NLS-2$
        list.add(parameter);
        
        parameter=new CommandParameter("domain",false,CommandParameterType.STRING, getBundleString("description.parameter.domain")); //$NON-NLS-1$ //$NON-NLS-2$
        list.add(parameter);

        // Built once per instance and returned unchanged by getCommandDefinition.
        this.commandDefinition=new CommandDefinition(COMMAND_NAME,
                                                    getBundleString("description.action"), //$NON-NLS-1$
                                                    list);

    }
    
    @Override
    public void validate(DefaultPrincipal principal,
            UserSession userSession) throws CommandValidationException,
            CommandAuthorizationException {
        // file is set only through setFileElement or setFile, so this check rejects a command that
        // supplied no file.
        if (file==null){
            String bundleString = getBundleString("error.file.required");
            throw new CommandValidationException(bundleString);
        }
        
        try{
            try{
                // The type is taken from the XML instead of a parameter; "gadirector" becomes
                // "gamft", which getStoredResourceType maps back to "gadirector" for storage.
                Resource res =  ResourceAPI.decode(new SystemSession(), resourceXML);
                if (res.getResourceType().equalsIgnoreCase("gadirector"))
                    resourceType="gamft"; 
                else
                    this.resourceType = res.getResourceType();
                
            }catch (Exception e){
                // Any decode failure is reported with the generic error.decode text, and the cause
                // is dropped.
                throw new CommandValidationException(getBundleString("error.decode"));    
            }
            
            super.validate(principal, userSession);
        }catch (CommandValidationException e){
            throw e;
        }catch (CommandAuthorizationException e){
            throw e;    
        }catch (Exception e){
            throw new CommandValidationException(e);    
        }
    }


    /**
     * Return xml resource file
     * @return The xml file
     */
    public byte[] getFileElement(){
        return file;
    }
    
    /**
     * Set resource xml file
     * @param file The base64 encoded file
     */
    public void setFileElement(byte[] file){
        // Base64-decodes the incoming bytes, then treats the result as UTF-8 XML; a conversion
        // error is only logged and leaves the previous XML in place.
        this.file=Base64.decodeBase64(file);
        try{
            setResourceXMLElement(new String(this.file,"UTF-8"));
        }catch (Exception e) {
            LOGGER.error("Error translating bytes to string",e);
        }
    }
    
    /**
     * Takes raw bytes that are not base64-encoded; otherwise behaves like setFileElement.
     */
    public void setFile(byte[] file) {
        this.file = file;
        try{
            setResourceXMLElement(new String(this.file,"UTF-8"));
        }catch (Exception e) {
            LOGGER.error("Error translating bytes to string",e);
        }
    }
    
    @Override
    public CommandDefinition getCommandDefinition(){
        return commandDefinition;
    }
}
