/*
 * Remote variant of the web user import that receives the user list as a Base64-encoded XML file.
 * setFileElement decodes the Base64, and validate then decodes the bytes as UTF-8 XML into the
 * inherited webUserList before running the parent's checks on it. execute is inherited, so the
 * insert or replace logic is the same as for the parent command.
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
import com.evtenia.dpa.commandcenter.codec.WebUserVOListCodec;
import com.evtenia.dpa.services.UserSession;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Base64;

/**
 * <p>
 * Comando remoto per l'importazione degli utenti da file XML.
 * </p>
 */
public class ImportWebUserFileAction extends ImportWebUserAction
		implements ExternalActionInterface {
	
	/* Tipo di comando */
	private static String COMMAND_NAME = "importWebUser";
	
	private CommandDefinition commandDefinition = null;
	
	private byte[] file = null;
	
	public ImportWebUserFileAction() {
		super();
		
		// Declares a required Base64 file parameter and an optional domain parameter.
		List<CommandParameter> parameters = new ArrayList<CommandParameter>(4);
		
		parameters.add(new CommandParameter("file", true,
				CommandParameterType.FILE64, 
				getBundleString("description.parameter.file")));
		
		parameters.add(new CommandParameter("domain", false,
				CommandParameterType.STRING, 
				getBundleString("description.parameter.domain")));
		
		commandDefinition = new CommandDefinition(
				ImportWebUserFileAction.COMMAND_NAME,
				getBundleString("description.action"), parameters);
	}
	
	@Override
	public CommandDefinition getCommandDefinition() {
		return commandDefinition;
	}

	@Override
	public void validate(DefaultPrincipal principal, UserSession session)
			throws CommandValidationException, CommandAuthorizationException {
	
		if (this.file == null) {
			String message = getBundleString("error.file.required");
			throw new CommandValidationException(message);
		}
		
		try {
			try {
				XMLBeanDecoder decoder = new XMLBeanDecoder();
				decoder.setConfig(BeanConfig.getDefaultConfig());

				String xmlValue = new String(file, "UTF-8");
				// Any parse failure, including a root element that is not a user list and so fails
				// the cast, is reported as the same generic parse error.
				this.webUserList = (WebUserVOListCodec) decoder.decode(xmlValue);
				
			} catch (Exception e) {
				throw new CommandValidationException(getBundleString("error.parseXML"));
			}
			
		
			// The parent validation fills in domains, groups and forms on the decoded entries, and
			// the inherited execute saves them.
			super.validate(principal, session);
		}
		catch (CommandValidationException e) {
			throw e;
		}
		catch (CommandAuthorizationException e) {
			throw e;
		}
		catch (Exception e) {
			// Validation and authorization exceptions pass through unchanged; anything else is
			// wrapped as a validation failure.
			throw new CommandValidationException(e);
		}
	}
	
	public byte[] getFileElement() {
        return this.file;
    }

    /**
     * Setter per l'attributo obbligatorio <code>file</code>.
     *
     * @param file
     *            Quanto specificato nel tag <code>file</code>.
     */
    public void setFileElement(byte[] file) {
    	
    	// Base64-decodes the value given in the tag, whereas setFile stores the bytes as they are.
    	byte [] fileDecoded =  Base64.decodeBase64(file);
    	
        this.file = fileDecoded;
    }
	
	public void setFile(byte[] file) {
        this.file = file;
    }

	
}
