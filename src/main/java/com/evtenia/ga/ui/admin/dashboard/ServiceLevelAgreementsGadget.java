/*
 * Backs a dashboard pie chart of met versus not-met service level agreement results, filtered by
 * the date range, category and agreement name held in the settings object. loadGadgetView and
 * refresh both fill the stats field through loadServiceLevelAgreementStats, and getPieChartData
 * reads that field, so stats must be loaded before the chart is built. The name dropdown is built
 * lazily by getServiceLevelAgreements and rebuilt by changeCategory from the active agreements in
 * the chosen category. Clicking a slice turns the same settings into a log-page URL and sends the
 * browser there through a script.
 */
package com.evtenia.ga.ui.admin.dashboard;

import com.evtenia.commons.CollectionsUtilities;
import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.ga.core.definitions.DateRange;
import com.evtenia.ga.core.sla.ServiceLevelAgreementAPI;
import com.evtenia.ga.core.sla.ServiceLevelAgreementCategory;
import com.evtenia.ga.core.sla.ServiceLevelAgreementStatus;
import com.evtenia.ga.data.db.dashboard.GadgetType;
import com.evtenia.ga.data.db.dashboard.ServiceLevelAgreementsSettingsVO;
import com.evtenia.ga.data.db.sla.ServiceLevelAgreementVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientActions;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.faces.model.SelectItem;

