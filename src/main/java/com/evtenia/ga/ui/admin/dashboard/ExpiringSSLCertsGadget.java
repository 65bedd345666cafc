package com.evtenia.ga.ui.admin.dashboard;

import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.ga.core.definitions.DateRange;
import com.evtenia.ga.core.definitions.DateRangeType;
import com.evtenia.ga.core.key.KeyAPI;
import com.evtenia.ga.data.db.dashboard.ExpiringSSLCertsSettingsVO;
import com.evtenia.ga.data.db.dashboard.GadgetType;
import com.evtenia.ga.data.db.kms.cert.ExpiringCertificateKeyVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.UIUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class ExpiringSSLCertsGadget.
 */
public class ExpiringSSLCertsGadget extends GadgetUI {
	
	/** The logger. */
	private static Logger LOGGER = LoggerFactory.getLogger(ExpiringSSLCertsGadget.class);

	/** The Constant PREVIEW_IMAGE_NAME. */
	private static final String PREVIEW_IMAGE_NAME = "expiringSSLCerts.png";
	
	/** The settings. */
	private ExpiringSSLCertsSettingsVO settings = new ExpiringSSLCertsSettingsVO();
	
	/** The expiring keys. */
	private List<ExpiringCertificateKeyVO> expiringKeys = null;
	
	private boolean error=false;
	
	/**
	 * Instantiates a new expiring SSL certs gadget.
	 */
	public ExpiringSSLCertsGadget() {
		
	}

	/**
	 * Instantiates a new expiring SSL certs gadget.
	 *
	 * @param manageDashboard the manage dashboard
	 * @param dashboard the dashboard
	 */
	public ExpiringSSLCertsGadget(Boolean manageDashboard, DashboardUI dashboard) {
		super(manageDashboard, dashboard);
	}

	/* (non-Javadoc)
	 * @see com.evtenia.ga.ui.admin.dashboard.GadgetUI#getGadgetCode()
	 */
	@Override
	public String getGadgetCode() {
		return GadgetType.EXPIRING_SSL_CERTIFICATES.getCode();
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
		// This gadget accepts the key vault system permission in addition to the two permissions
		// that the PGP gadget accepts.
		return AdminClientUIUtilities.doesUserHaveAction(IAMAction.KEYVAULTS_MANAGEKEYVAULTS) || AdminClientUIUtilities.doesUserHaveAction(IAMAction.KEYVAULTS_MANAGESYSTEM) || AdminClientUIUtilities.doesUserHaveAction(IAMAction.FILEBASEDKEYS_MANAGE);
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
	 * Gets the expiring keys.
	 *
	 * @return the expiring keys
	 */
	public List<ExpiringCertificateKeyVO> getExpiringKeys() {
		return expiringKeys;
	}

	/**
	 * Load keys.
	 */
	public void loadKeys() {
		// The error flag is cleared first so that a successful refresh removes the error state
		// left by an earlier failure.
		error=false;
		expiringKeys = new ArrayList<ExpiringCertificateKeyVO>();
		
		// The range is parsed outside the try block, so a failure in parse or in the DateRange
		// constructor propagates to the caller instead of setting the error flag.
		DateRangeType rangeType=DateRangeType.parse(settings.getRange());
		DateRange range=new DateRange(rangeType);
		try {
			 long endTimeInMillis=range.getEndTimeInMillis();
			 long startTimeInMillis=range.getStartTimeInMillis();
			 List domains=AdminClientUIUtilities.getSelectedDomains();
			 int userId=AdminClientUIUtilities.getCurrentUserId();
			
			 expiringKeys =KeyAPI.getExpiringCertificates(Long.valueOf(startTimeInMillis), Long.valueOf(endTimeInMillis), domains, userId);
		} 
		catch(Throwable e){
			error=true;
			UIUtilities.addError(e, true);
			LOGGER.error(e.getMessage(),e);
		}
	}
	
	/**
	 * Gets the settings.
	 *
	 * @return the settings
	 */
	public ExpiringSSLCertsSettingsVO getSettings() {
		return settings;
	}

	/**
	 * Sets the settings.
	 *
	 * @param settings the new settings
	 */
	public void setSettings(ExpiringSSLCertsSettingsVO settings) {
		this.settings = settings;
	}

	public boolean isError() {
		return error;
	}

	/**
	 * Gets the bundle string.
	 *
	 * @param key the key
	 * @return the bundle string
	 */
	protected static String getBundleString(String key){
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.dashboard.ExpiringSSLCertsGadget", AdminClientUIUtilities.getCurrentLanguage()).getString(key);
	}
	
}
