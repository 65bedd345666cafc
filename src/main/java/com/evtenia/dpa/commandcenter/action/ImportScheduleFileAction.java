/*
 * Exposes schedule import as the importSchedule external command, whose file parameter carries the
 * schedule as Base64-encoded XML. The constructor declares the file, replaceSchedule and domain
 * parameters. validate decodes the file bytes as UTF-8 XML into the inherited codec and then runs
 * the parent checks, which execute relies on.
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
import com.evtenia.dpa.commandcenter.codec.ScheduledJobVOCodec;
import com.evtenia.dpa.services.UserSession;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Base64;

public class ImportScheduleFileAction extends ImportScheduleAction implements ExternalActionInterface{

	
	private static String COMMAND_NAME ="importSchedule";

	private CommandDefinition commandDefinition =null;

	private byte[] file =null;
	
	public ImportScheduleFileAction(){
		super();
		List<CommandParameter> paramList =new ArrayList<CommandParameter>(2);
		// Only the file parameter is mandatory; replaceSchedule and domain are optional.
		paramList.add(new CommandParameter("file",true,CommandParameterType.FILE64,
				getBundleString("description.parameter.file")));
		paramList.add(new CommandParameter("replaceSchedule",false,CommandParameterType.BOOLEAN,
				getBundleString("description.parameter.replaceSchedule")));
		paramList.add(new CommandParameter("domain",false,CommandParameterType.STRING,
				getBundleString("description.parameter.domain")));
		commandDefinition =new CommandDefinition(COMMAND_NAME,
				getBundleString("description.action"),paramList);
	}
	
	public void validate(DefaultPrincipal principal,UserSession us)
	throws CommandValidationException,CommandAuthorizationException{
		
		// Checked before decoding so that a missing file yields its own message instead of a parse
		// error.
		if(file ==null){
			String msg =getBundleString("error.file.required");
			throw new CommandValidationException(msg);
		}
		try{
			try{
				XMLBeanDecoder decoder =new XMLBeanDecoder();
				decoder.setConfig(BeanConfig.getDefaultConfig());
				// The decoder uses the default bean configuration. Any failure, including a root
				// element that is not a ScheduledJobVOCodec (a ClassCastException), is reported as
				// a parse error carrying the exception message.
				scheduledJobCodec =(ScheduledJobVOCodec)decoder.decode(new String(file,"UTF-8"));
			}catch(Exception e){
				String msg =MessageFormat.format(getBundleString("error.parseXML"),e.getMessage());
				throw new CommandValidationException(msg,e);
			}
			// The parent reads the codec assigned just above.
			super.validate(principal,us);
		}catch(CommandValidationException e){
			// Validation and authorization exceptions pass through unchanged, and anything else is
			// wrapped as a validation failure.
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
		// The element setter Base64-decodes its input, while setFile stores the bytes as given.
		file =Base64.decodeBase64(b);
	}
	
	public void setFile(byte[] b){
		file =b;
	}
	
	public CommandDefinition getCommandDefinition() {
		return commandDefinition;
	}
}