import org.primefaces.event.ItemSelectEvent;
import org.primefaces.model.chart.PieChartModel;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ServiceLevelAgreementsGadget extends GadgetUI
{
	private static Logger LOGGER = LoggerFactory.getLogger(ServiceLevelAgreementsGadget.class);
	private static final String PREVIEW_IMAGE_NAME = "servicelevelagreements.png";
	
	/**
	 * Single source of the range, category and name filters; the settings map is loaded into it
	 * and read back from it, and loading, charting and navigation all read it.
	 */
	private ServiceLevelAgreementsSettingsVO settings = new ServiceLevelAgreementsSettingsVO();
	private ServiceLevelAgreementStats stats = null;
	/**
	 * Stays null until the dropdown first asks for it, then holds the built options until
	 * changeCategory rebuilds them.
	 */
	private List<SelectItem> activeSlas = null;
	private String navigateUrl = null;

	public ServiceLevelAgreementsGadget()
	{
		
	}
	
	/**
	 * manageDashboard is unboxed, so passing null throws a NullPointerException.
	 */
	public ServiceLevelAgreementsGadget(Boolean manageDashboard, DashboardUI dashboard)
	{
		super(manageDashboard.booleanValue(), dashboard);
	}

	@Override
	public String getGadgetCode()
	{
		return GadgetType.SERVICE_LEVEL_AGREEMENTS.getCode();
	}
	
	@Override
	public void setSettingsMap(Map<String, String> settings)
	{
		this.settings.loadSettings(settings);
	}
	
	@Override
	public Map<String, String> getSettingsMap()
	{
		return this.settings.getSettingMap();
	}
	
	@Override
	public void loadGadgetView()
	{
		this.loadServiceLevelAgreementStats();
	}
	
	@Override
	public boolean validateSettings()
	{
		// No setting is checked; every combination is accepted.
		return true;
	}
	
	@Override
	public void refresh()
	{
		loadServiceLevelAgreementStats();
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
	public String getTitle()
	{
		return getBundleString("gadget.title");
	}
	
	
	@Override
	public String getPreviewImage()
	{
		return ServiceLevelAgreementsGadget.PREVIEW_IMAGE_NAME;
	}
	
	@Override
	public boolean isAuthorized()
	{
		return AdminClientUIUtilities.doesUserHaveAction(IAMAction.SERVICE_LEVEL_AGREEMENT_LOGS_VIEW);
	}

	
	public ServiceLevelAgreementStats getStats()
	{
		return this.stats;
	}
	
	public ServiceLevelAgreementsSettingsVO getSettings()
	{
		return this.settings;
	}
	
	public List<SelectItem> getServiceLevelAgreements()
	{
		if (this.activeSlas == null)
			loadServiceLevelAgreements();
		
		return this.activeSlas;
	}
	
	/**
	 * The name options depend on the category, so they are rebuilt here; the stored name is left
	 * as it was.
	 */
	public void changeCategory()
	{
		loadServiceLevelAgreements();
	}
	
	public PieChartModel getPieChartData()
	{
		PieChartModel model = new PieChartModel();
		model.setLegendPosition("w");
		model.setShowDataLabels(true);
		model.setDataFormat("value");
		model.setDiameter(150);
		model.setShadow(false);
		// The two colors apply to the slices in the order they are added below, met first.
		model.setSeriesColors("3c8214,b32727");
		String chartName = this.settings.getName();
		// "*" and "0" are the values of the all and none options built in
		// loadServiceLevelAgreements; they are shown as localized labels rather than raw codes.
		if ("*".equalsIgnoreCase(this.settings.getName()))
		{
			chartName = getBundleString("option.all");
		}
		else if ("0".equalsIgnoreCase(chartName))
		{
			chartName = getBundleString("option.none");
		}
		
		String name =
			"<span>" + getBundleString("label.source")  + ": " + this.settings.getCategory().getLabel() + "</span>"
			+ "<span>" + getBundleString("label.name") + ": " + chartName + "</span>";
			
		model.setTitle(name);

		// Insertion order sets the slice index that chartSelected receives: 0 for met, 1 for not
		// met.
		model.set(getBundleString("status.met"), this.stats.getMet());
		model.set(getBundleString("status.notMet"), this.stats.getNotMet());
		
		return model;
	}
	
	public void chartDataSelect(ItemSelectEvent event)
	{
		int index = event.getItemIndex();
		this.chartSelected(index);
	}
	
	private void chartSelected(int index)
	{
		String status = null;
		String urlPath = null;

		// Both slices open the same log page and differ only in the status filter.
		if (0 == index)
		{
			urlPath = "/goanywhere/logs/ServiceLevelAgreementsLog.xhtml";
			status = ServiceLevelAgreementStatus.MET.getCode();
		}
		else if (1 == index)
		{
			urlPath = "/goanywhere/logs/ServiceLevelAgreementsLog.xhtml";
			status = ServiceLevelAgreementStatus.NOTMET.getCode();
		}

		StringBuffer buffer = new StringBuffer(urlPath);
		// For a settings name of "Daily Backup" the URL ends with "&name=Daily+Backup"; with "*"
		// or "0" no name parameter is added, so the log page filters only by range, status and
		// source.
		buffer.append("?range=" + this.settings.getRange());
		buffer.append("&");
		buffer.append("status=" + status);
		buffer.append("&");
		buffer.append("source=" + this.settings.getCategory().getCode());
		if (!"*".equalsIgnoreCase(this.settings.getName()) && !"0".equalsIgnoreCase(this.settings.getName()))
		{
			buffer.append("&");
			buffer.append("name=" + encodeParameter(this.settings.getName()));
		}
		this.navigateUrl = buffer.toString();

		// The URL is placed inside a single-quoted script string, so the redirect happens in the
		// browser, not on the server.
		UIUtilities.executeScript("window.location.href='" + this.navigateUrl + "'");
	}
	
	private void loadServiceLevelAgreements()
	{
		// The list is replaced before the query, so after a DAOException it stays empty rather
		// than null and getServiceLevelAgreements does not retry.
		this.activeSlas = new ArrayList<>();
		try
		{
			List<ServiceLevelAgreementVO> slas = ServiceLevelAgreementAPI.getActiveServiceLevelAgreements();
			if (CollectionsUtilities.isNotEmpty(slas))
			{
				List<SelectItem> items = new ArrayList<>();
				SelectItem item = null;
				for(ServiceLevelAgreementVO slaVO : slas)
				{
					// The ALL category keeps every active agreement; any other category keeps only
					// agreements with an equal category. Value and label are both the agreement
					// name.
					if (ServiceLevelAgreementCategory.ALL.equals(this.settings.getCategory()))
					{
						item = new SelectItem(slaVO.getName(), slaVO.getName());
						items.add(item);
					}
					else if (slaVO.getCategory().equals(this.settings.getCategory()))
					{
						item = new SelectItem(slaVO.getName(), slaVO.getName());
						items.add(item);						
					}
				}
				
				// The "*" all option is put first only when at least one agreement matched;
				// otherwise the only option is "0" for none.
				if (CollectionsUtilities.isNotEmpty(items))
				{
					item = new SelectItem("*", getBundleString("option.all"));
					this.activeSlas.add(item);
					this.activeSlas.addAll(items);
				}
				else
				{
					item = new SelectItem("0", getBundleString("option.none"));
					this.activeSlas.add(item);							
				}
			}
			else
			{
				SelectItem item = new SelectItem("0", getBundleString("option.none"));
				this.activeSlas.add(item);				
			}
		}
		catch (DAOException e)
		{
			LOGGER.error(e.getMessage(), e);
		}
	}
	
	private void loadServiceLevelAgreementStats()
	{
		DateRange dateRange = new DateRange(this.settings.getRange());
		String objectId = this.settings.getName();
		// Both the all and the none choice remove the name filter by passing a null object id.
		if ("*".equalsIgnoreCase(objectId) || "0".equals(objectId))
			objectId = null;
		
		try
		{
			// The query is scoped to the admin session, the dashboard's domains and the chosen
			// category.
			this.stats = ServiceLevelAgreementAPI.getServiceLevelAgreementStats(AdminClientUIUtilities.getAdminUserSession(), dateRange, this.settings.getCategory(), null, objectId, null, this.dashboard.getDomains());
		}
		catch (DAOException e)
		{
			AdminClientActions.handleUnexpectedError();
			LOGGER.error(e.getMessage(), e);
			// After an error, stats becomes an object built with the no-argument constructor, so
			// getPieChartData still has an object to read.
			this.stats = new ServiceLevelAgreementStats();
		}
	}


	private static String encodeParameter(String value)
	{
		try
		{
			// Form-encodes the value, turning spaces into "+" and escaping "&" and "=", so a name
			// cannot break the query string.
			return URLEncoder.encode(value, StandardCharsets.UTF_8.name());
		}
		catch (UnsupportedEncodingException e)
		{
			// UTF-8 is guaranteed by the Java platform, so this branch is not expected to run.
			throw new IllegalStateException(e);
		}
	}

	private static String getBundleString(String key)
	{
		// Looks up a bundle named after this class in the current user's language; a missing key
		// throws MissingResourceException.
		return ResourceBundle.getBundle(ServiceLevelAgreementsGadget.class.getName(),AdminClientUIUtilities.getCurrentLanguage()).getString(key);
	}
}
