/*
 * Runs one command-center action for a REST request. It takes the user, principal and session out
 * of the parameter map, tags the session as submitted from GACMD_REST, validates the action and
 * only then executes it, logging a localized completion line. A CommandAuthorizationException from
 * validation is rethrown as AuthorizationException with a localized message naming the user and
 * the command. The command name of the latest call is kept in a field that getCommandName reads.
 */
package com.evtenia.ga.ws.rest.gacmd;

import com.evtenia.commons.security.DefaultUserPrincipal;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.commandcenter.CommandAuthorizationException;
import com.evtenia.dpa.commandcenter.SupportedCommand;
import com.evtenia.dpa.commandcenter.action.ExternalActionInterface;
import com.evtenia.dpa.security.SecurityMessages;
import com.evtenia.dpa.services.AdminService;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.data.db.adminlog.SubmittedFromType;
import com.evtenia.ga.data.db.user.UserVO;
import com.evtenia.ga.ws.rest.AbstractHandler;
import com.evtenia.ga.ws.rest.AuthorizationException;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractGACMDHandler extends AbstractHandler
{
	private static final Logger LOGGER = LoggerFactory.getLogger(AbstractGACMDHandler.class);
	/**
	 * Set at the start of each execute call and null until the first one.
	 */
	private String commandName = null;
	
    public String execute(SupportedCommand command, ExternalActionInterface action, Map<String, Object> parameterMap)throws Throwable
    {
		commandName = command.getCommand();
		// The map must hold "user", "principal" and "userSession" of these types; a wrong type
		// throws ClassCastException, and a missing session fails with NullPointerException at the
		// getId call below.
		UserVO user = (UserVO)parameterMap.get("user");
		DefaultUserPrincipal principal = (DefaultUserPrincipal)parameterMap.get("principal");
		UserSession userSession = (UserSession)parameterMap.get("userSession");

		// This runs before validation, so even a rejected command's session is already tagged
		// GACMD_REST.
		AdminService.getInstance().setSessionSubmittedFrom(userSession.getId(), SubmittedFromType.GACMD_REST);

		try{
			// Only CommandAuthorizationException is translated; any other exception from validate
			// propagates unchanged, and execute is never reached.
			action.validate(principal, userSession);
		}
		catch(CommandAuthorizationException cae){
			String errorMsg = MessageFormat.format(SecurityMessages.getSystemString("error.notAuthorizedToCommand"),
						user.getName(),
						command.getCommand());

			throw new AuthorizationException(errorMsg, cae);
		}    
		
		String result = action.execute(principal, userSession);
		// The completion message is logged only when execute returns normally; an exception from
		// it skips the log line.
		String msg = MessageFormat.format(getBundleString("info.actionComplete"), user.getName(), command.getCommand());
		LOGGER.info(msg);
		
		
        return result;
    }
	public static String getBundleString(String key) 
    {
		// Uses the configured system log locale, not the caller's; a key missing from the bundle
		// makes getString throw MissingResourceException.
		Locale locale = DPASettings.getCurrentSettings().getSystemLogLocale();
		return ResourceBundle.getBundle("com.evtenia.dpa.commandcenter.CommandCenterMessages",locale).getString(key);
	}
	@Override
	public boolean isGenericAuthentication(){
		return true;
	}

	public String getCommandName() {
		return commandName;
	}
}
