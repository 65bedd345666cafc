/*
 * Lets the cloud-connector import take its input as a file. The constructor describes the
 * importCloudConnector command and its four parameters. The file setters turn the bytes into UTF-8
 * text stored as the add-on XML that the inherited validate compiles.
 */
package com.evtenia.dpa.commandcenter.action;

import com.evtenia.commandcenter.CommandDefinition;
import com.evtenia.commandcenter.CommandParameter;
import com.evtenia.commandcenter.CommandParameterType;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Base64;

public class ImportCloudConnectorFileAction extends ImportCloudConnectorAction implements ExternalActionInterface
{
	private CommandDefinition commandDefinition = null;
	private byte[] file = null;

	public ImportCloudConnectorFileAction()
	{
		List<CommandParameter> parameters = new ArrayList<CommandParameter>(3);
		// Only the file is required; the other three parameters are optional.
		parameters.add(new CommandParameter("file", true, CommandParameterType.FILE64, getBundleString("description.parameter.file")));
		parameters.add(new CommandParameter("replaceConnector", false, CommandParameterType.BOOLEAN, getBundleString("description.parameter.replace")));
		parameters.add(new CommandParameter("ignoreCompileErrors", false, CommandParameterType.BOOLEAN, getBundleString("description.parameter.ignore")));
		parameters.add(new CommandParameter("addonType", false, CommandParameterType.STRING, getBundleString("description.parameter.type")));
		commandDefinition = new CommandDefinition("importCloudConnector", getBundleString("description.action"), parameters);
	}

	public CommandDefinition getCommandDefinition()
	{
		return commandDefinition;
	}

	public byte[] getFileElement() {
		return file;
	}

	/**
	 * Input is Base64 text and only the decoded bytes are kept, so getFileElement returns the
	 * decoded form, not what was passed in.
	 */
	public void setFileElement(byte[] file) {
		this.file = Base64.decodeBase64(file);
		try
		{
			setAddonXML(new String(this.file, "UTF-8"));
		}
		catch(Exception e)
		{
			LOGGER.error("Error translating bytes to string", e);
		}
	}

	/**
	 * Takes bytes that are already decoded. A failed conversion is only logged, leaving the add-on
	 * XML unchanged.
	 */
	public void setFile(byte[] file) {
		this.file = file;
		try
		{
			setAddonXMLElement(new String(this.file, "UTF-8"));
		}
		catch(Exception e)
		{
			LOGGER.error("Error translating bytes to string", e);
		}
	}
}
