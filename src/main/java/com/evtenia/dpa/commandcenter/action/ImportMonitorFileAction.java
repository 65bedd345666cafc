/*
 * Lets a monitor be imported from a file. The constructor describes the importMonitor command and
 * its three parameters, and the file setters store the bytes. validate decodes the bytes as UTF-8
 * XML into the MonitorVOCodec, then runs the inherited validation. The parent's execute works on
 * what that validation prepared.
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
import com.evtenia.dpa.commandcenter.codec.MonitorVOCodec;
import com.evtenia.dpa.services.UserSession;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Base64;

public class ImportMonitorFileAction extends ImportMonitorAction implements ExternalActionInterface
{
	private static String COMMAND_NAME = "importMonitor";
	private CommandDefinition commandDefinition = null;
	private byte[] file = null;

	public ImportMonitorFileAction()
	{
		// Only the file is required; updating an existing monitor and choosing a domain are
		// optional.
		List<CommandParameter> parameters = new ArrayList<CommandParameter>(4);
		parameters.add(new CommandParameter("file", true, CommandParameterType.FILE64, getBundleString("description.parameter.file")));
		parameters.add(new CommandParameter("updateExistingMonitor", false, CommandParameterType.BOOLEAN, getBundleString("description.parameter.update")));
		parameters.add(new CommandParameter("domain", false, CommandParameterType.STRING, getBundleString("description.parameter.domain")));
		this.commandDefinition = new CommandDefinition(COMMAND_NAME, getBundleString("description.action"), parameters);
	}

	public void validate(final DefaultPrincipal principal, final UserSession session) throws CommandValidationException, CommandAuthorizationException
	{
		// A file must be given before anything is decoded.
		if (file == null)
		{
			String error = getBundleString("error.file.required");
			throw new CommandValidationException(error);
		}

		try
		{
        	try
            {
    			// Decoding with the default bean configuration replaces any codec set earlier. The
    			// result must be a MonitorVOCodec, and any failure, including a bean of another
    			// type failing the cast, is reported as an XML parse error.
    			XMLBeanDecoder decoder = new XMLBeanDecoder();
    			decoder.setConfig(BeanConfig.getDefaultConfig());
        		monitorCodec = (MonitorVOCodec)decoder.decode(new String(this.file, "UTF-8"));
            }
            catch(Exception e)
            {
            	String error = getBundleString("error.parseXML");
            	error = MessageFormat.format(error, new Object[] { e.getMessage() });
                throw new CommandValidationException(error, e);
            }

            super.validate(principal, session);
		}
        catch(CommandValidationException e)
        {
            throw e;
        }
        catch(CommandAuthorizationException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new CommandValidationException(e);
        }
	}

	public CommandDefinition getCommandDefinition()
	{
        return commandDefinition;
	}

	public byte[] getFileElement() {
		return file;
	}

	/**
	 * Input is Base64 text and only the decoded bytes are kept; setFile below takes bytes that are
	 * already decoded.
	 */
	public void setFileElement(byte[] file) {
		this.file = Base64.decodeBase64(file);
	}

	public void setFile(byte[] file) {
		this.file = file;
	}
}
