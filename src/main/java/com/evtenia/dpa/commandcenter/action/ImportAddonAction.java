/*
 * Imports one addon, either from a single addon XML document that is compiled into a project or
 * from a legacy codec list of addon records, and the codec list being set is what selects the
 * legacy path. validate runs the checks first. On the XML path it also loads or builds the AddonBE
 * kept in the addon field, and execute saves that record after compiling the XML again. On the
 * legacy path both methods map the codec list to AddonBE records on their own: validate checks
 * each one against a one-addon limit, and execute decodes each payload and saves it. The setters
 * ending in Element take strings and parse them into the boolean and type fields.
 */
package com.evtenia.dpa.commandcenter.action;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.security.DefaultPrincipal;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.commons.xmlbeans.AbstractXMLBean;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.ExecutionException;
import com.evtenia.dpa.Message;
import com.evtenia.dpa.ValidationException;
import com.evtenia.dpa.commandcenter.CommandAuthorizationException;
import com.evtenia.dpa.commandcenter.CommandValidationException;
import com.evtenia.dpa.commandcenter.codec.AddonVOListCodec;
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
import com.evtenia.ga.projects.compiler.Compiler;
import com.unboundid.util.Base64;

import java.text.MessageFormat;
import java.text.ParseException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class abstracts the command to import an addon definition.
 */
public class ImportAddonAction extends AbstractXMLBean implements BaseActionInterface {

	protected static final Logger LOGGER = LoggerFactory.getLogger(ImportAddonAction.class);

	/**
	 * Element name that getTagName reports for this command.
	 */
	private static final String TAG_NAME = "addons";

	/** Max allowed addons that can be imported at a time. */
	private static final int IMPORT_ADDONS_MAX = 1;

	/**
	 * Set by validate on the XML path and saved by execute, so execute on that path depends on
	 * validate having run first.
	 */
	private AddonBE addon = null;
	/**
	 * Compiled in validate and then overwritten by execute's own compile of the same XML.
	 */
	private AddonProject addonProject = null;
	/**
	 * When false, an addon whose UUID already exists makes the import fail on either path.
	 */
	private boolean replaceConnector = false;
	/**
	 * Compile errors are tolerated only when this is true and the compiled project still has a
	 * name.
	 */
	private boolean ignoreCompileErrors = false;
	private String addonXML = null;
	/**
	 * Non-null selects the legacy list path in both validate and execute.
	 */
	protected AddonVOListCodec addonCodecList;
	/**
	 * Stays null until a setter assigns it, and validate falls back to CLOUD_CONNECTOR when no raw
	 * type string was given.
	 */
	protected AddonType addonType = null;
	/** Raw type value, kept for the error message on an unknown type */
	private String addonTypeString = null;

	/**
	 * Besides storing the list, registers it as a child bean, and any non-null value switches
	 * validate and execute to the legacy path.
	 */
	public void setAddonCodecList(AddonVOListCodec addonCodecList) {
		this.addonCodecList = addonCodecList;
		this.addChild(addonCodecList);
	}

