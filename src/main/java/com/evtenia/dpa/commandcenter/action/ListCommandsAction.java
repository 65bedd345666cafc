/*
 * Lists the commands that can be called remotely. execute reflectively creates each
 * SupportedCommand marked external, reads the description from its command definition, and returns
 * the set as a Properties XML document keyed by command name. The command itself takes no
 * parameters and has nothing to validate.
 */
package com.evtenia.dpa.commandcenter.action;

import com.evtenia.commandcenter.CommandDefinition;
import com.evtenia.commandcenter.CommandParameter;
import com.evtenia.commons.security.DefaultPrincipal;
import com.evtenia.commons.xmlbeans.AbstractXMLBean;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.commandcenter.CommandValidationException;
import com.evtenia.dpa.commandcenter.SupportedCommand;
import com.evtenia.dpa.services.UserSession;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;

public class ListCommandsAction extends AbstractXMLBean implements ExternalActionInterface {
	private static final String TAG_NAME;
	private CommandDefinition commandDefinition;
	
	static {
		
		TAG_NAME = "command";
	}
	
	public ListCommandsAction() {
		super();
		
		// Empty list, since this command takes no parameters.
		List<CommandParameter> parameters = new ArrayList<CommandParameter>();
		
		commandDefinition = new CommandDefinition("listCommands", 
				getBundleString("description.listcommands"), parameters);
	}

	@Override
	public CommandDefinition getCommandDefinition() {
		
		return this.commandDefinition;
	}

	@Override
	public void validate(DefaultPrincipal principal, UserSession session)
			throws CommandValidationException {

	}

	@Override
	public String execute(DefaultPrincipal principal, UserSession session) throws Throwable {
		Properties info = new Properties();
		for(SupportedCommand action : SupportedCommand.values()) {
			if(action.isExternal()) {
				// Each listed class needs a public no-argument constructor, and building it also
				// runs that class's constructor, which builds its own definition.
				ExternalActionInterface ea = (ExternalActionInterface) Class.forName(action.getClassName())
						.newInstance();
				info.put(action.getCommand(), ea.getCommandDefinition().getDescription());
			}
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// The comment "listCommands" is written into the XML header of the result.
		info.storeToXML(bos, "listCommands");
		return bos.toString();
	}
	
	@Override
	public String getTagName() {
		return TAG_NAME;
	}
	
	@Override
	public Map<String, String> getResponseProperties() {
		return new HashMap<String, String>();
	}
	
	private static String getBundleString(String key) {
        // Bundle name is this class's full name plus "Messages", loaded in the system log locale.
        ResourceBundle bundle = ResourceBundle
                .getBundle(ListCommandsAction.class.getName() + "Messages",
                        DPASettings.getCurrentSettings()
                                .getSystemLogLocale());

        return bundle.getString(key);
    }


}
