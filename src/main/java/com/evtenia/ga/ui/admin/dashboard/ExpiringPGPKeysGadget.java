package com.evtenia.ga.ui.admin.dashboard;

import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.ga.core.definitions.DateRange;
import com.evtenia.ga.core.definitions.DateRangeType;
import com.evtenia.ga.core.key.ExpiringPGPKeyVO;
import com.evtenia.ga.core.key.KeyAPI;
import com.evtenia.ga.data.db.dashboard.ExpiringPGPKeysSettingsVO;
import com.evtenia.ga.data.db.dashboard.GadgetType;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientActions;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class ExpiringPGPKeysGadget.
 */
public class ExpiringPGPKeysGadget extends GadgetUI {
	
	/** The logger. */
	private static Logger LOGGER = LoggerFactory.getLogger(ExpiringPGPKeysGadget.class);

	/** The Constant PREVIEW_IMAGE_NAME. */
	private static final String PREVIEW_IMAGE_NAME = "expiringPGPKeys.png";
	
	/** The settings. */
	private ExpiringPGPKeysSettingsVO settings = new ExpiringPGPKeysSettingsVO();
	
	/** The keys. */
	private List<ExpiringPGPKeyVO> keys = null;
	
	/** The error. */
	private boolean error = false;

	/**
	 * Instantiates a new expiring PGP keys gadget.
	 */
	public ExpiringPGPKeysGadget() {
		
	}

	/**
	 * Instantiates a new expiring PGP keys gadget.
	 *
	 * @param manageDashboard the manage dashboard
	 * @param dashboard the dashboard
	 */
	public ExpiringPGPKeysGadget(Boolean manageDashboard, DashboardUI dashboard) {
		super(manageDashboard, dashboard);
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.ui.admin.dashboard.GadgetUI#getGadgetCode()
	 */
	@Override
	public String getGadgetCode() {
		return GadgetType.EXPIRING_PGP_KEYS.getCode();
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.ui.admin.dashboard.GadgetUI#setSettingsMap(java.util.Map)
	 */
	@Override
	public void setSettingsMap(Map<String, String> map) {
		settings.loadSettings(map);
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.ui.admin.dashboard.GadgetUI#loadGadgetView()
	 */
	@Override
	public void loadGadgetView() {
		loadKeys();
	}
	
	/* (non-Javadoc)
	 * @see com.evtenia.ga.ui.admin.dashboard.GadgetUI#isAuthorized()
	 */
	@Override
	public boolean isAuthorized() {
		// Either the key vault permission or the file-based key permission is enough to see this
		// gadget.
		return AdminClientUIUtilities.doesUserHaveAction(IAMAction.KEYVAULTS_MANAGEKEYVAULTS) || AdminClientUIUtilities.doesUserHaveAction(IAMAction.FILEBASEDKEYS_MANAGE);
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.ui.admin.dashboard.GadgetUI#getTitle()
	 */
	@Override
	public String getTitle() {
		return getBundleString("gadget.title");
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.ui.admin.dashboard.GadgetUI#getPreviewImage()
	 */
	public String getPreviewImage() {
		return PREVIEW_IMAGE_NAME;
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.ui.admin.dashboard.GadgetUI#isEditEnabled()
	 */
	@Override
	public boolean isEditEnabled() {
		return true;
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.ui.admin.dashboard.GadgetUI#isRefreshEnabled()
	 */
	@Override
	public boolean isRefreshEnabled() {
		return true;
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.ui.admin.dashboard.GadgetUI#isGoToLinkEnabled()
	 */
	@Override
	public boolean isGoToLinkEnabled() {
		return false;
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.ui.admin.dashboard.GadgetUI#getGoToLinkUrl()
	 */
	@Override
	public String getGoToLinkUrl() {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.ui.admin.dashboard.GadgetUI#getSettingsMap()
	 */
	@Override
	public Map<String, String> getSettingsMap() {
		return settings.getSettingMap();
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.ui.admin.dashboard.GadgetUI#refresh()
	 */
	@Override
	public void refresh() {
		loadKeys();
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.ui.admin.dashboard.GadgetUI#validateSettings()
	 */
	@Override
	public boolean validateSettings() {
		return true;
	}
	
	/**
	 * Gets the settings.
	 *
	 * @return the settings
	 */
	public ExpiringPGPKeysSettingsVO getSettings() {
		return settings;
	}

	/**
	 * Sets the settings.
	 *
	 * @param settings the new settings
	 */
	public void setSettings(ExpiringPGPKeysSettingsVO settings) {
		this.settings = settings;
	}

	/**
	 * Gets the keys.
	 *
	 * @return the keys
	 */
	public List<ExpiringPGPKeyVO> getKeys() {
		return keys;
	}

	/**
	 * Sets the keys.
	 *
	 * @param keys the new keys
	 */
	public void setKeys(List<ExpiringPGPKeyVO> keys) {
		this.keys = keys;
	}
	
	/**
	 * Load keys.
	 */
	private void loadKeys() {
		// The list is reset before the query so that if the query throws, the view shows an empty
		// list rather than the results of the previous load.
		keys = new ArrayList<ExpiringPGPKeyVO>();
		 	
		 try {
			 // Both the range lookup and the domain lookup sit inside the try block, so an
			 // unparseable range setting is reported through the catch blocks and does not escape
			 // from loadKeys.
			 DateRangeType rangeType=DateRangeType.parse(settings.getRange());
			 DateRange range=new DateRange(rangeType);
			 long endTimeInMillis=range.getEndTimeInMillis();
			 long startTimeInMillis=range.getStartTimeInMillis();
			 List domains=AdminClientUIUtilities.getSelectedDomains();
			 int userId=AdminClientUIUtilities.getCurrentUserId();
			 
			 keys =KeyAPI.getExpiringPGPKeys(Long.valueOf(startTimeInMillis), Long.valueOf(endTimeInMillis), domains, userId);
		 } 
		 catch(FileNotFoundException e){
			 // The error flag is only ever set to true here and is never cleared on a later
			 // successful load; the SSL gadget resets it at the start of each load.
			 error=true;
			 UIUtilities.addError(e, true);
			 LOGGER.error("Error loading default pgp public/secret key ring",e);
		 }
		 catch(Throwable e){
			 error=true;
			 AdminClientActions.handleUnexpectedError();
			 LOGGER.error(e.getMessage(),e);
		 }
	}

	/**
	 * Checks if is error.
	 *
	 * @return true, if is error
	 */
	public boolean isError() {
		return error;
	}

	/**
	 * Sets the error.
	 *
	 * @param error the new error
	 */
	public void setError(boolean error) {
		this.error = error;
	}
	
	/**
	 * Gets the bundle string.
	 *
	 * @param key the key
	 * @return the bundle string
	 */
	protected static String getBundleString(String key){
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.dashboard.ExpiringPGPKeysGadget", AdminClientUIUtilities.getCurrentLanguage()).getString(key);
	}

}
