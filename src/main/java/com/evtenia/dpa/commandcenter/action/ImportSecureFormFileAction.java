/*
 * Exposes SecureForm import as the importSecureForm external command, whose file parameter carries
 * the form XML Base64-encoded. The constructor declares file, replace, ignore-users, ignore-groups
 * and domain parameters. validate turns the file bytes into the inherited secureFormXML as UTF-8
 * text and then delegates to the parent, whose stored results execute uses.
 */
package com.evtenia.dpa.commandcenter.action;

import com.evtenia.commandcenter.CommandDefinition;
import com.evtenia.commandcenter.CommandParameter;
import com.evtenia.commandcenter.CommandParameterType;
import com.evtenia.commons.security.DefaultPrincipal;
import com.evtenia.dpa.commandcenter.CommandAuthorizationException;
import com.evtenia.dpa.commandcenter.CommandValidationException;
import com.evtenia.dpa.services.UserSession;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Base64;

public class ImportSecureFormFileAction extends ImportSecureFormAction implements ExternalActionInterface{

	
	private static String COMMAND_NAME ="importSecureForm";
	private CommandDefinition commandDefinition =null;
	private byte[] file =null;
	
	public ImportSecureFormFileAction(){
		super();
		List<CommandParameter> paramList =new ArrayList<CommandParameter>();
		// Only the file parameter is mandatory; the others are optional.
		paramList.add(new CommandParameter("file",true,CommandParameterType.FILE64,
				getBundleString("description.parameter.file")));
		paramList.add(new CommandParameter("replaceSecureForm",false,CommandParameterType.BOOLEAN,
				getBundleString("description.parameter.replace")));
		paramList.add(new CommandParameter("ignoreWebUsers",false,CommandParameterType.BOOLEAN,
				getBundleString("description.parameter.ignoreWebUsers")));
		paramList.add(new CommandParameter("ignoreWebGroups",false,CommandParameterType.BOOLEAN,
				getBundleString("description.parameter.ignoreWebGroups")));
		paramList.add(new CommandParameter("domain",false,CommandParameterType.STRING,
				getBundleString("description.parameter.domain")));
		commandDefinition =new CommandDefinition(COMMAND_NAME,
				getBundleString("description.action"),paramList);
	}
	
	public void validate(DefaultPrincipal principal,UserSession us)
	throws CommandValidationException,CommandAuthorizationException{
		try{
			// A missing file is reported before any decoding is attempted.
			if(file ==null){
				String msg =getBundleString("error.file.required");
				throw new CommandValidationException(msg);
			}
			// The bytes are read as UTF-8 and stored in the inherited field that the parent
			// decodes.
			secureFormXML =new String(file,"UTF-8");
			super.validate(principal,us);
		}catch(CommandValidationException e){
			// Validation and authorization exceptions pass through unchanged, and anything else,
			// such as an unsupported encoding, is wrapped as a validation failure.
			throw e;
		}catch(CommandAuthorizationException e){
			throw e;
		}catch(Exception e){
			throw new CommandValidationException(e);
		}
	}
	

	public byte[] getFileElement(){
		return file;
	}
	
	public void setFileElement(byte[] b){
		// The element setter Base64-decodes its input, while setFile stores raw bytes.
		file =Base64.decodeBase64(b);
	}
	
	public byte[] getFile(){
		return file;
	}
	
	public void setFile(byte[] b){
		file =b;
	}
	
	public CommandDefinition getCommandDefinition() {
		return commandDefinition;
	}
}
