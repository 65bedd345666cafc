package com.evtenia.ga.ui.admin.addon;

import com.evtenia.commons.StringUtilities;
import com.evtenia.commons.util.Version;
import com.evtenia.dpa.DPASettings;
import com.evtenia.dpa.ProductInformation;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.j2ee.SessionAttributes;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.addon.AddonAPI;
import com.evtenia.ga.core.addon.AddonCache;
import com.evtenia.ga.core.addon.AddonInstallResponseObject;
import com.evtenia.ga.core.addon.AddonMarketplaceAPI;
import com.evtenia.ga.core.addon.BulkAddonStateTracker;
import com.evtenia.ga.core.addon.CachedAddon;
import com.evtenia.ga.core.addon.MarketplaceException;
import com.evtenia.ga.core.addon.response.Addon;
import com.evtenia.ga.core.license.ProductLicenseAPI;
import com.evtenia.ga.projects.addons.AddonType;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;
import com.evtenia.ga.ui.core.UIUtilities;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.faces.context.FacesContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Backing bean for UI components to discover and install addons.
 */
@SuppressWarnings("serial")
public class AddonMarketplaceForm {

	private static final Logger LOGGER = LoggerFactory.getLogger(AddonMarketplaceForm.class);
	private List<Addon> addons = null;
	private boolean running = false;
	
	AddonInstallResponseObject response = null;
	private Map<String,Addon> addonInstallMap = new HashMap<String,Addon>();
	
	private Addon selectedAddon = null;
	
	private String searchText = null;
	private int progress = 0;
	private int installCount = 0;
	private AddonType searchAddonType = AddonType.CLOUD_CONNECTOR;
	private boolean showInstallMsgs = false;
	private int startLimit = 0;
	private boolean loadMoreRendered = false;
	
	public boolean isShowInstallMsgs() {
		return showInstallMsgs;
	}

	/**
	 * Returns the list of marketplace addons, searching the marketplace on first access.
	 * @return A list of {@link Addon Addons}, null if the addons page is disabled or the marketplace could not be searched
	 */
	public List<Addon> getAddons() {
		ListAddonsForm listAddonsForm = (ListAddonsForm) UIUtilities.getRequest().getAttribute("listAddonsForm");
		if (listAddonsForm.isDisabled()) {
			return null;
		}
		// The search runs only once per bean until addons is reset, and is skipped after a
		// marketplace failure so each render does not retry it.
		if (addons == null && !listAddonsForm.isMarketplaceFailed()) {
			startLimit = 0;
			try {
				addons = AddonMarketplaceAPI.searchMarketplace(searchAddonType, 0, "").getAddon();
				// A full page of 50 is taken to mean more results may exist, so "load more" is
				// offered; a shorter page means the search is exhausted.
				if (addons.size() == 50) {
					loadMoreRendered = true;
				} else {
					loadMoreRendered = false;
				}
			} catch (MarketplaceException e) {
				UIUtilities.addError(e.getMessage());
				LOGGER.error(e.getMessage(), e);
			}
		}
		return addons;
	}
	
	/**
	 * Search the marketplace for the value of {@link #getSearchText() searchText}.The {@link #addons} value
	 * will be updated accordingly.
	 */
	public void search() {
		
		try {
			startLimit = 0;
			// A new search replaces the list and restarts paging at offset 0, so a later loadMore
			// continues from this search rather than the previous one.
			this.addons = AddonMarketplaceAPI.searchMarketplace(searchAddonType, 0, searchText).getAddon();
			if (addons.isEmpty()) {
				UIUtilities.addWarn(getBundleString("warn.noConnectors"));
				showInstallMsgs = true;
				// Marking validation failed keeps the dialog open so the no-results warning stays
				// visible.
				FacesContext.getCurrentInstance().validationFailed();
			}
			if (addons.size() == 50) {
				loadMoreRendered = true;
			} else {
				loadMoreRendered = false;
			}
		} catch (MarketplaceException e) {
			UIUtilities.addError(e.getMessage());
			LOGGER.error(e.getMessage(), e);
		}
		
	}
	