	@Override
	public void validate(DefaultPrincipal principal, UserSession session) throws CommandAuthorizationException, CommandValidationException {
		boolean importLegacy = true;
		if (addonCodecList == null) {
			importLegacy = false;
		}

		if (!importLegacy) {
			// The compiler is chosen from the session locale and the requested addon type.
			Compiler addonCompiler = CompilerFactory.getAddonCompiler(session.getLocale(), addonType);

			addonProject = (AddonProject) addonCompiler.compile(addonXML, null);
			String name = addonProject.getName();
			String description = addonProject.getDescription();
			List errors = addonCompiler.getErrors();
			String msg;
			// Only the first error's summary reaches the message. With no project name any error
			// fails, but with a name the ignoreCompileErrors flag can let errors through.
			if (errors.size() > 0) {
				if (name == null) {
					msg = MessageFormat.format(getBundleString("error.compile"),
							((Message) errors.get(0)).getSummary());
					throw new CommandValidationException(msg);
				} else if (!ignoreCompileErrors) {
					msg = MessageFormat.format(getBundleString("error.compileNamed"), name,
							((Message) errors.get(0)).getSummary());
					throw new CommandValidationException(msg);
				}
			}

			// ADDONS_CREATE is required even when replacing, and replacing also needs ADDONS_EDIT
			// below.
			if (!AuthorizationAPI.isActionAllowed(IAMAction.ADDONS_CREATE,
					new AuthorizationContext(principal.getId()))) {
				throw new CommandAuthorizationException();
			}

			// A null type with a non-empty raw string means setAddonTypeElement got something
			// other than sms or cc, so "edi" fails with a message naming "edi" and the allowed
			// codes.
			if (addonType == null) {
				if (!StringUtilities.isEmpty(addonTypeString)) {
					msg = MessageFormat.format(getBundleString("error.addonTypeInvalid"), addonTypeString, "'sms', 'cc'");
					throw new CommandValidationException(msg);
				}

				//Default to cloud connector if not provided.
				addonType = AddonType.CLOUD_CONNECTOR;
			}

			try {
				// Lookup uses the UUID attribute of the compiled project, and NoDataFoundException
				// below means the addon is new.
				addon = AddonAPI.getAddonByUUID(addonProject.getAddonUUIDAttribute());

				if (!replaceConnector) {
					throw new CommandValidationException(getBundleString("error.nameExists"));
				}

				// A replacement must keep the existing addon's type.
				if (addon.getType() != addonType) {
					throw new CommandValidationException(getBundleString("error.typeMismatch"));
				}
				// Check authorization to replace existing addon
				if (!AuthorizationAPI.isActionAllowed(IAMAction.ADDONS_EDIT,
						new AuthorizationContext(principal.getId()))) {
					msg = MessageFormat.format(getBundleString("error.unauthorizedReplaceForm"), name);
					throw new CommandAuthorizationException(msg);
				}

				// The loaded record keeps its other fields, and only name, description and
				// modifier are updated.
				addon.setName(name);
				addon.setDescription(description);
				addon.setModifiedBy(principal.getName());
			} catch (NoDataFoundException e) {
				// Non-existent addon, so add an addon
				addon = new AddonBE();
				// A new addon is enabled, at version "1.0", outside the marketplace, created and
				// modified by the principal, and takes the project's UUID.
				addon.setName(name);
				addon.setAddonType(addonType);
				addon.setDescription(description);
				addon.setEnabled(true);
				addon.setVersion("1.0");
				addon.setMarketplace(false);
				addon.setCreatedBy(principal.getName());
				addon.setModifiedBy(principal.getName());
				addon.setAddonUUID(addonProject.getAddonUUIDAttribute());
			} catch (DAOException e1) {
				// Other lookup failures surface as validation errors that keep the DAO message.
				throw new CommandValidationException(e1.getMessage(), e1);
			}
		} else {
			// These mapped records are used only for checking, and execute maps the list again.
			Collection<AddonBE> addons = AddonAPI.mapToBEList(addonCodecList);

			for (AddonBE addon : addons) {
				try {
					// The limit counts codec children, so with a limit of 1 a two-child list fails
					// on the first record before any validation.
					if (addonCodecList.getChildren().size() <= IMPORT_ADDONS_MAX) {
						AddonAPI.validateAddon(addon, session, replaceConnector, ignoreCompileErrors);
					} else {
						String msg = getBundleString("error.exceedsImportLimit");
						throw new CommandValidationException(msg);
					}
				} catch (IllegalArgumentException e) {
					// The full exception is logged while the caller gets a generic message with
					// the addon's name.
					String msg = MessageFormat.format(getBundleString("error.unsuccessfulValidation"), addon.getName());
					LOGGER.error(e.getMessage(), e);
					throw new CommandValidationException(msg, e);
				} catch (ValidationException e) {
					throw new CommandValidationException(e.getMessage(), e);
				} catch (Exception e) {
					// Any other failure, including the limit error thrown above, is rewrapped with
					// its own message.
					throw new CommandValidationException(e.getMessage(), e);
				}
			}
		}
	}

