/*
 * Provides the web group import as the external command importWebUserGroup, taking the group list
 * as a Base64-encoded XML file. The constructor builds the command definition with four
 * parameters, and only the file is required. validate turns the stored file bytes into the
 * inherited group list and then runs the inherited checks; execute is inherited unchanged, so
 * validate must succeed first for the list to exist.
 */
package com.evtenia.dpa.commandcenter.action;

import com.evtenia.commandcenter.CommandDefinition;
import com.evtenia.commandcenter.CommandParameter;
import com.evtenia.commandcenter.CommandParameterType;
import com.evtenia.commons.security.DefaultPrincipal;
import com.evtenia.commons.xmlbeans.BeanConfig;
import com.evtenia.commons.xmlbeans.XMLBeanDecoder;
import com.evtenia.dpa.commandcenter.CommandAuthorizationException;
import com.evtenia.dpa.commandcenter.CommandValidationException;
import com.evtenia.dpa.commandcenter.codec.WebGroupVOListCodec;
import com.evtenia.dpa.services.UserSession;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Base64;

public class ImportWebGroupFileAction extends ImportWebGroupAction implements ExternalActionInterface{
    private static String COMMAND_NAME = "importWebUserGroup";
    private CommandDefinition commandDefinition = null;
    private byte[] file = null;

    public ImportWebGroupFileAction() {
        List<CommandParameter> parameters = new ArrayList<CommandParameter>(4);
        
        // FILE64 is the only required parameter; the other three are optional.
        parameters.add(new CommandParameter("file",
                true,
                CommandParameterType.FILE64,
                getBundleString("description.parameter.file")));
        
        parameters.add(new CommandParameter("ignoreWebUsers",
                false,
                CommandParameterType.BOOLEAN,
                getBundleString("description.parameter.ignoreWebUsers")));
        
        parameters.add(new CommandParameter("ignoreSecureForms",
                false,
                CommandParameterType.BOOLEAN,
                getBundleString("description.parameter.ignoreSecureForms")));

        parameters.add(new CommandParameter("domain",
                false,
                CommandParameterType.STRING,
                getBundleString("description.parameter.domain")));
        
        this.commandDefinition = new CommandDefinition(COMMAND_NAME, getBundleString("description.action"), parameters);
    }
    
    @Override
    public void validate(DefaultPrincipal principal, UserSession userSession)
            throws CommandValidationException, CommandAuthorizationException {
        
        // A missing file is rejected before any decoding is attempted.
        if (this.file == null){
          String message = getBundleString("error.file.required");
          throw new CommandValidationException(message);
        }
        
        try{
            //Parse string xml file
            try {
                XMLBeanDecoder decoder = new XMLBeanDecoder();
                decoder.setConfig(BeanConfig.getDefaultConfig());
                // Replaces any list set earlier. A decode failure and a result of the wrong type
                // both end in the same parse error, and the cause is not attached.
                this.webGroupList = (WebGroupVOListCodec)decoder.decode(new String(this.file, "UTF-8"));
            } catch (Exception e) {
                throw new CommandValidationException(getBundleString("error.parseXML"));
            }
            super.validate(principal, userSession);
        } catch (CommandValidationException e){
            // Command exceptions are rethrown as they are, so that only other exceptions reach the
            // wrapping catch below.
            throw e;
        } catch (CommandAuthorizationException e){
            throw e;
        } catch (Exception e){
            throw new CommandValidationException(e);
        }
    }

    public byte[] getFileElement() {
        return this.file;
    }

    /**
     * The element value arrives Base64-encoded and is decoded once here; setFile instead stores
     * bytes that are already decoded.
     */
    public void setFileElement(byte file[]) {
        this.file = Base64.decodeBase64(file);
    }

    public void setFile(byte[] file) {
        this.file = file;
    }

    @Override
    public CommandDefinition getCommandDefinition() {
        return this.commandDefinition;
    }
    
}