	public void loadMore() {
		// The offset moves by the page size of 50 before the call: the first loadMore asks for
		// offset 50, the next for 100.
		startLimit += 50;
		try {
			List<Addon> found = AddonMarketplaceAPI.searchMarketplace(searchAddonType, startLimit, searchText).getAddon();
			// Results are appended to the list already shown, so addons must be non-null here,
			// meaning getAddons or search has run first.
			addons.addAll(found);
			if (found.size() == 50) {
				loadMoreRendered = true;
			} else {
				loadMoreRendered = false;
			}
		} catch (MarketplaceException e) {
			UIUtilities.addError(e.getMessage());
			LOGGER.error(e.getMessage(), e);
		}
	}
	
	public boolean isCloudConnector(Addon addon) {
		// SMS addons are treated the same as cloud connectors for the button rules below.
		if (addon.getAddonType() != AddonType.CLOUD_CONNECTOR.getCode() && addon.getAddonType() != AddonType.SMS.getCode()) {
			return false;
		}
		return true;
	}
	
	/**
	 * @param addons
	 */
	public void setAddons(List<Addon> addons) {
		this.addons = addons;
	}
	
	public void handleClose() {
		showInstallMsgs = false;
		// Setting the map to null rather than clearing it is what handleResponse and the button
		// checks treat as "no selection".
		addonInstallMap = null;
		response = null;
	}
	
	public Addon getSelectedAddon() {
		return selectedAddon;
	}

	public void setSelectedAddon(Addon data) {
		this.selectedAddon = data;
	}
	
	public void selectForInstall() {
		showInstallMsgs = true;
		if (selectedAddon == null) {
			return;
		}
		if (addonInstallMap == null) {
			addonInstallMap = new HashMap<String,Addon>();
		}
		try {
			// The check counts the existing selection plus one more addon against the license
			// before adding it.
			if (AddonMarketplaceAPI.doesSelectionsExceedLicense(selectedAddon, getAddonInstallList(), 1)) {
				FacesContext.getCurrentInstance().validationFailed();
				UIUtilities.addError(MessageFormat.format(getBundleString("error.transactionSetsExceeded.bulkInstall" ), AddonType.parse(selectedAddon.getAddonType()).name()));
			} else {
				addonInstallMap.put(selectedAddon.getUuid(), selectedAddon);
			}
			// The selection is cleared whether or not the addon was added, so a repeated click
			// does not reuse it.
			selectedAddon = null;
		} catch (DAOException e) {
			UIUtilities.addError(e.getMessage());
		}
	}
	
	public void undoSelection() {
		showInstallMsgs = true;
		if (selectedAddon == null || addonInstallMap == null) {
			return;
		}
		Addon toRemove = addonInstallMap.remove(selectedAddon.getUuid());
		if (toRemove == null) {
			UIUtilities.addError(MessageFormat.format(getBundleString("error.undoSelectionFailed"), selectedAddon.getName()));
		}
	}
	
	public void selectAllOfType() {
		showInstallMsgs = true;
		if (addonInstallMap == null) {
			addonInstallMap = new HashMap<String,Addon>();
		}
		try {
			// The candidates are computed first so their count can be checked against the license
			// before any of them are added; nothing is added if the limit would be exceeded.
			Map<String,Addon> selected = AddonMarketplaceAPI.selectAllOfType(selectedAddon, getAddonInstallList());
			if (AddonMarketplaceAPI.doesSelectionsExceedLicense(selectedAddon, getAddonInstallList(), selected.size())) {
				FacesContext.getCurrentInstance().validationFailed();
				UIUtilities.addError(getBundleString("error.numSelectedTransactionSetsExceeded"));
			} else {
				addonInstallMap.putAll(selected);
				UIUtilities.addInfo(MessageFormat.format(getBundleString("info.bulkSelection.succeeded"), selected.size()));
			}
		} catch (DAOException e) {
			FacesContext.getCurrentInstance().validationFailed();
			UIUtilities.addError(e.getMessage());
			LOGGER.error(e.getMessage(), e);
		}
	}
	
