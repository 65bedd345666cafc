/*
 * Dashboard gadget that lists active jobs and the number of queued jobs for the domains of the
 * dashboard that owns it. Both loadGadgetView and refresh run loadJobs, which fills activeJobs and
 * queuedJobCount; the view reads them through the getters. Settings arrive as a string map through
 * setSettingsMap into the settings VO and go back out through getSettingsMap.
 */
package com.evtenia.ga.ui.admin.dashboard;

import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.services.UserSession;
import com.evtenia.ga.core.job.JobAPI;
import com.evtenia.ga.data.db.dashboard.ActiveJobsSettingsVO;
import com.evtenia.ga.data.db.dashboard.GadgetType;
import com.evtenia.ga.data.db.job.ActiveJobVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientActions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActiveJobsGadget extends GadgetUI {
	private static Logger LOGGER = LoggerFactory.getLogger(ActiveJobsGadget.class);

	private static final String PREVIEW_IMAGE_NAME = "activeJobs.png";

	private ActiveJobsSettingsVO settings = new ActiveJobsSettingsVO();

	/**
	 * Null until loadJobs first runs. Each load then sets it to an empty list before fetching, so
	 * a failed fetch leaves it empty rather than holding the previous result.
	 */
	private List<ActiveJobVO> activeJobs = null;

	/**
	 * Refreshed by loadJobs together with activeJobs. It keeps its previous value if the fetch
	 * throws.
	 */
	private int queuedJobCount = 0;

	public ActiveJobsGadget() {

	}

	public ActiveJobsGadget(Boolean manageDashboard, DashboardUI dashboardUI) {
		super(manageDashboard, dashboardUI);
	}

	public String getGadgetCode() {
		return GadgetType.ACTIVE_JOBS.getCode();
	}

	public void setSettingsMap(Map<String, String> settings) {
		this.settings.loadSettings(settings);
	}

	public void loadGadgetView() {
		loadJobs();
	}

	public boolean isAuthorized() {
		return AdminClientUIUtilities.doesUserHaveAction(IAMAction.JOBS_VIEW);
	}

	public String getTitle() {
		return getBundleString("gadget.title");
	}

	public String getPreviewImage() {
		return PREVIEW_IMAGE_NAME;
	}

	public boolean isEditEnabled() {
		return true;
	}

	public boolean isRefreshEnabled() {
		return true;
	}

	@Override
	public boolean isGoToLinkEnabled() {
		return true;
	}

	@Override
	public String getGoToLinkUrl() {
		return "/jobs/ActiveJobs.xhtml";
	}

	public Map<String, String> getSettingsMap() {
		return settings.getSettingMap();
	}

	public void refresh() {
		loadJobs();
	}

	public boolean validateSettings() {
		return true;
	}

	public List<ActiveJobVO> getActiveJobs() {
		return activeJobs;
	}

	public void loadJobs() {

		activeJobs = new ArrayList<ActiveJobVO>();

		String userName = null;
		// Users without the manage-all-jobs action have their own user name passed as a filter to
		// getActiveJobs. For users who have it, userName stays null and no user name is passed.
		if (!AdminClientUIUtilities.doesUserHaveAction(IAMAction.JOBS_MANAGEALLJOBS)) {
			userName = AdminClientUIUtilities.getCurrentUser();
		}
		UserSession adminUserSession = AdminClientUIUtilities.getAdminUserSession();

		try {
			activeJobs = JobAPI.getActiveJobs(adminUserSession, userName, null, 0, this.dashboard.getDomains(), 0, 0);
			queuedJobCount = JobAPI.getQueuedJobCount(adminUserSession, 0, this.dashboard.getDomains());
		} catch (Throwable t) {
			AdminClientActions.handleUnexpectedError();
			LOGGER.error(t.getMessage(), t);
		}
	}

	public ActiveJobsSettingsVO getSettings() {
		return settings;
	}

	public void setSettings(ActiveJobsSettingsVO settings) {
		this.settings = settings;
	}

	public int getQueuedJobCount() {
		return queuedJobCount;
	}

	/**
	 * Looks up the bundle named after this class in the current user's language.
	 * ResourceBundle.getString throws MissingResourceException if the key is absent.
	 */
	protected static String getBundleString(String resourceId) {
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.dashboard.ActiveJobsGadget", AdminClientUIUtilities.getCurrentLanguage()).getString(resourceId);
	}

}
