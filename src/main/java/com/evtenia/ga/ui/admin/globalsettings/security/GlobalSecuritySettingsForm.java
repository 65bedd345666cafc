/*
 * Backs the global security settings page by loading the stored security settings when the form is
 * built. It works out the FIPS provider code and display name, splits the supported TLS protocols
 * and cipher suites into enabled and disabled pick lists, and keeps one editable row per CRL URL.
 * On save it validates the form, then copies the provider code, the disabled side of both pick
 * lists and the row URLs back into the settings object and persists it through SettingsAPI. The
 * SaveHandler methods share changesMade and navigateTo with save and finishUpdate, so a navigation
 * guard can ask about pending edits and save before leaving.
 */
package com.evtenia.ga.ui.admin.globalsettings.security;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.dpa.util.CipherUtilities;
import com.evtenia.dpa.util.TLSUtilities;
import com.evtenia.ga.core.settings.CRLSettings;
import com.evtenia.ga.core.settings.GlobalSecuritySettings;
import com.evtenia.ga.core.settings.GlobalSecuritySettingsMessages;
import com.evtenia.ga.core.settings.SettingWithDefault;
import com.evtenia.ga.core.settings.SettingsAPI;
import com.evtenia.ga.core.system.SystemProperty;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.forms.SaveHandler;
import com.evtenia.ga.ui.core.util.SaveHandlerUtilities;
import com.evtenia.security.crl.CRLsNotFetchedException;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.faces.event.ActionEvent;

