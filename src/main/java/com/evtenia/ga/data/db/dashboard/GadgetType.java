/*
 * Maps each gadget kind to a short code and to the UI class that renders it. GadgetDAOImpl stores
 * getCode in the gadget_type column and turns it back into a constant with parse. The two factory
 * methods build UI objects by reflection. getDefinitionInstance calls the class's no-argument
 * constructor. getImplInstance looks up a public constructor taking a Boolean and a DashboardUI.
 * Each impl class therefore has to provide whichever constructor its callers use, which is only
 * checked at run time.
 */
package com.evtenia.ga.data.db.dashboard;

import com.evtenia.ga.ui.admin.dashboard.ActiveJobsGadget;
import com.evtenia.ga.ui.admin.dashboard.ActiveSessionsGadget;
import com.evtenia.ga.ui.admin.dashboard.ActiveSessionsSummaryGadget;
import com.evtenia.ga.ui.admin.dashboard.DashboardUI;
import com.evtenia.ga.ui.admin.dashboard.ExpiringPGPKeysGadget;
import com.evtenia.ga.ui.admin.dashboard.ExpiringSSLCertsGadget;
import com.evtenia.ga.ui.admin.dashboard.FileTransferSummaryGadget;
import com.evtenia.ga.ui.admin.dashboard.GadgetUI;
import com.evtenia.ga.ui.admin.dashboard.GettingStartedGadget;
import com.evtenia.ga.ui.admin.dashboard.JobBarChartGadget;
import com.evtenia.ga.ui.admin.dashboard.JobStatsGadget;
import com.evtenia.ga.ui.admin.dashboard.ManageServicesGadget;
import com.evtenia.ga.ui.admin.dashboard.NewsGadget;
import com.evtenia.ga.ui.admin.dashboard.QuickLinksGadget;
import com.evtenia.ga.ui.admin.dashboard.RecentBlackListedIPDetailGadget;
import com.evtenia.ga.ui.admin.dashboard.RecentCompletedJobsGadget;
import com.evtenia.ga.ui.admin.dashboard.RecentFileActivityGadget;
import com.evtenia.ga.ui.admin.dashboard.RecentSecureMailActivityGadget;
import com.evtenia.ga.ui.admin.dashboard.RecentTriggersGadget;
import com.evtenia.ga.ui.admin.dashboard.RecentWebUserActivityGadget;
import com.evtenia.ga.ui.admin.dashboard.RecentWebUserLoginsGadget;
import com.evtenia.ga.ui.admin.dashboard.ServiceLevelAgreementsGadget;
import com.evtenia.ga.ui.admin.dashboard.ServiceStatisticsGadget;
import com.evtenia.ga.ui.admin.dashboard.TopGoDriveUsersGadget;
import com.evtenia.ga.ui.admin.dashboard.TopPackageSizeGadget;
import com.evtenia.ga.ui.admin.dashboard.TopSecureMailUsersGadget;
import com.evtenia.ga.ui.admin.dashboard.TopWebUserTransfersGadget;
import com.evtenia.ga.ui.admin.dashboard.UnresolvedJobsGadget;

import java.lang.reflect.InvocationTargetException;

/**
 *
 * GadgetType enumeration:
 *
 */
public enum GadgetType {
	/**
	 * The codes are the values persisted in the database, so renaming one leaves existing rows
	 * that parse cannot resolve; they must also stay unique ignoring case, because parse returns
	 * the first match.
	 */
	GETTING_STARTED("start",GettingStartedGadget.class),
	QUICK_LINKS("links", QuickLinksGadget.class),
	NEWS("news", NewsGadget.class),
	SERVICESTATISTICS("servstats", ServiceStatisticsGadget.class),
	MANAGE_SERVICES("maservices", ManageServicesGadget.class),
	ACTIVE_SESSIONS_SUMMARY("asessionss", ActiveSessionsSummaryGadget.class),
	ACTIVE_SESSIONS("asessions", ActiveSessionsGadget.class),
	JOB_STATS("jobstats", JobStatsGadget.class),
	ACTIVE_JOBS("ajobs", ActiveJobsGadget.class),
	JOB_BAR_CHART("jbc", JobBarChartGadget.class),
	RECENT_COMPLETED_JOBS("rcjobs", RecentCompletedJobsGadget.class),
	FILE_TRANSFER_SUMMARY("fltransumm", FileTransferSummaryGadget.class),
	RECENT_FILE_ACTIVITY("rflactv", RecentFileActivityGadget.class),
	RECENT_WEB_USER_LOGINS("rwul", RecentWebUserLoginsGadget.class),
	RECENT_WEB_USER_ACTIVITY("rwuactv", RecentWebUserActivityGadget.class),
	RECENT_SECUREMAIL_PACKAGES("rsmpkgs", RecentSecureMailActivityGadget.class),
	RECENT_BLACKLISTED_IPS("rblipd", RecentBlackListedIPDetailGadget.class),
	RECENT_TRIGGERS("rtriggers", RecentTriggersGadget.class),
	TOP_WEB_USER_TRANSFERS("twut", TopWebUserTransfersGadget.class),
	GODRIVE_TOP_USERS("topgdusers", TopGoDriveUsersGadget.class),
	SECUREMAIL_TOP_USERS("topsmusers", TopSecureMailUsersGadget.class),
	SECUREMAIL_TOP_PACKAGES("topsmpkgs", TopPackageSizeGadget.class),
	EXPIRING_SSL_CERTIFICATES("essl", ExpiringSSLCertsGadget.class),
	EXPIRING_PGP_KEYS("epgp", ExpiringPGPKeysGadget.class),
	UNRESOLVED_JOBS("ujobs", UnresolvedJobsGadget.class),
	SERVICE_LEVEL_AGREEMENTS("sla", ServiceLevelAgreementsGadget.class);

	private String code = null;
	private Class<?> impl = null;

	private GadgetType(final String code, final Class<?> impl) {
		this.code = code;
		this.impl = impl;
	}

	public String getCode() {
		return this.code;
	}

	/**
	 * Class.newInstance needs an accessible no-argument constructor and passes on any exception
	 * that constructor throws.
	 */
	public GadgetUI getDefinitionInstance()
			throws InstantiationException, IllegalAccessException {
		return (GadgetUI) this.impl.newInstance();
	}

	public GadgetUI getImplInstance(final boolean small, final DashboardUI dashboard)
			throws InstantiationException, IllegalAccessException,
			SecurityException, NoSuchMethodException,
			IllegalArgumentException, InvocationTargetException {
		// The lookup needs parameter types of exactly Boolean and DashboardUI, so a constructor
		// declared with a primitive boolean does not match and NoSuchMethodException is thrown;
		// small is autoboxed, and any exception thrown inside the constructor arrives as
		// InvocationTargetException.
		return (GadgetUI) this.impl.getConstructor(Boolean.class, DashboardUI.class).newInstance(small, dashboard);
	}

	/**
	 * Linear, case-insensitive scan over all constants, so "JBC" returns JOB_BAR_CHART; a null
	 * code matches nothing because equalsIgnoreCase(null) is false, and it ends in "Invalid gadget
	 * type: null".
	 */
	public static GadgetType parse(final String code) {
		for (GadgetType type : GadgetType.values()) {
			if (type.getCode().equalsIgnoreCase(code)) {
				return type;
			}
		}

		throw new IllegalArgumentException("Invalid gadget type: " + code);
	}
}
