/*
 * Imports an add-on defined in XML in two calls. validate compiles addonXML, checks compile errors
 * and permissions, and settles the add-on type. It then either loads the existing add-on with the
 * project's UUID or builds a new one. execute saves that add-on together with the compiled
 * project. Both calls share the addon and addonProject fields, so execute must follow a successful
 * validate on the same instance. The Element accessors carry the same options in string form.
 */
package com.evtenia.dpa.commandcenter.action;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.security.DefaultPrincipal;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.commons.xmlbeans.AbstractXMLBean;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.commandcenter.CommandAuthorizationException;
import com.evtenia.dpa.commandcenter.CommandValidationException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.iam.security.AuthorizationAPI;
import com.evtenia.dpa.iam.security.AuthorizationContext;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.addon.AddonAPI;
import com.evtenia.ga.core.addon.AddonBE;
import com.evtenia.ga.projects.AddonProject;
import com.evtenia.ga.projects.CompilerFactory;
import com.evtenia.ga.projects.addons.AddonType;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImportCloudConnectorAction extends AbstractXMLBean implements BaseActionInterface
{
	protected static final Logger LOGGER = LoggerFactory.getLogger(ImportCloudConnectorAction.class);
	private static final String TAG_NAME = "command";
	/**
	 * Set by validate, either loaded from AddonAPI and updated or newly built; execute saves it as
	 * is.
	 */
	private AddonBE addon = null;
	private AddonProject addonProject = null;
	private boolean replaceConnector = false;
	private boolean ignoreCompileErrors = false;
	private String addonXML = null;
	protected AddonType addonType = null;
	/**
	 * Raw type text as last given to setAddonTypeElement; validate uses it only to report a value
	 * that mapped to no type.
	 */
	private String addonTypeString = null;

	public ImportCloudConnectorAction()
	{
	}

	@SuppressWarnings("unchecked")
	public void validate(final DefaultPrincipal principal, final UserSession session) throws CommandValidationException, CommandAuthorizationException
	{
		// The compiler is chosen from addonType as it stands now, before validate defaults a null
		// type to CLOUD_CONNECTOR further down.
		com.evtenia.ga.projects.compiler.Compiler addonCompiler = CompilerFactory.getAddonCompiler(session.getLocale(), addonType);

		addonProject = (AddonProject)addonCompiler.compile(addonXML, null);
		String name = addonProject.getName();
		String description = addonProject.getDescription();
		List<Message> errors = addonCompiler.getErrors();

		// A compile result with no name is always rejected; a named one is rejected only when
		// ignoreCompileErrors is false. Either way the message quotes the first error in the list.
		if (errors.size() > 0)
		{
			if (name == null)
			{
				String message = getBundleString("error.compile");
				Message last_message = errors.get(0);
				message = MessageFormat.format(message, last_message.getSummary());
				throw new CommandValidationException(message);
			}
			else
			{
				if (!ignoreCompileErrors)
				{
					String message = getBundleString("error.compileNamed");
					Message last_message = errors.get(0);
					message = MessageFormat.format(message, name, last_message.getSummary());
					throw new CommandValidationException(message);
				}
			}
		}

		// Create permission is required even when the import ends up replacing an existing add-on;
		// a replacement also needs ADDONS_EDIT below.
		if (!AuthorizationAPI.isActionAllowed(IAMAction.ADDONS_CREATE, new AuthorizationContext(principal.getId())))
			throw new CommandAuthorizationException();

		// A null type with non-empty raw text means the text matched neither "sms" nor "cc", e.g.
		// "xyz", and it is reported with the accepted values; if no type was ever given the add-on
		// becomes a cloud connector.
		if (addonType == null)
		{
			if (!StringUtilities.isEmpty(addonTypeString))
			{
				String message = MessageFormat.format(getBundleString("error.addonTypeInvalid"), addonTypeString, "'sms', 'cc'");
				throw new CommandValidationException(message);
			}
			else
				addonType = AddonType.CLOUD_CONNECTOR;
		}

		try
		{
			// The lookup uses the UUID carried by the compiled project; when none exists
			// NoDataFoundException sends control to the catch below, which builds a new add-on.
			addon = AddonAPI.getAddonByUUID(addonProject.getAddonUUIDAttribute());

			// Without replaceConnector, any existing add-on with this UUID blocks the import.
			if (!replaceConnector)
			{
				String message = getBundleString("error.nameExists");
				throw new CommandValidationException(message);
			}
			else
			{
				// A replacement must keep the stored add-on's type; e.g. an SMS add-on cannot be
				// replaced by a cloud connector.
				if (addon.getType() != addonType)
				{
					String message = getBundleString("error.typeMismatch");
					throw new CommandValidationException(message);
				}

				if (!AuthorizationAPI.isActionAllowed(IAMAction.ADDONS_EDIT, new AuthorizationContext(principal.getId())))
				{
					String message = getBundleString("error.unauthorizedReplaceForm");
					message = MessageFormat.format(message, name);
					throw new CommandAuthorizationException(message);
				}

				// Only name, description and modifier change here; the rest of the stored add-on
				// is kept as loaded.
				addon.setName(name);
				addon.setDescription(description);
				addon.setModifiedBy(principal.getName());
			}
		}
		catch(NoDataFoundException e)
		{
			// New add-ons start enabled, at version 1.0, outside the marketplace, with creator and
			// modifier both set to the caller.
			addon = new AddonBE();
			addon.setName(name);
			addon.setAddonType(addonType);
			addon.setDescription(description);
			addon.setEnabled(true);
			addon.setVersion("1.0");
			addon.setMarketplace(false);
			addon.setCreatedBy(principal.getName());
			addon.setModifiedBy(principal.getName());
			addon.setAddonUUID(addonProject.getAddonUUIDAttribute());

		}
    	catch(DAOException e)
    	{
    		LOGGER.error("Error validating import of Cloud Connector", e);
    		throw new CommandValidationException(e.getMessage());
    	}
	}

	/**
	 * Relies on the addon and addonProject that validate prepared; the returned success message
	 * names the saved add-on and is also logged.
	 */
	public String execute(final DefaultPrincipal principal, final UserSession session) throws ExecutionException
	{
		String response = "";

		try
		{
			AddonAPI.saveAddon(addon, addonProject, session);
		}
    	catch(DAOException e)
    	{
    		LOGGER.error("Error saving connector", e);
    		throw new ExecutionException(e.getMessage(), e);
    	}

		response = MessageFormat.format(getBundleString("info.importSuccess"), addon.getName());
		LOGGER.info(response);
		return response;
	}

	/**
	 * No extra properties are reported; a new empty map is returned on each call.
	 */
	public Map<String, String> getResponseProperties()
	{
		return new HashMap<String, String>();
	}

	public String getTagName()
	{
		return TAG_NAME;
	}

	public boolean isIgnoreCompileErrors() {
		return ignoreCompileErrors;
	}

	public void setIgnoreCompileErrors(boolean ignoreCompileErrors) {
		this.ignoreCompileErrors = ignoreCompileErrors;
	}

	public boolean isReplaceConnector() {
		return replaceConnector;
	}

	public void setReplaceConnector(boolean overwrite) {
		this.replaceConnector = overwrite;
	}

	public AddonProject getAddonProject() {
		return addonProject;
	}

	public void setAddonProject(AddonProject project) {
		this.addonProject = project;
	}

	public String getAddonXML() {
		return addonXML;
	}

	public void setAddonXML(String projectXML) {
		this.addonXML = projectXML;
	}

	public String getIgnoreCompileErrorsElement() {
		return String.valueOf(ignoreCompileErrors);
	}

	/**
	 * Boolean.parseBoolean gives true only for "true" in any case, so null or other text, e.g.
	 * "yes", turns the flag off.
	 */
	public void setIgnoreCompileErrorsElement(String ignoreCompileErrors) {
		this.ignoreCompileErrors = Boolean.parseBoolean(ignoreCompileErrors);
	}

	public String getReplaceConnectorElement() {
		return String.valueOf(replaceConnector);
	}

	public void setReplaceConnectorElement(String ovewrite) {
		this.replaceConnector = Boolean.parseBoolean(ovewrite);
	}

	public String getAddonXMLElement() {
		return addonXML;
	}

	public void setAddonXMLElement(String projectXML) {
		this.addonXML = projectXML;
	}

	/**
	 * addonType must be non-null here, as a switch on a null enum throws NullPointerException;
	 * types other than the two listed give an empty string.
	 */
	public String getAddonTypeElement()
	{
		switch(addonType)
		{
			case CLOUD_CONNECTOR: return "cc"; 
			case SMS: return "sms"; 
		}
		
		return "";
	}

	/**
	 * Matching ignores case and empty text selects a cloud connector; unknown text leaves
	 * addonType as it was, so validate can report it.
	 */
	public void setAddonTypeElement(String addonTypeString)
	{
		this.addonTypeString = addonTypeString;
		
		if ("sms".equalsIgnoreCase(addonTypeString))
			this.addonType = AddonType.SMS;
		else if ("cc".equalsIgnoreCase(addonTypeString) || StringUtilities.isEmpty(addonTypeString))
			this.addonType = AddonType.CLOUD_CONNECTOR;
	}
	
	public void setAddonType(AddonType addonType)
	{
		this.addonType = addonType;
	}
	
	public AddonType getAddonType()
	{
		return addonType;
	}
	
	/**
	 * Messages are looked up on every call in the system log locale, not the session locale; a
	 * missing key throws MissingResourceException.
	 */
	protected static String getBundleString(String key)
	{
		return ResourceBundle.getBundle("com.evtenia.dpa.commandcenter.action.ImportCloudConnectorActionMessages",
				DPASettings.getCurrentSettings().getSystemLogLocale()).getString(key);
	}
}