	@Override
	public String execute(DefaultPrincipal principal, UserSession session) throws ExecutionException,
			CommandValidationException, CommandAuthorizationException,
			DAOException, ParseException {
		String msg = "";
		boolean addNewAddon = false;
		boolean importLegacy = true;

		if (addonCodecList == null) {
			importLegacy = false;
		}

		if (!importLegacy) {
			Compiler addonCompiler = CompilerFactory.getAddonCompiler(session.getLocale(), addonType);
			// The XML is compiled again here and the addon prepared by validate is saved, so
			// validate must have set addon first.
			addonProject = (AddonProject) addonCompiler.compile(addonXML, null);

			AddonAPI.saveAddon(addon, addonProject, session);
			msg = MessageFormat.format(getBundleString("info.importSuccess"), addon.getName());
			LOGGER.info(msg);
		} else {
			Collection<AddonBE> addons = AddonAPI.mapToBEList(addonCodecList);

			for (AddonBE addon : addons) {

				try {
					// When an addon with this UUID exists, import proceeds only if replacement is
					// allowed, copying the existing id so the save targets that record.
					AddonBE existingAddon = AddonAPI.getAddonByUUID(addon.getAddonUUID());

					// An existing addon with the same uuid may only be replaced when allowed
					if (!replaceConnector) {
						throw new CommandValidationException(getBundleString("error.nameExists"));
					} else {
						addon.setId(existingAddon.getId());
					}

					addon.setModifiedBy(principal.getName());
				} catch (DAOException e) {
					// Any DAO failure in the lookup is treated as a new addon, and the flag is
					// passed to the EDI save below.
					addNewAddon = true;
				}

				// Cloud connector and SMS records carry Base64 source that is decoded with the
				// platform charset, compiled and saved as on the XML path, while other types go
				// through saveImportedEdiAddon.
				if (addon.getType() == AddonType.CLOUD_CONNECTOR || addon.getType() == AddonType.SMS) {
					String addonData = new String(Base64.decode(AddonAPI.getAddonDataString(addon)));
					addonProject = (AddonProject) CompilerFactory.getAddonCompiler(session.getLocale(), addon.getType()).compile(addonData, null);
					AddonAPI.saveAddon(addon, addonProject, session);
				} else {
					addon.setModifiedBy(principal.getName());
					AddonAPI.saveImportedEdiAddon(addon, addNewAddon, session);
				}

				// Overwritten on each pass, so the returned message names the last addon imported.
				msg = MessageFormat.format(getBundleString("info.importSuccess"), addon.getName());
				LOGGER.info(msg);
			}
		}

		return msg;
	}

	@Override
	public Map<String, String> getResponseProperties() {
		// A new empty map on each call, since this command adds no response properties.
		return new HashMap<String, String>();
	}

	@Override
	public String getTagName() {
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

	public void setReplaceConnector(boolean replaceConnector) {
		this.replaceConnector = replaceConnector;
	}

	public AddonProject getAddonProject() {
		return addonProject;
	}

	public void setAddonProject(AddonProject addonProject) {
		this.addonProject = addonProject;
	}

	public String getAddonXML() {
		return addonXML;
	}

	public void setAddonXML(String addonXML) {
		this.addonXML = addonXML;
	}

	public String getIgnoreCompileErrorsElement() {
		return String.valueOf(ignoreCompileErrors);
	}

	public void setIgnoreCompileErrorsElement(String ignoreCompileErrors) {
		// parseBoolean yields true only for "true" in any case, and null or any other text gives
		// false.
		this.ignoreCompileErrors = Boolean.parseBoolean(ignoreCompileErrors);
	}

	public String getReplaceConnectorElement() {
		return String.valueOf(replaceConnector);
	}

	public void setReplaceConnectorElement(String replaceConnector) {
		this.replaceConnector = Boolean.parseBoolean(replaceConnector);
	}

	public String getAddonXMLElement() {
		return addonXML;
	}

	public void setAddonXMLElement(String addonXML) {
		this.addonXML = addonXML;
	}

	/**
	 * Maps the type back to its short code, giving "" for any other type.
	 */
	public String getAddonTypeElement() {
		switch (addonType) {
			case CLOUD_CONNECTOR: return "cc";
			case SMS: return "sms";
		}
		return "";
	}

	/**
	 * The raw value is kept for error messages. "sms" maps to SMS, while "cc" or empty maps to
	 * CLOUD_CONNECTOR, and any other value leaves addonType unchanged.
	 */
	public void setAddonTypeElement(String addonType) {
		addonTypeString = addonType;
		if ("sms".equalsIgnoreCase(addonType)) {
			this.addonType = AddonType.SMS;
		} else if ("cc".equalsIgnoreCase(addonType) || StringUtilities.isEmpty(addonType)) {
			this.addonType = AddonType.CLOUD_CONNECTOR;
		}
	}

	public void setAddonType(AddonType addonType) {
		this.addonType = addonType;
	}

	public AddonType getAddonType() {
		return this.addonType;
	}

	/**
	 * Messages use the system log locale, not the session locale, and a missing key throws
	 * MissingResourceException.
	 */
	protected static String getBundleString(String key) {
		return ResourceBundle.getBundle("com.evtenia.dpa.commandcenter.action.ImportAddonActionMessages", DPASettings.getCurrentSettings().getSystemLogLocale()).getString(key);
	}
}
