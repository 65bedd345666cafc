/*
 * Exposes trigger import as the external command "importTrigger", with a required base64 file
 * parameter and optional replaceTrigger and domain parameters. validate decodes the file bytes as
 * UTF-8 XML into the inherited triggers codec, then runs the inherited validation. The inherited
 * execute therefore saves whatever this decoding produced.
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
import com.evtenia.dpa.commandcenter.codec.TriggerVOListCodec;
import com.evtenia.dpa.services.UserSession;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Base64;

public class ImportTriggerFileAction extends ImportTriggerAction implements ExternalActionInterface {

	private static String COMMAND_NAME="importTrigger";
	
	private byte[] file=null;
	
	private CommandDefinition commandDefinition=null;
	
	public ImportTriggerFileAction() {
		super();
		List<CommandParameter> ll=new ArrayList<CommandParameter>(4);
		ll.add(new CommandParameter("file",true,CommandParameterType.FILE64,getBundleString("description.parameter.file")));
		ll.add(new CommandParameter("replaceTrigger",false,CommandParameterType.BOOLEAN,getBundleString("description.parameter.replace")));
		ll.add(new CommandParameter("domain",false, CommandParameterType.STRING,getBundleString("description.parameter.domain")));
		commandDefinition=new CommandDefinition(COMMAND_NAME,getBundleString("description.action"), ll);
	}
	

	/* (non-Javadoc)
	 * @see com.evtenia.dpa.commandcenter.action.ImportTriggerAction#validate(com.evtenia.commons.security.DefaultPrincipal, com.evtenia.dpa.services.UserSession)
	 */
	@Override
	public void validate(DefaultPrincipal principal, UserSession ctx)
			throws CommandValidationException, CommandAuthorizationException {
		String s;
		
		//Si valida l'input e si istanza il codec dell'oggetto
		if(file==null) {
			s=getBundleString("error.file.required");
			throw new CommandValidationException(s);
		}
		try {
			XMLBeanDecoder decoder=new XMLBeanDecoder();
			BeanConfig config=BeanConfig.getDefaultConfig();
			decoder.setConfig(config);
			s=new String(file,"UTF-8");
			// The cast fails if the XML decodes to any other bean type, and that lands in the
			// catch below.
			triggers=(TriggerVOListCodec)decoder.decode(s);
		} catch (Exception e) {
			// Any decode or cast failure becomes the same parse error, and the original cause is
			// not attached.
			throw new CommandValidationException(getBundleString("error.parseXML"));
		}
		
		// The two command exceptions pass through unchanged; any other failure in the inherited
		// checks is wrapped as a validation error.
		try {
			super.validate(principal, ctx);
		}catch(CommandValidationException e) {
			throw e;
		}catch(CommandAuthorizationException e) {
			throw e;
		}catch(Exception e) {
			throw new CommandValidationException(e);
		}
	}

	public byte[] getFileElement() {
		return file;
	}

	public void setFileElement(byte[] file) {
		// Expects base64 text bytes and stores the decoded bytes; setFile instead stores the bytes
		// as given.
		this.file = Base64.decodeBase64(file);
	}

	/**
	 * @param file the file to set
	 */
	public void setFile(byte[] file) {
		this.file = file;
	}
	
	@Override
	public CommandDefinition getCommandDefinition() {
		return commandDefinition;
	}

}