	public void installSelectedAddons() {
		progress = 0;
		installCount = 0;
		final UserSession userSession = AdminClientUIUtilities.getAdminUserSession();
		if (!AdminClientUIUtilities.doesUserHaveAction(IAMAction.ADDONS_CREATE)) {
			UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized",
					AdminClientUIUtilities.getCurrentLanguage()));
			return;
		}
		// The callback runs once per processed addon: progress always advances, and installCount
		// only on success.
		final BulkAddonStateTracker tracker = new BulkAddonStateTracker(b -> {
			if (b) {
				++installCount;
			}
			setProgress(progress + 1);
		});
		Thread thread = new Thread(new Runnable() {
			public void run() {
				// Runs on a separate thread, so response and running are written outside the
				// request thread; poll and getProgress read them on later requests.
				AddonMarketplaceForm.this.response = AddonMarketplaceAPI.installSelectedAddons(getAddonInstallList(), userSession, tracker);
				AddonMarketplaceForm.this.running = false; 
				// A canceled bulk install discards the selection and response, so the poll that
				// follows finds no map and reports nothing.
				if (tracker.isCanceled()) {
					handleClose();
				}
			}
		});
		// The tracker is stored in the session, presumably so another request can reach the
		// running install through it.
		UIUtilities.getRequest().getSession()
				.setAttribute(SessionAttributes.BULK_ADDON_STATE_TRACKER.getAttributeKey(), tracker);
		thread.setDaemon(true);
		thread.setName("EDIAddonBulkInstallThread");
		// running is set before start so a poll that arrives before the thread runs still sees the
		// install in progress.
		running = true; 
		thread.start();
		showInstallMsgs = false;
	}
	
	/**
	 * Installs the marketplace addon stored in {@link #selectedAddon} and handles the response.
	 * @param promptForPending whether to show the "install now" dialog when addons are already selected for install
	 * @return null navigation string
	 */
	public String install(boolean promptForPending) {
		// When addons are already selected for bulk install, the user is asked first and nothing
		// is installed on this call.
		if(addonInstallMap != null && addonInstallMap.size() > 0 && promptForPending) {
			UIUtilities.executeScript("showInstallNowDialog()");
			return null;
		}
		if (!AdminClientUIUtilities.doesUserHaveAction(IAMAction.ADDONS_CREATE)) {
			UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized",
					AdminClientUIUtilities.getCurrentLanguage()));
			return null;
		}
		// Single install runs synchronously on the request thread, so response is ready for
		// handleResponse right after.
		response = AddonMarketplaceAPI.install(selectedAddon,  AdminClientUIUtilities.getAdminUserSession(), false, b -> {
			if (b) {
				setProgress(++progress);
			}
		});
		showInstallMsgs = false;
		handleResponse(false);
		return null; 
	}
	/**
	 * Installs the marketplace addon stored in {@link #selectedAddon} and handles the response.
	 * @return null navigation string
	 */
	public String install() {
		return install(false);
	}

	/**
	 * Reports whether the bulk install has finished and, once it has, handles the response.
	 */
	public void poll() {
		// The client gets the finished flag on every poll; responses are handled only after the
		// worker thread clears running.
		UIUtilities.addCallbackParam("installFinished", !running);
		if (running) {
			return;
		}
		handleResponse(true);
	}
	
	/**
	 * Remove the addon from the list of addons selected for install.
	 * @param addon
	 * @return null navigation string
	 */
	public String removeSelection(Addon addon) {
		if (addonInstallMap == null) {
			return null;
		}
		for (Addon item : getAddonInstallList()) {
			if (item.getUuid().equals(addon.getUuid())) {
				addonInstallMap.remove(addon.getUuid());
				break;
			}
		}
		return null;
	}
	
	private void handleResponse(boolean bulkFinished) {
		// A null map means the result was already reported or the install was canceled, so it is
		// not reported twice.
		if (bulkFinished && addonInstallMap == null) {
			return;
		}
		if (response != null) {
			if (bulkFinished) {
				// The summary needs the map size, which is why the map is cleared only after this
				// message is built.
				UIUtilities.addInfo(MessageFormat.format(getBundleString("info.bulkInstallSummary"), installCount, addonInstallMap.size()));
				UIUtilities.update("messages", "addonDataTable");
			} else {
				if (response.getInfo() != null) {
					UIUtilities.addInfo(response.getInfo());
				}	
			}
			if (response.getErrors() != null) {
				for (String error : response.getErrors()) {
					UIUtilities.addError(error);
					LOGGER.error(error);
					FacesContext.getCurrentInstance().validationFailed();
				}
			}
			// Clearing the selection only when a response exists makes handleResponse act once per
			// install.
			addonInstallMap = null;
		}
		
	}
	
	/**
	 * Uninstall the marketplace addon.
	 * @return null navigation string
	 */
	public String uninstall(Addon addon) {
		if (!AdminClientUIUtilities.doesUserHaveAction(IAMAction.ADDONS_DELETE)) {
			UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized",
					AdminClientUIUtilities.getCurrentLanguage()));
			return null;
		}
		CachedAddon cachedAddon = AddonCache.getInstance().getMarketplaceAddons().get(addon.getUuid());
		try {
			// cachedAddon is looked up by marketplace UUID, so this assumes the addon is
			// installed; the uninstall button is shown only then.
			AddonAPI.delete(AddonAPI.getDetails(cachedAddon.getId()), AdminClientUIUtilities.getAdminUserSession());
			String message = MessageFormat.format(getBundleString("info.connectorUninstalled"), addon.getName());
			showInstallMsgs = false;
			UIUtilities.addInfo(message);
		} catch (DAOException e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e);
		}
		return null;
	}
	
	/**
	 * Is the add-on installed? We decide on this by looking at the cache and seeing if 
	 * marketplace UUID is in the map of installed marketplace addons stored in the cache.
	 * @return whether the add-on is installed or not
	 */
	public boolean isInstalled(Addon addon) { 
		return AddonCache.getInstance().getMarketplaceAddons().containsKey(addon.getUuid());
	}
	
	/**
	 * Get additional information
	 * @param index the index of the requested add-on in {@link #addons}
	 */
	public void getAdditionalInfo(String index) {
		// index is the row position sent by the page; the generated client ids below use the same
		// index.
		Addon addon = this.addons.get(Integer.valueOf(index));
		try {
			// Extra info is fetched only once per addon and then kept on the Addon object.
			if (StringUtilities.isEmpty(addon.getMoreInfo())) {
				addon.setMoreInfo(AddonAPI.getAdditionalInfo(addon.getUuid()));
				UIUtilities.update("addons:"+index+":moreinfo", "addons:"+index+":outdiv");
				// The backslashes are doubled twice over, by Java and then by the script string,
				// to escape the colons in the JSF client id for jQuery.
				UIUtilities.executeScript("$('#addons\\\\:"+index+"\\\\:moreinfo').show();");
			}
		} catch (MarketplaceException e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e.getMessage());
		}
		
	}
	
	/**
	 * The text to search marketplace for.
	 * @return search text
	 */
	public String getSearchText() {
		return searchText;
	}

	/**
	 * The text to search marketplace for.
	 * @param searchText
	 */
	public void setSearchText(String searchText) {
		this.searchText = searchText;
	}

	/**
	 * The addon type to search for
	 * @return type of add-on to search for
	 */
	public AddonType getSearchAddonType() {
		return searchAddonType;
	}
	/**
	 * Set search type
	 * @param searchAddonType Type of add-on to search for
	 */
	public void setSearchAddonType(AddonType searchAddonType) {
		this.searchAddonType = searchAddonType;
	}
	/**
	 * List of all possible addon types available for install.
	 * @return the addon types, X12 and EDIFACT only when licensed
	 */
	public List<AddonType> getAddonTypes() {
		List<AddonType> types = new ArrayList<AddonType>();
		types.add(AddonType.CLOUD_CONNECTOR);
		if (isX12FeatureLicensed()) {
			types.add(AddonType.X12);
		}
		if (isEdifactFeatureLicensed()) {
			types.add(AddonType.EDIFACT);
		}
		types.add(AddonType.SMS);
		return types;
	}
	
	/**
	 * Checks the addon type and whether database has a user addon installed from the marketplace addon
	 * @param addon The marketplace addon
	 * @return If addon type is supported AND user does not yet have this addon installed
	 */
	public boolean showInstallButton(Addon addon) {
		if(isSupported(addon) && AdminClientUIUtilities.doesUserHaveAction(IAMAction.ADDONS_CREATE)) {
			AddonType type = AddonType.parse(addon.getAddonType());
			switch (type) {
				case CLOUD_CONNECTOR:
				case SMS:
					// Installed cloud and SMS addons never show install; other types fall through
					// to false.
					if (!AddonCache.getInstance().getMarketplaceAddons().containsKey(addon.getUuid())) {
						// Free addons install directly; others need an unexpired license.
						return
							"free".equalsIgnoreCase(addon.getPrice()) || 
							(
								ProductLicenseAPI.isMarketplaceAddonOnLicense(addon) &&	
								!ProductLicenseAPI.isMarketplaceFeatureExpired(addon)
							);
					}
					break;
			}	
		}
		return false;
	}
	
	/**
	 * Show the "select for install" button if the addon type permits it and
	 * the addon is not already selected for install
	 * @return whether to show the button
	 */
	public boolean showSelectForInstallButton(Addon addon) {
		AddonType type = AddonType.parse(addon.getAddonType());
		// Only EDI types (X12, EDIFACT) can be selected for bulk install.
		if (type.equals(AddonType.EDIFACT) || type.equals(AddonType.X12)) {
			if (addonInstallMap != null && addonInstallMap.containsKey(addon.getUuid())) {
				return false;
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Show the "undo select" button if the addon type permits it and
	 * the addon is selected for install
	 * @return whether to show the button
	 */
	public boolean showUndoSelectionButton(Addon addon) {
		AddonType type = AddonType.parse(addon.getAddonType());
		if ((type.equals(AddonType.EDIFACT) || type.equals(AddonType.X12)) && addonInstallMap != null) {
			if (addonInstallMap.containsKey(addon.getUuid())) {
				return true;
			}
		} 
		return false;
	}
	
	/**
	 * Request "free trial" button
	 * @param addon The add-on to request trial for
	 * @return true if the addon is not free, not on the license, the user may create addons and the addon is a cloud connector
	 */
	public boolean showFreeTrialButton(Addon addon) {
		return !"free".equalsIgnoreCase(addon.getPrice()) && 
			   !ProductLicenseAPI.isMarketplaceAddonOnLicense(addon)	&& 
			   AdminClientUIUtilities.doesUserHaveAction(IAMAction.ADDONS_CREATE) &&
			   isCloudConnector(addon);
	}
	
	public boolean showUninstallButton(Addon addon) {
		ListAddonsForm listAddonsForm = (ListAddonsForm) UIUtilities.getRequest().getAttribute("listAddonsForm");
		AddonType type = AddonType.parse(addon.getAddonType());
		switch (type) {
			case CLOUD_CONNECTOR:
			case SMS:
				if (isSupported(addon) && AdminClientUIUtilities.doesUserHaveAction(IAMAction.ADDONS_DELETE) && isCloudConnector(addon)) {
					if (AddonCache.getInstance().getMarketplaceAddons().containsKey(addon.getUuid()) && !listAddonsForm.isUpdateAvailable(addon)) {
						// isCloudConnector is already true at this point, so the last term never
						// decides the result.
						return "free".equalsIgnoreCase(addon.getPrice()) || 
							   !ProductLicenseAPI.isMarketplaceFeatureExpired(addon) ||
							   !isCloudConnector(addon);
					}
				}	
				break;
		}
		return false;
	}
	
	/**
	 * Is the add-on expired?
	 * @param addon
	 * @return
	 */
	public boolean showExpiredButton(Addon addon) {
		return isSupported(addon) && !"free".equalsIgnoreCase(addon.getPrice()) && 
			    ProductLicenseAPI.isMarketplaceAddonOnLicense(addon) &&
				ProductLicenseAPI.isMarketplaceFeatureExpired(addon) &&
				isCloudConnector(addon);
	}
	/**
	 * @return Whether to show the "update..." button
	 */
	public boolean showUpdateButton(Addon addon) {
		ListAddonsForm listAddonsForm = (ListAddonsForm) UIUtilities.getRequest().getAttribute("listAddonsForm");
		if(AdminClientUIUtilities.doesUserHaveAction(IAMAction.ADDONS_EDIT) && isCloudConnector(addon)) {
			return  AddonCache.getInstance().getMarketplaceAddons().containsKey(addon.getUuid()) &&				
					ProductLicenseAPI.isMarketplaceAddonOnLicense(addon) &&
					!ProductLicenseAPI.isMarketplaceFeatureExpired(addon) &&					
					listAddonsForm.isUpdateAvailable(addon);
		}
			
		return false;	
	}
	
	/**
	 * @return Whether to show the "upgrade to ..." button
	 */
	public boolean showUpgradeButton(Addon addon) {
		// An update takes priority over the upgrade prompt even for an unsupported addon.
		return (!isSupported(addon) && !showUpdateButton(addon));
	}
	/**
	 * @return whether the button to install selected addons should be disabled or not
	 */
	public boolean isInstallListButtonDisabled() {
		if (this.searchAddonType == null || addonInstallMap == null) {
			return true;
		}
		return addonInstallMap.size() == 0;
	}
	/**
	 * @return Whether or not to disable "review selection" button
	 */
	public boolean isReviewSelectionsDisabled() {
		return addonInstallMap == null || addonInstallMap.size() == 0;
	}
	
	/**
	 * Request a free trial
	 */
	public void requestFreeTrial() {
		showInstallMsgs = false;
		if (selectedAddon == null) {
			return;
		}
		if (!AdminClientUIUtilities.doesUserHaveAction(IAMAction.ADDONS_CREATE)) {
			UIUtilities.addError(CommonAdminMessages.getUIString("error.unauthorized",
					AdminClientUIUtilities.getCurrentLanguage()));
			return;
		}
		try {
			AddonAPI.requestTrial(selectedAddon.getUuid());
			// If it doesn't exist in the marketplace addon map, install it for the user
			if (AddonCache.getInstance().getMarketplaceAddons().get(selectedAddon.getUuid()) == null) {
				AddonMarketplaceAPI.install(selectedAddon, AdminClientUIUtilities.getAdminUserSession(), false, bb -> {
					if (bb) {
						setProgress(++progress);
					}
				});
			}
		} catch (MarketplaceException e) {
			LOGGER.error(e.getMessage(), e);
			UIUtilities.addError(e.getMessage(), true);
		}
	}
	
	/**
	 * @param addon An add-on with the {@link Addon#setLastUpdated(java.util.Date)} property set
	 * @return The {@link Addon#getLastUpdated()} using current locale formatting
	 */
	public String getFormattedUpdatedDate(Addon addon) {
		return DPASettings.getCurrentSettings().getDateFormat().format(addon.getLastUpdated());
	}
	
	private static String getBundleString(String key) {
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.addon.AddonMessages", AdminClientUIUtilities.getCurrentLanguage()).getString(key);	
	}
	
	/**
	 * Is addon supported?
	 * @param addon The marketplace add-on
	 * @return true if add-on supported, false if not
	 */
	public boolean isSupported(Addon addon) {
		// Supported means the running product version is at least the addon's minimum version.
		return ProductInformation.PRODUCT_VERSION.compareTo(new Version(addon.getMinMFTVersion())) >= 0;
	}
	
	/**
	 * Show disabled text
	 * @param addon The marketplace add-on
	 * @return true if add-on disabled, false if not
	 */
	public boolean showDisabledText(Addon addon) {
		return (!isSupported(addon)  && !showUpdateButton(addon));
	}
	
	/**
	 * @param addon The marketplace add-on
	 * @return message stating that add-on is unsupported & min version required
	 */
	public String getUnsupportedMessage(Addon addon) {	
		if (!isSupported(addon) && !showUpdateButton(addon)) {
			return MessageFormat.format(getBundleString("info.unsupported"), addon.getMinMFTVersion());
		}
		return "";
	}

	public boolean isLoadMoreRendered() {
		return loadMoreRendered;
	}

	public void setLoadMoreRendered(boolean loadMoreRendered) {
		this.loadMoreRendered = loadMoreRendered;
	}
	
	/**
	 * Returns the label of the button to render for this addon.
	 * @param addon
	 * @return the "free trial" or "install" label
	 */
	public String getButtonText(Addon addon) {
		if (showFreeTrialButton(addon)) {
			return getBundleString("label.freeTrial");
		}
		return getBundleString("label.install");
	}
	
	/**
	 * Check if the EDI Solution license has an X12 feature
	 * 
	 * @return if X12 feature is present
	 */
	public boolean isX12FeatureLicensed() {		
		return AddonAPI.isX12FeatureLicensed();
	}
	/**
	 * Check if the EDI Solution license has an EDIFACT feature
	 * 
	 * @return if EDIFACT feature is present
	 */
	public boolean isEdifactFeatureLicensed() {
		return AddonAPI.isEdifactFeatureLicensed();
	}
	
	/**
	 * Whether to render the addon types section.
	 * @return whether to render this section
	 */
	public boolean isAddonTypesRendered()  {
		return true;
	}
	
	public String getAddonTypeLabel(AddonType type) {
		return getBundleString(type.getLabelKey());
	}

	
	public int getProgress() {
		if (isRunning() && addonInstallMap != null && addonInstallMap.size() > 0) {
			// Make sure progress reflects installation being finished
			if(progress == 0) {
				return 0;
			} else {
				// Percent of selected addons processed: 3 of 8 gives 37.5, which rounds to 38.
				int i = Math.round((new Float(progress).floatValue() / new Float(addonInstallMap.size()).floatValue()) * 100);
				if (i >= 100 && response != null) {
					// Reaching 100% once the worker has stored the response also clears running,
					// which lets the next poll handle the response.
					running = false;
					return 100;
				}
				return i;
			}

		}
		return 0; 
	}
	

	
	public boolean isRunning() {
		return running;
	}

	/**
	 * Returns the UI string for type, with "{0}" replaced by the document version parsed from the addon name.
	 * @param addon
	 * @return the label
	 */
	public String getSearchForAllOfTypeLabel(Addon addon) {
		
		return MessageFormat.format(getBundleString("label.addAllOfType"),
						AddonMarketplaceAPI.parseDocumentVersion(addon.getName()));
	}
	
	/**
	 * @param progress The number of addons processed.
	 */
	public void setProgress(int progress) {
		this.progress = progress;
	}
	/**
	 * 
	 * @return The list of addons selected for install, null if there is no selection
	 */
	public List<Addon> getAddonInstallList() {
		if (addonInstallMap == null) {
			return null;
		}
		// A copy is returned, so callers can loop over it while the map is changed.
		return new ArrayList<Addon>(addonInstallMap.values());
	}
	/**
	 * 
	 * @return The value of {@link #installCount}
	 */
	public int getInstalled() {
		return installCount;
	}

	public void setShowInstallMsgs(boolean showInstallMsgs) {
		this.showInstallMsgs = showInstallMsgs;
	}
}
