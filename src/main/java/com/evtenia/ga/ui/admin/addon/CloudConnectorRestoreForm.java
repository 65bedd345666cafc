/*
 * Restores a cloud connector from an admin-log revision, either by replacing the addon it came
 * from or by saving the revision as a connector under another name. restore is the entry point and
 * routes on the replace flag. Each path calls constructAddon to decompress, optionally decrypt and
 * compile the logged definition. The copy path looks up connectorName first, then renames to a
 * free numbered name, overwrites the match, or creates a new connector when the lookup throws
 * NoDataFoundException. Actions return the return form's navigation outcome on success and null,
 * keeping the current view, after reporting an error.
 */
package com.evtenia.ga.ui.admin.addon;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.crypto.CryptoException;
import com.evtenia.commons.util.NoDataFoundException;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.ga.core.addon.AddonAPI;
import com.evtenia.ga.core.addon.AddonBE;
import com.evtenia.ga.core.adminlog.AdminLogException;
import com.evtenia.ga.core.adminlog.AdminLogUtilities;
import com.evtenia.ga.projects.AddonProject;
import com.evtenia.ga.projects.CompilerFactory;
import com.evtenia.ga.projects.addons.AddonType;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.format.Formatter;
import com.evtenia.ga.ui.admin.logs.AdminLogDetailUI;
import com.evtenia.ga.ui.admin.logs.AdminLogUI;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.forms.ReturnFormInterface;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CloudConnectorRestoreForm implements Serializable {
	private static final long serialVersionUID = 2170099933426839205L;
	
	private static final Logger LOGGER=LoggerFactory.getLogger(CloudConnectorRestoreForm.class);
	
	/**
	 * Choice offered when the target name is taken. toString returns the label, which parse
	 * matches case-insensitively: a bound value of "rename" yields RENAME, and an unknown value
	 * yields null.
	 */
	public enum WhenConnectorExists {
		RENAME ("Rename"),
		OVERWRITE ("Overwrite");
		
		String label = null;
		private WhenConnectorExists(String label) {
			this.label = label;
		}
		
		public String getLabel() {
			return this.label;
		}
		
		@Override
		public String toString() {
			return this.label;
		}
		
		public static WhenConnectorExists parse(String value) {
			for (WhenConnectorExists item: WhenConnectorExists.values()) {
				if (item.toString().equalsIgnoreCase(value))
					return item;
			}
			return null;
		}
	}

	private AddonBE addon=null;
	private AdminLogUI adminLog=null;
	private ReturnFormInterface returnForm=null;
	/**
	 * True replaces the source addon in place; false saves the revision as a separate connector
	 * named connectorName.
	 */
	private boolean replace=true;
	/**
	 * The constructor sets this to "Copy of " plus the source addon's name, and restore trims it
	 * before use.
	 */
	private String connectorName=null;
	private WhenConnectorExists whenConnectorExists=WhenConnectorExists.RENAME;
	/**
	 * Message built lazily by getRevisionInfo and then cached.
	 */
	private String revisionInfo=null;
	private Formatter formatter=new Formatter();
	
	public CloudConnectorRestoreForm(AddonBE addon, AdminLogUI adminLog, ReturnFormInterface returnForm) {
		this.addon=addon;
		this.adminLog=adminLog;
		this.returnForm=returnForm;
		connectorName="Copy of " + addon.getName();
	}
	
	/**
	 * Trimming happens before both paths, so lookups and the length check see the trimmed name.
	 * connectorName must be non-null here.
	 */
	public String restore() {
		connectorName = connectorName.trim();
		return replace ? restoreConnector() : createConnector();
	}
	
	private String restoreConnector() {
		AddonProject addonProject = constructAddon();
		if (addonProject==null)
			return null;
		
		try {
			// For marketplace addons the version comes from the log detail labelled "version", in
			// any case. If several details match, the last one wins.
			if (addon.isMarketplace()) {
				if (adminLog.getDetailsCount() > 0) {
					for(AdminLogDetailUI detail : adminLog.getDetails()) {
						if (detail.getLabel().equalsIgnoreCase("version"))
							addon.setVersion(detail.getValue());
					}
				}
			}
			
			addon.setName(addonProject.getName());
			addon.setDescription(addonProject.getDescription());
			
			// Marketplace addons are saved without the compiled project. Other addons pass the
			// project and a trailing true to the four-argument saveAddon.
			if (addon.isMarketplace())
				AddonAPI.saveAddon(addon, null, AdminClientUIUtilities.getAdminUserSession());
			else
				AddonAPI.saveAddon(addon, addonProject, AdminClientUIUtilities.getAdminUserSession(), true);
			
			String infoMessage=null;
			if (addon.isMarketplace())
				infoMessage=MessageFormat.format(getBundleString("info.restore.marketplaceReplace"), addon.getName(), addon.getVersion());
			else
				infoMessage=MessageFormat.format(getBundleString("info.restore.replace"), addon.getName(), String.valueOf(adminLog.getId()));
			
			UIUtilities.addInfo(infoMessage);
			returnForm.refreshForm();
			return returnForm.getNavigationReturnOutcome();
		} catch (DAOException e) {
			UIUtilities.addError(e.getMessage());
			LOGGER.error(e.getMessage(),e);
		}
		
		return null;
	}
	
	private String createConnector() {
		AddonBE existingAddon=null;
		try {
			// Looks the target name up. A NoDataFoundException thrown anywhere in this block
			// routes to createNewConnector below.
			existingAddon = AddonAPI.getDetails(connectorName);
			if (existingAddon==null)
				return null;
			
			switch (whenConnectorExists) {
			case RENAME:
				// RENAME saves the found record under a free numbered name, clearing its id and
				// UUID first. The 64-character limit is checked only after the rename warning is
				// queued.
				connectorName=getNewName();
				existingAddon.setName(connectorName);
				existingAddon.setId(0);
				existingAddon.setAddonUUID(null);
				UIUtilities.addWarn(getBundleString("warn.rename"));
				if (connectorName.length() > 64) {
					UIUtilities.addError(getBundleString("error.nameTooLong"));
					return null;
				}
				
			break;
			case OVERWRITE:
				// A non-marketplace revision may not overwrite a marketplace connector of the same
				// name; the reverse is allowed.
				if (!addon.isMarketplace() && existingAddon.isMarketplace()) {
					UIUtilities.addError(MessageFormat.format(getBundleString("error.overwriteMarketplace"), existingAddon.getName()));
					return null;
				}
				UIUtilities.addWarn(getBundleString("warn.overwrite"));
			break;
			}
			
			AddonProject addonProject = constructAddon();
			if (addonProject==null)
				return null;
			// The compiled project is given the target name, which may differ from the name inside
			// the logged definition.
			addonProject.setNameAttribute(connectorName);
			AddonAPI.saveAddon(existingAddon, addonProject, AdminClientUIUtilities.getAdminUserSession());
			
			UIUtilities.addInfo(MessageFormat.format(getBundleString("info.restore.create"), connectorName, String.valueOf(adminLog.getId())));
			returnForm.refreshForm();
			return returnForm.getNavigationReturnOutcome();
		} catch (NoDataFoundException ne) {
			return createNewConnector();
		} catch (DAOException e) {
			UIUtilities.addError(e.getMessage());
			LOGGER.error(e.getMessage(), e);
		}
		
		return null;
	}
	
	/**
	 * Appends the first free counter, starting at 2. If "Copy of Foo 2" exists but "Copy of Foo 3"
	 * does not, the result is "Copy of Foo 3". Each attempt calls doesAddonExist.
	 */
	private String getNewName() throws DAOException {
		int counter=2;
		String newNameSuffix=" " + counter;
		while (AddonAPI.doesAddonExist(connectorName + newNameSuffix)) {
			counter+=1;
			newNameSuffix=" " + counter;
		}
		return connectorName + newNameSuffix;
	}
	
	/**
	 * Builds a fresh cloud-connector record owned by the current user and copies the version and
	 * enabled state from the source addon.
	 */
	private String createNewConnector() {
		AddonProject addonProject = constructAddon();
		if (addonProject==null)
			return null;
		AddonBE newAddon = new AddonBE();
		newAddon.setName(connectorName);
		addonProject.setNameAttribute(connectorName);
		newAddon.setAddonType(AddonType.CLOUD_CONNECTOR);
		newAddon.setDescription(addonProject.getDescription());
		newAddon.setCreatedBy(AdminClientUIUtilities.getCurrentUser());
		newAddon.setModifiedBy(AdminClientUIUtilities.getCurrentUser());
		newAddon.setVersion(addon.getVersion());
		newAddon.setEnabled(addon.isEnabled());
			
		try {
			AddonAPI.saveAddon(newAddon, addonProject, AdminClientUIUtilities.getAdminUserSession());
			UIUtilities.addInfo(MessageFormat.format(getBundleString("info.restore.create"), connectorName, String.valueOf(adminLog.getId())));
			return returnForm.getNavigationReturnOutcome();
		} catch (DAOException e) {
			UIUtilities.addError(e.getMessage());
			LOGGER.error(e.getMessage(), e);
		}
		
		return null;
	}
	
	/**
	 * Decompresses the logged definition, decrypts it through AddonAPI for marketplace addons,
	 * then compiles it for the current language and addon type. Decompression or decryption
	 * failures are shown and logged, and the null return tells callers to stop.
	 */
	private AddonProject constructAddon() {
		try {
			String definition = AdminLogUtilities.uncompressObject(adminLog.getComponentDefinition());
			if (addon.isMarketplace())
				definition = AddonAPI.handleEncryptedLogXml(addon, definition);
			return (AddonProject)CompilerFactory.getAddonCompiler(AdminClientUIUtilities.getCurrentLanguage(), addon.getType()).compile(definition, null);
		} catch (AdminLogException e) {
			String errMsg=MessageFormat.format(getBundleString("error.failedOpenAddon"), adminLog.getName());
			UIUtilities.addError(errMsg);
			LOGGER.error(errMsg, e.getCause());
		} catch (CryptoException e) {
			String errMsg=MessageFormat.format(getBundleString("error.failedDecryptAddon"), adminLog.getName());
			UIUtilities.addError(errMsg);
			LOGGER.error(errMsg, e.getCause());
		}
		
		return null;
	}

	public AddonBE getAddon() {
		return addon;
	}

	public void setAddon(AddonBE addon) {
		this.addon = addon;
	}

	public AdminLogUI getAdminLog() {
		return adminLog;
	}

	public void setAdminLog(AdminLogUI adminLog) {
		this.adminLog = adminLog;
	}

	public ReturnFormInterface getReturnForm() {
		return returnForm;
	}

	public void setReturnForm(ReturnFormInterface returnForm) {
		this.returnForm = returnForm;
	}

	public boolean isReplace() {
		return replace;
	}

	public void setReplace(boolean replace) {
		this.replace = replace;
	}

	public String getConnectorName() {
		return connectorName;
	}

	public void setConnectorName(String connectorName) {
		this.connectorName = connectorName;
	}

	public String getWhenConnectorExists() {
		return whenConnectorExists.getLabel();
	}
	
	/**
	 * Stores null when the value matches no label.
	 */
	public void setWhenConnectorExists(String value) {
		whenConnectorExists=WhenConnectorExists.parse(value);
	}

	/**
	 * Formatted on the first call from the log id, admin user and creation timestamp, then reused.
	 * An empty cached value is rebuilt.
	 */
	public String getRevisionInfo() {
		if (StringUtilities.isEmpty(revisionInfo))
			revisionInfo=MessageFormat.format(getBundleString("label.revisioninfo.message"),String.valueOf(adminLog.getId()),
					adminLog.getAdminUser(), formatter.formatTimestamp(adminLog.getVo().getCreatedOn()));
		return revisionInfo;
	}

	public void setRevisionInfo(String revisionInfo) {
		this.revisionInfo = revisionInfo;
	}
	
	public String cancel() {
		return returnForm.getNavigationReturnOutcome();
	}
	
	public boolean isMarketplace() {
		return addon.isMarketplace();
	}

	/**
	 * Reads AddonMessages in the current admin language. A missing key makes ResourceBundle throw
	 * MissingResourceException.
	 */
	private static String getBundleString(String key) {
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.addon.AddonMessages", AdminClientUIUtilities.getCurrentLanguage()).getString(key);
	}
}
