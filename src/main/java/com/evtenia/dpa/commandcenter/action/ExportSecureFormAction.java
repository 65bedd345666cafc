/*
 * Exports a secure form, looked up by name, as XML through the command center. validate() requires
 * a name, searches every domain for the form in the session locale, then checks the export
 * permission and the caller's access to the form's domain. execute() encodes the form that
 * validate() found into secureFormXML, which getResponseProperties() returns under the
 * "secureForm" key. execute() depends on validate() having run first, since it reads the form that
 * validate() stored.
 */
package com.evtenia.dpa.commandcenter.action;

import com.evtenia.commandcenter.CommandDefinition;
import com.evtenia.commandcenter.CommandParameter;
import com.evtenia.commandcenter.CommandParameterType;
import com.evtenia.commons.security.DefaultPrincipal;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.commons.xmlbeans.AbstractXMLBean;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.commandcenter.CommandAuthorizationException;
import com.evtenia.dpa.commandcenter.CommandValidationException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.security.AuthorizationAPI;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.secureform.SecureFormAPI;
import com.evtenia.ga.core.secureform.SecureFormXMLEncoder;
import com.evtenia.ga.data.db.secureform.SecureFormVO;
import com.evtenia.gofast.common.StringUtilities;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

/**
 *<p>Exports a secure form as XML
 */
public class ExportSecureFormAction extends AbstractXMLBean implements ExternalActionInterface {

	/**
	 * Set through the command's secureFormName parameter and checked for emptiness in validate().
	 */
	String secureFormName = null;
	SecureFormVO secureFormVO = null;
	/**
	 * Filled by execute(); until then the response carries a null value.
	 */
	String secureFormXML = null;
    private static final String TAG_NAME ="command";
    
	private CommandDefinition commandDefinition = null;
	
	public ExportSecureFormAction () {
		List<CommandParameter> params = new ArrayList<CommandParameter> ();
		params.add(
				new CommandParameter ("secureFormName", true, CommandParameterType.STRING, 
								getBundleString ("description.exportSecureForm.secureFormName")));
		params.add(
				new CommandParameter ("secureFormOutputFile", true, CommandParameterType.STRING, 
								getBundleString ("description.exportSecureForm.secureFormOutputFile")));
		commandDefinition = new CommandDefinition (
										"exportSecureForm", 
										getBundleString ("description.exportSecureForm"), 
										params);
	}

	/* (non-Javadoc)
	 * @see com.evtenia.dpa.commandcenter.action.ExternalActionInterface#validate(com.evtenia.commons.security.DefaultPrincipal, com.evtenia.dpa.services.UserSession)
	 */
	@Override
	public void validate(DefaultPrincipal p,	UserSession session) throws CommandValidationException, CommandAuthorizationException {
		try {
			// This check uses the StringUtilities class imported from the gofast package, not the
			// commons one used by the other actions.
			if (StringUtilities.isEmpty(secureFormName)) {
				String msg = MessageFormat.format(getBundleString ("error.input.required"), "SecureFormName");
				throw new CommandValidationException(msg);
			}
			/*
			 * Look up the secure form by name across the domains
			 * If the secureform has not been found raise an authorization exception
			 */
			try {
				// The search covers the list of domains from DomainAPI together with the session
				// locale; whether the caller may use the form's domain is checked separately
				// below.
				secureFormVO = SecureFormAPI.find (
												secureFormName, 												
												DomainAPI.getDomains(), 
												session.getLocale());
			}
			catch (NoDataFoundException ex) {
				// A form that is not found is reported as an authorization failure carrying the
				// not-found message.
				String msg= MessageFormat.format(getBundleString ("error.exportSecureForm.secureFormNotFound"), secureFormName);
				throw new CommandAuthorizationException(msg, ex);
			}
			/*
			 * We check if the command is allowed on the secureform object
			 * If the action cannot be performed raise an authorization exception
			 */
			if (!AuthorizationAPI.isSecureFormsActionAllowed (
							IAMAction.SECUREFORMS_EXPORT,
							new AuthorizationContext(p.getId()), 
							secureFormVO)
				)
				throw new CommandAuthorizationException();			
			// Domain access is tested after the permission check, and the denial message names the
			// form's domain.
			if (!DomainAPI.isAccessToDomainAllowed(p.getId(), secureFormVO.getDomain().getId())) {
				String msg = MessageFormat.format(getBundleString ("error.domainAccessDenied"), secureFormVO.getDomain().getName());
				throw new CommandValidationException(msg);
			}
		} catch (CommandValidationException ex) {
			throw ex;
		} catch (CommandAuthorizationException ex) {
			throw ex;
		} catch (Exception ex) {
			throw new CommandValidationException(ex);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.evtenia.dpa.commandcenter.action.ExternalActionInterface#execute(com.evtenia.commons.security.DefaultPrincipal, com.evtenia.dpa.services.UserSession)
	 */
	@Override
	public String execute(DefaultPrincipal p, UserSession session) throws Throwable {
		// Encodes the form stored by validate().
		secureFormXML = SecureFormXMLEncoder.encode(secureFormVO);
		return MessageFormat.format (
								getBundleString ("info.exportSecureForm.exportSuccessful"), 
								secureFormName);
	}
	
	public String getSecureFormNameElement () {
		return secureFormName;
	}
	
	public void setSecureFormNameElement (String sName) {
		secureFormName = sName;
	}
	
	/**
	 * The required output-file value is accepted without being stored, and its getter always
	 * returns an empty string.
	 */
	public void setSecureFormOutputFileElement (String sName) {
	}

	public String getSecureFormOutputFileElement () {
		return "";
	}
	
    /* (non-Javadoc)
     * @see com.evtenia.dpa.commandcenter.action.ExternalActionInterface#getResponseProperties()
     */
    @Override
    public Map<String, String> getResponseProperties() {  
    	// A new map is built on each call from the XML kept by the last execute().
    	Map<String, String> map = new HashMap<String, String> ();
    	map.put ("secureForm", secureFormXML);
    	return map;
    }	
    
    /* (non-Javadoc)
	 * @see com.evtenia.commons.xmlbeans.AbstractXMLBean#getTagName()
	 */
	@Override
	public String getTagName() {
		return TAG_NAME;
	}
  
    /* (non-Javadoc)
	 * @see com.evtenia.dpa.commandcenter.action.ExternalActionInterface#getCommandDefinition()
	 */
	@Override
	public CommandDefinition getCommandDefinition() {
		return commandDefinition;
	}
	
	/**
	 * Messages come from this action's own bundle in the system log locale; a missing key makes
	 * ResourceBundle throw MissingResourceException.
	 */
	protected static String getBundleString (String key) {
		return ResourceBundle.getBundle(
			    "com.evtenia.dpa.commandcenter.action.ExportSecureFormActionMessages",
				DPASettings.getCurrentSettings().getSystemLogLocale()
			).getString(key);
	 }
}
