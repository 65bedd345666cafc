/*
 * Offers the admin-user import as the external command "importAdminUser", which takes one Base64
 * file parameter. validate decodes the file's XML into the inherited codec list and then runs the
 * inherited checks, and the inherited execute adds the users.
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
import com.evtenia.dpa.commandcenter.codec.AdminUserVOListCodec;
import com.evtenia.dpa.services.UserSession;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Base64;

public class ImportAdminUserFileAction extends ImportAdminUserAction implements ExternalActionInterface {
	private static String COMMAND_NAME = "importAdminUser";
	private CommandDefinition commandDefinition = null;
	private byte[] file = null;

	public ImportAdminUserFileAction() {
		List<CommandParameter> plist = new ArrayList<CommandParameter>(4);

		// The only parameter is a required file passed as FILE64.
		plist.add(new CommandParameter("file", true,
				CommandParameterType.FILE64,
				getBundleString("description.parameter.file")));
		commandDefinition = new CommandDefinition(COMMAND_NAME,
				getBundleString("description.action"), plist);
	}

	@Override
	public void validate(DefaultPrincipal principal, UserSession session)
			throws CommandValidationException, CommandAuthorizationException {
		// Fails before parsing when no file was given.
		if (file == null) {
			String msg = getBundleString("error.file.required");
			throw new CommandValidationException(msg);
		}
		try {
			try {
				XMLBeanDecoder decoder = new XMLBeanDecoder();
				decoder.setConfig(BeanConfig.getDefaultConfig());
				// Bytes are read as UTF-8 and decoded with the default bean config, and the
				// inherited field is assigned directly, so the list is not registered as a child.
				adminUserList = (AdminUserVOListCodec) decoder.decode(new String(file, "UTF-8"));
			} catch (Exception e) {
				// Any parse failure becomes one generic message without the original cause.
				throw new CommandValidationException(getBundleString("error.parseXML"));
			}
			super.validate(principal, session);
		} catch (CommandValidationException e) {
			// Validation and authorization errors pass through unchanged, and any other exception
			// is wrapped as a validation error.
			throw e;
		} catch (CommandAuthorizationException e) {
			throw e;
		} catch (Exception e) {
			throw new CommandValidationException(e);
		}
	}

	public byte[] getFileElement() {
		return file;
	}

	public void setFileElement(byte[] file) {
		// Base64-decodes the incoming bytes, whereas setFile stores raw bytes unchanged.
		this.file = Base64.decodeBase64(file);
	}

	public void setFile(byte[] file) {
		this.file = file;
	}

	@Override
	public CommandDefinition getCommandDefinition() {
		return commandDefinition;
	}
}