import org.primefaces.model.DualListModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GlobalSecuritySettingsForm implements Serializable, SaveHandler {

	private static Logger LOGGER = LoggerFactory.getLogger(GlobalSecuritySettingsForm.class);

	private static final long serialVersionUID = 3029580501486445532L;

	/**
	 * Target page for a successful save, set through the SaveHandler interface. When `redirecting`
	 * is true, saveRedirect calls finishUpdate instead of saving again, and finishUpdate resets
	 * the flag.
	 */
	private String navigateTo = null;
	private boolean changesMade = false;
	private boolean redirecting = false;

	/**
	 * Pre-built so the getter and the later steps of load still have an object when fetching the
	 * stored settings throws DAOException.
	 */
	private GlobalSecuritySettings securitySettings = new GlobalSecuritySettings();

	/**
	 * providerCode is what save writes into the settings; providerName is only the label shown on
	 * the page.
	 */
	private String providerName = null;
	private String providerCode = null;

	private DualListModel<String> disabledProtocolsPickList = null;
	private DualListModel<String> disabledCiphersPickList = null;

	/**
	 * One row per CRL URL, in stored order. selectedCRLRow is set by crlRowClicked and is the row
	 * deleteCRLRow removes.
	 */
	private List<CRLRow> crlRows = null;
	private CRLRow selectedCRLRow = null;

	public GlobalSecuritySettingsForm() {
		load();
	}

	public GlobalSecuritySettings getSecuritySettings() {
		return securitySettings;
	}

	public void setSecuritySettings(GlobalSecuritySettings securitySettings) {
		this.securitySettings = securitySettings;
	}

	private void load() {
		try {
			// A failed fetch is only logged, and loading continues with the settings object
			// already held.
			securitySettings = SettingsAPI.getGlobalSecuritySettings();
		} catch (DAOException ex) {
			LOGGER.error(ex.getMessage(), ex);
		}

		determineFIPSProvider();

		// Enabled Ciphers / Disabled Ciphers Pick List
		disabledCiphersPickList = generatePickList(CipherUtilities.getSupportedCiphers(), securitySettings.getDisabledCipherSuitesArray());

		// Enabled Protocols / Disabled Protocols Pick List
		disabledProtocolsPickList = generatePickList(TLSUtilities.getSupportedProtocols(), securitySettings.getDisabledProtocolsArray());

		crlRows = new ArrayList<>();
		CRLSettings crlSettings = securitySettings.getCRLSettings();
		if (crlSettings != null) {
			// With no stored URLs, one blank row is added so the table offers an input field.
			if (crlSettings.getURLs().size() == 0) {
				addCRLRow();
			} else {
				for (String url : crlSettings.getURLs()) {
					crlRows.add(new CRLRow(url));
				}
			}
		}

	}

	@SuppressWarnings("deprecation")
	private void determineFIPSProvider() {
		boolean bcAllowed = SystemProperty.ALLOW_FIPS_PROVIDER_BC.isTrue("true");

		// With FIPS off, the provider still defaults to BC when that is allowed and otherwise to
		// RSA, so save always has a code to store.
		if (!securitySettings.isFIPSEnabled()) {
			if (bcAllowed) {
				providerCode = "BC";
				providerName = getBundleString("options.fips.provider.bc");
			} else {
				providerCode = "RSA";
				providerName = getBundleString("options.fips.provider.rsa");
			}
		}

		if (securitySettings.isFIPSEnabled()) {
			// Determine Provider Name/Code depending on Provider settings
			if (securitySettings.getFIPSProvider().equalsIgnoreCase("BC")) {

				// If using Bouncy Castle but it is no longer allowed,
				// reset to RSA provider and disable FIPS
				if (!bcAllowed) {
					providerCode = "RSA";
					providerName = getBundleString("options.fips.provider.rsa");
					securitySettings.setFIPSEnabled(false);
					// Marking changes makes the page report the forced FIPS downgrade as unsaved,
					// so the admin is asked to save it. The return skips the branch below.
					changesMade = true;
					return;
				}

				providerCode = "BC";
				providerName = getBundleString("options.fips.provider.bc");
			} else {
				providerCode = "RSA";
				providerName = getBundleString("options.fips.provider.rsa");
			}
		}
	}

	/**
	 * Returns null to keep the user on the page after a validation or save error; otherwise
	 * returns the path chosen by finishUpdate.
	 */
	public String save() {
		if (!isValidForm())
			return null;

		securitySettings.setFIPSProvider(providerCode);
		// The DualListModel source side holds the disabled items (see generatePickList), so
		// getSource is the disabled list.
		securitySettings.setDisabledProtocols(disabledProtocolsPickList.getSource());
		securitySettings.setDisabledCipherSuites(disabledCiphersPickList.getSource());

		List<String> urls = new ArrayList<>();
		for (Iterator<CRLRow> iter = crlRows.iterator(); iter.hasNext();) {
			CRLRow row = iter.next();
			urls.add(row.getURL());
		}
		securitySettings.getCRLSettings().setURLs(urls);

		try {
			SettingsAPI.saveGlobalSecuritySettings(AdminClientUIUtilities.getCurrentUserVO(), securitySettings,
					AdminClientUIUtilities.getAdminUserSession());
		} catch (CRLsNotFetchedException e) {
			// The exception maps each CRL URL that could not be fetched to its error. Each URL
			// gets its own page message, and each error is logged.
			String bundleString = getBundleString("error.url.crlNotFetched");
			for (Map.Entry<?, ?> entry : e.getCauses().entrySet()) {
				UIUtilities.addError(MessageFormat.format(bundleString, entry.getKey()), true);
				LOGGER.error(((Exception) entry.getValue()).getMessage(), ((Exception) entry.getValue()).getCause());
			}
			return null;
		} catch (Throwable ex) {
			// Any other failure is shown and logged, and null keeps the form open with the user's
			// edits.
			UIUtilities.addError(ex);
			LOGGER.error(ex.getMessage(), ex);
			return null;
		}

		return finishUpdate();
	}

	public String getProviderName() {
		return providerName;
	}

	public DualListModel<String> getDisabledCiphersPickList() {
		return disabledCiphersPickList;
	}

	public void setDisabledCiphersPickList(DualListModel<String> disabledCiphersPickList) {
		this.disabledCiphersPickList = disabledCiphersPickList;
	}

	public DualListModel<String> getDisabledProtocolsPickList() {
		return disabledProtocolsPickList;
	}

	public void setDisabledProtocolsPickList(DualListModel<String> disabledProtocolsPickList) {
		this.disabledProtocolsPickList = disabledProtocolsPickList;
	}

	private static String getBundleString(String key) {
		return GlobalSecuritySettingsMessages.getBundleString(key);
	}

	@Override
	public boolean isChangesMade() {
		return changesMade;
	}

	@Override
	public void changesMade() {
		changesMade = true;
	}

	@Override
	public void setNavigateTo(String navigateTo) {
		this.navigateTo = navigateTo;
	}

	@Override
	public String getNavigateTo() {
		return navigateTo;
	}

	@Override
	public String saveRedirect() {
		boolean saved = false;
		// saved means a non-null outcome. On success the messages go into the session so they
		// survive the redirect; on failure the form component is re-rendered to show the errors.
		// The continueNav callback tells the client whether to proceed.
		if (redirecting) {
			saved = finishUpdate() != null;
		} else {
			saved = save() != null;
		}

		// If the save failed, don't add the messages into session
		if (saved) {
			SaveHandlerUtilities.addMessagesToSession();
		} else {
			UIUtilities.update("GlobalSecuritySettingsForm");
		}

		UIUtilities.addCallbackParam("continueNav", saved);
		return "/security/GlobalSecuritySettings.xhtml";
	}

	public String finishUpdate() {
		// Reports success and clears changesMade. It returns the pending navigation path if one
		// was set, otherwise this page.
		UIUtilities.addInfo(MessageFormat.format(getBundleString("info.saved"), "GoAnywhere"));
		changesMade = false;
		if (!StringUtilities.isEmpty(navigateTo)) {
			return SaveHandlerUtilities.getReturnPath(navigateTo);
		} else {
			redirecting = false;
			return "/security/GlobalSecuritySettings.xhtml";
		}
	}

	public List<CRLRow> getCRLRows() {
		return crlRows;
	}

	public void addCRLRow() {
		crlRows.add(new CRLRow(""));
	}

	public void crlRowClicked(ActionEvent event) {
		selectedCRLRow = (CRLRow) TableUtilities.getSelectedRowObject(event);
	}

	public void deleteCRLRow() {
		// At least one row must remain, so removing the last row is refused with an error.
		if (crlRows.size() == 1) {
			UIUtilities.addError(getBundleString("error.urls.oneRequired"), true);
			return;
		}
		crlRows.remove(selectedCRLRow);
	}

	/**
	 * Builds a model whose source list holds the disabled items and whose target list holds the
	 * enabled ones, sorted. For example, available {A,B,C} with disabled {B,D} gives enabled [A,C]
	 * and disabled [B,D] in hash order. D is kept even though it is not supported, and duplicates
	 * collapse.
	 */
	private DualListModel<String> generatePickList(String[] available, String[] disabled) {
		Set<String> fullSet = new HashSet<>();
		for (String item : available) {
			fullSet.add(item);
		}
		Set<String> disabledSet = new HashSet<>();
		for (String item : disabled) {
			disabledSet.add(item);
		}
		fullSet.removeIf((item) -> disabledSet.contains(item));

		ArrayList<String> source = new ArrayList<>(fullSet);
		Collections.sort(source);

		ArrayList<String> target = new ArrayList<>(disabledSet);

		return new DualListModel<>(target, source);
	}

	private boolean isValidForm() {
		// Checks every rule before returning, so all errors are reported in one pass.
		boolean valid = true;

		SettingWithDefault drbgRequiredEntropyBits = securitySettings.getDRBGRequiredEntropyBits();
		// A non-default entropy setting must be at least 256 bits; for example, 128 is rejected.
		if (!drbgRequiredEntropyBits.isUsingDefault() && (Integer) drbgRequiredEntropyBits.getValue() < 256) {
			UIUtilities.addError(MessageFormat.format(getBundleString("error.drbgRequiredEntropyBits.tooSmall"), 256));
			valid = false;
		}

		// URL and interval rules apply only when some CRL check is enabled. Each row's URL is
		// checked separately.
		if (securitySettings.isAnyCRLCheckEnabled()) {
			int refreshInterval = securitySettings.getCRLSettings().getRefreshInterval();
			if (refreshInterval < 0 || refreshInterval > Integer.MAX_VALUE) {
				UIUtilities.addError(getBundleString("error.refreshInterval.range"));
				valid = false;
			}

			if (crlRows.isEmpty()) {
				UIUtilities.addError(getBundleString("error.urls.oneRequired"));
				valid = false;
			} else {
				for (CRLRow row : crlRows) {
					String url = row.getURL();
					if (!isValidURL(url)) {
						UIUtilities.addError(MessageFormat.format(getBundleString("error.url.invalidURL"), url));
						valid = false;
					}
				}
			}
		}

		return valid;
	}

	private boolean isValidURL(String urlString) {
		if (!(urlString.startsWith("http://") || urlString.startsWith("https://"))
				|| StringUtilities.isEmpty(urlString.substring(urlString.indexOf("://") + "://".length()))) {
			return false;
		}
		return true;
	}

}
