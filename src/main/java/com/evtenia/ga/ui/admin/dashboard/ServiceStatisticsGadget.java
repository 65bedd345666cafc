/*
 * Backs a dashboard pie chart that totals upload and download events for the protocols and date
 * range chosen in settings. loadGadgetView, refresh and changeService all call loadStatistics,
 * which parses the range, keeps only the protocols the current user may see, queries event counts
 * per event code for the dashboard's domains, and folds them into two totals. getChartData builds
 * the chart from the stored result every time it is called. getAvailableProtocols turns the
 * protocols offered by the settings into dropdown options with localized labels.
 */
package com.evtenia.ga.ui.admin.dashboard;

import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.j2ee.forms.AuditLogStatistics;
import com.evtenia.ga.core.definitions.DateRange;
import com.evtenia.ga.core.definitions.DateRangeType;
import com.evtenia.ga.core.logs.GlobalSearchAPI;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexEvent;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexProtocol;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexUtilities;
import com.evtenia.ga.data.db.dashboard.GadgetType;
import com.evtenia.ga.data.db.dashboard.ServiceStatisticSettingsVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.core.UIUtilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.faces.model.SelectItem;

import org.primefaces.model.chart.PieChartModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceStatisticsGadget extends GadgetUI
{
	private static Logger LOGGER = LoggerFactory.getLogger(ServiceStatisticsGadget.class);
	private static final String PREVIEW_IMAGE_NAME = "servicestatistics.png";

	private ServiceStatisticSettingsVO settings = new ServiceStatisticSettingsVO();
	/**
	 * Null until loaded, and null again after a load that found no authorized protocol or failed.
	 */
	private AuditLogStatistics stats = null;

	public ServiceStatisticsGadget()
	{

	}

	public ServiceStatisticsGadget(Boolean manageDashboard, DashboardUI dashboard)
	{
		super(manageDashboard.booleanValue(), dashboard);
	}

	@Override
	public String getGadgetCode()
	{
		return GadgetType.SERVICESTATISTICS.getCode();
	}

	@Override
	public void setSettingsMap(Map<String, String> settings)
	{
		this.settings.loadSettings(settings);
	}

	@Override
	public void loadGadgetView()
	{
		this.loadStatistics();
	}

	@Override
	public boolean isAuthorized()
	{
		// The gadget is shown if the user may view the logs of at least one of the eight listed
		// protocols.
		return
			(AdminClientUIUtilities.doesUserHaveAction(IAMAction.AS2LOGS_VIEW) ||
			AdminClientUIUtilities.doesUserHaveAction(IAMAction.AS4LOGS_VIEW) ||
			AdminClientUIUtilities.doesUserHaveAction(IAMAction.FTPLOGS_VIEW) ||
			AdminClientUIUtilities.doesUserHaveAction(IAMAction.FTPSLOGS_VIEW) ||
			AdminClientUIUtilities.doesUserHaveAction(IAMAction.GOFASTLOGS_VIEW) ||
			AdminClientUIUtilities.doesUserHaveAction(IAMAction.HTTPSLOGS_VIEW) ||
			AdminClientUIUtilities.doesUserHaveAction(IAMAction.SFTPLOGS_VIEW) ||
			AdminClientUIUtilities.doesUserHaveAction(IAMAction.PESITLOGS_VIEW));
	}

	@Override
	public String getTitle()
	{
		return getBundleString("gadget.title");
	}

	@Override
	public String getPreviewImage()
	{
		return ServiceStatisticsGadget.PREVIEW_IMAGE_NAME;
	}

	@Override
	public boolean isEditEnabled()
	{
		return true;
	}

	@Override
	public boolean isRefreshEnabled()
	{
		return true;
	}

	@Override
	public boolean isGoToLinkEnabled()
	{
		return false;
	}

	@Override
	public String getGoToLinkUrl()
	{
		return null;
	}
	
	@Override
	public Map<String, String> getSettingsMap()
	{
		return this.settings.getSettingMap();
	}

	@Override
	public void refresh()
	{
		loadStatistics();
	}

	@Override
	public boolean validateSettings()
	{
		return true;
	}

	public void changeService()
	{
		this.loadStatistics();
	}

	public void loadStatistics()
	{
		// The stored range string is parsed into a range type before the concrete start and end
		// times are computed.
		DateRangeType type = DateRangeType.parse(this.settings.getRange());
		DateRange range = new DateRange(type);
		this.stats = getStats(this.settings.getProtocolList(), range);
	}

	public ServiceStatisticSettingsVO getSettings()
	{
		return this.settings;
	}

	/**
	 * Replacing the settings does not reload stats; loadStatistics must be called again.
	 */
	public void setSettings(ServiceStatisticSettingsVO settings)
	{
		this.settings = settings;
	}

	public AuditLogStatistics getStats()
	{
		return this.stats;
	}

	private AuditLogStatistics getStats(List<GlobalIndexProtocol> protocols, DateRange dateRange)
	{
		AuditLogStatistics stats = null;
		List<GlobalIndexProtocol> authorizedList = GlobalIndexUtilities.getAuthorizedProtocolList(protocols, AdminClientUIUtilities.getCurrentUserId());
		// With no authorized protocol the query is skipped and null is returned.
		if (authorizedList.size() > 0)
		{
			try
			{
				// The count query receives only the protocols the user is authorized for.
				Map<String, Integer> countMap = GlobalSearchAPI.getEventCount(dateRange.getStartTime(), dateRange.getEndTime(), authorizedList, dashboard.getDomains());

				int countUploads = 0;
				int countDownloads = 0;

				// Keys are matched case-insensitively: upload, push and send add to uploads;
				// download, pull and receive add to downloads; other keys are ignored. For counts
				// {UPLOAD: 5, SEND: 2, PULL: 3} the result is 7 uploads and 3 downloads.
				for(String key : countMap.keySet())
				{
					if (key.equalsIgnoreCase(GlobalIndexEvent.UPLOAD.getCode()))
					{
						countUploads += (countMap.get(key)).intValue();
					}
					if (key.equalsIgnoreCase(GlobalIndexEvent.DOWNLOAD.getCode()))
					{
						countDownloads += (countMap.get(key)).intValue();
					}
					if (key.equalsIgnoreCase(GlobalIndexEvent.PUSH.getCode()))
					{
						countUploads += (countMap.get(key)).intValue();
					}
					if (key.equalsIgnoreCase(GlobalIndexEvent.PULL.getCode()))
					{
						countDownloads += (countMap.get(key)).intValue();
					}
					if (key.equalsIgnoreCase(GlobalIndexEvent.RECEIVE.getCode()))
					{
						countDownloads += (countMap.get(key)).intValue();
					}
					if (key.equalsIgnoreCase(GlobalIndexEvent.SEND.getCode()))
					{
						countUploads += (countMap.get(key)).intValue();
					}
				}

				// Only the first two counts are filled; the last two are passed as zero.
				stats = new AuditLogStatistics(countUploads, countDownloads, 0, 0);
			}
			catch(Exception e)
			{
				UIUtilities.addError(e);
				LOGGER.error("Error retrieving event counts", e);
			}
		}
		return stats;
	}

	/**
	 * The chart has no slices when stats is null after an unauthorized or failed load.
	 */
	private PieChartModel getPieDataSet(AuditLogStatistics stats)
	{
		PieChartModel model = new PieChartModel();
		model.setLegendPosition("w");
		model.setShowDataLabels(true);
		model.setDataFormat("value");
		model.setDiameter(135);
		model.setShadow(false);
		model.setMouseoverHighlight(false);
		if (stats != null)
		{
			model.set(getBundleString("event.uploads"), stats.getUploads());
			model.set(getBundleString("event.downloads"), stats.getDownloads());
		}
		// Colors follow slice order, uploads first.
		model.setSeriesColors("3c8214,034ea2");

		return model;
	}

	public PieChartModel getChartData()
	{
		PieChartModel model = getPieDataSet(this.getStats());
		return model;
	}

	public List<SelectItem> getAvailableProtocols()
	{
		List<GlobalIndexProtocol> protocols = this.settings.getAvailableProtocolList();
		List<SelectItem> list = new ArrayList<>(protocols.size());

		for (GlobalIndexProtocol proto : protocols)
		{
			// Each protocol needs a bundle key built from its name; a missing key throws
			// MissingResourceException.
			String name = getBundleString("option.protocol." + proto.getName());
			SelectItem item = new SelectItem(proto.getCode(), name);
			list.add(item);
		}
		return list;
	}

	protected static String getBundleString(String key)
	{
		// Bundle named after this class, read in the current user's language.
		return ResourceBundle.getBundle(ServiceStatisticsGadget.class.getName(),AdminClientUIUtilities.getCurrentLanguage()).getString(key);
	}
}
