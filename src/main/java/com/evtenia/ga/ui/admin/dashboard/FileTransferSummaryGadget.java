/*
 * Builds a bar chart of file transfer counts for a dashboard gadget. Loading and refreshing both
 * re-read the date range and grouping from the settings object. They keep only the selected
 * modules the current user may see, then ask the global search API for counts grouped by hour, day
 * of month, day of week or month across the dashboard's domains, caching the result in stats. The
 * page then reads getChartData, which turns the cached rows into one bar series with a y axis
 * rounded up to a multiple of four. It also reads getAvailableModules, which fills the module
 * picker with localized, sorted labels.
 */
package com.evtenia.ga.ui.admin.dashboard;

import com.evtenia.dpa.dao.DAOException;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.ga.core.definitions.DateRange;
import com.evtenia.ga.core.definitions.DateRangeType;
import com.evtenia.ga.core.logs.GlobalSearchAPI;
import com.evtenia.ga.data.db.auditlog.FileTransferActivity;
import com.evtenia.ga.data.db.auditlog.FileTransferItem;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexModule;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexUtilities;
import com.evtenia.ga.data.db.dashboard.FileTransferSummarySettingsVO;
import com.evtenia.ga.data.db.dashboard.GadgetType;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientActions;
import com.evtenia.ga.ui.core.comparator.SelectItemComparator;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.faces.model.SelectItem;

import org.primefaces.model.chart.Axis;
import org.primefaces.model.chart.AxisType;
import org.primefaces.model.chart.BarChartModel;
import org.primefaces.model.chart.ChartSeries;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileTransferSummaryGadget extends GadgetUI {

	private static Logger LOGGER=LoggerFactory.getLogger(FileTransferSummaryGadget.class);
	private static final String PREVIEW_IMAGE_NAME = "filetransfersummary.png";
	
	/**
	 * Holds the range, grouping and module choices; setSettingsMap loads a stored map into this
	 * instance and getSettingsMap reads it back.
	 */
	private FileTransferSummarySettingsVO settings=new FileTransferSummarySettingsVO();
	
	/**
	 * Result of the last load; stays null until loadGadgetView or refresh runs, and getChartData
	 * reads it.
	 */
	private FileTransferActivity stats=null;
	
	public FileTransferSummaryGadget() {
	
	}
	
	/**
	 * The Boolean is unboxed when passed to the superclass constructor, so it must not be null.
	 */
	public FileTransferSummaryGadget(Boolean manageDashboard, DashboardUI dashboard) {
		super(manageDashboard, dashboard);
	}
	
	@Override
	public String getGadgetCode() {
		return GadgetType.FILE_TRANSFER_SUMMARY.getCode();
	}

	@Override
	public void setSettingsMap(Map<String, String> map) {
		settings.loadSettings(map);
	}
	
	@Override
	public void loadGadgetView() {
		loadStatistics();
	}
	
	@Override
	public boolean isAuthorized() {
		// Visible to a user holding any one of eleven log or job view actions; the checks stop at
		// the first match.
		boolean rc = AdminClientUIUtilities.doesUserHaveAction(IAMAction.AS2LOGS_VIEW) ||
				AdminClientUIUtilities.doesUserHaveAction(IAMAction.AS4LOGS_VIEW) ||
				AdminClientUIUtilities.doesUserHaveAction(IAMAction.FTPLOGS_VIEW) ||
				AdminClientUIUtilities.doesUserHaveAction(IAMAction.FTPSLOGS_VIEW) ||
				AdminClientUIUtilities.doesUserHaveAction(IAMAction.GODRIVELOGS_VIEW) ||
				AdminClientUIUtilities.doesUserHaveAction(IAMAction.GOFASTLOGS_VIEW) ||
				AdminClientUIUtilities.doesUserHaveAction(IAMAction.JOBS_VIEW) ||
				AdminClientUIUtilities.doesUserHaveAction(IAMAction.HTTPSLOGS_VIEW) ||
				AdminClientUIUtilities.doesUserHaveAction(IAMAction.SFTPLOGS_VIEW) ||
				AdminClientUIUtilities.doesUserHaveAction(IAMAction.TRIGGERLOGS_VIEW)|| 
				AdminClientUIUtilities.doesUserHaveAction(IAMAction.PESITLOGS_VIEW);
		return rc;
		
	}

	@Override
	public String getTitle() {
		return getBundleString("gadget.title");
	}

	public String getPreviewImage() {
		return PREVIEW_IMAGE_NAME;
	}

	@Override
	public boolean isEditEnabled() {
		return true;
	}

	@Override
	public boolean isRefreshEnabled() {
		return true;
	}

	@Override
	public boolean isGoToLinkEnabled() {
		return false;
	}

	@Override
	public String getGoToLinkUrl() {
		return null;
	}

	@Override
	public Map<String, String> getSettingsMap() {
		return settings.getSettingMap();
	}

	@Override
	public void refresh() {
		loadStatistics();
	}

	/**
	 * No checks are made, so save in the superclass always goes on to persist the settings.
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
	public FileTransferSummarySettingsVO getSettings() {
		return settings;
	}

	/**
	 * Sets the settings.
	 *
	 * @param settings the new settings
	 */
	public void setSettings(FileTransferSummarySettingsVO settings) {
		this.settings = settings;
	}

	
	/**
	 * Gets the stats.
	 *
	 * @return the stats
	 */
	public FileTransferActivity getStats() {
		return stats;
	}
	
	private void loadStatistics(){
		 // Start and end are computed on every load rather than kept, so each refresh recomputes
		 // them from the range type.
		 DateRangeType rangeType=DateRangeType.parse(settings.getRange());
		 DateRange range=new DateRange(rangeType);
		 
		 stats=getFileTransferStats(range.getStartTimeInMillis(),range.getEndTimeInMillis());
	}
	
	private FileTransferActivity getFileTransferStats(long startTimeMillis, long endTimeMillis){
		FileTransferActivity rc=new FileTransferActivity();
		
		Timestamp from=new Timestamp(startTimeMillis);
		Timestamp to=new Timestamp(endTimeMillis);
	    int userId=AdminClientUIUtilities.getCurrentUserId();
		// Drops selected modules the user is not authorized for; if none remain, no query runs and
		// the returned activity has no rows set.
		List rootModulesCodes = GlobalIndexUtilities.getAuthorizedModuleList(settings.getModuleList(), userId);
		
		// The grouping string picks which of four count queries runs; a value matching none of
		// them also leaves rows unset.
		JobBarChartByType by=JobBarChartByType.parse(settings.getBy());
		
		if(rootModulesCodes.size()>0){
			try {
				if(JobBarChartByType.HOUR == by){
					rc.setRows(GlobalSearchAPI.getTransferCountByHour(AdminClientUIUtilities.getAdminUserSession(),
							from, to, rootModulesCodes, dashboard.getDomains()));
				}
				else if(JobBarChartByType.DAY_OF_MONTH == by){
					rc.setRows(GlobalSearchAPI.getTransferCountByDayOfMonth(AdminClientUIUtilities.getAdminUserSession(),
							from, to, rootModulesCodes, dashboard.getDomains()));
				}
				else if(JobBarChartByType.DAY_OF_WEEK == by){
					rc.setRows(GlobalSearchAPI.getTransferCountByDayOfWeek(AdminClientUIUtilities.getAdminUserSession(),
							from, to, rootModulesCodes, dashboard.getDomains()));
				}
				else if(JobBarChartByType.MONTH == by){
					rc.setRows(GlobalSearchAPI.getTransferCountByMonth(AdminClientUIUtilities.getAdminUserSession(),
							from, to, rootModulesCodes, dashboard.getDomains()));
				}
			}
			catch(DAOException e){
				 // A query failure is reported through the generic error handler and logged, and
				 // the activity is still returned rather than an exception rethrown.
				 AdminClientActions.handleUnexpectedError();
				 LOGGER.error(e.getMessage(),e);
			}
		}
		
		return rc;
	}
	
	/**
	 * Gets the bar chart data.
	 *
	 * @return the bar chart data
	 */
	public BarChartModel getChartData(){
		return getBarChartModel(getStats());
	}
	
	
	private BarChartModel getBarChartModel(FileTransferActivity a){
		BarChartModel rc=new BarChartModel();
		
		// The datatip shows the second value of each point, the transfer count, as an integer.
		rc.setDatatipFormat("%2$d");
		rc.setShadow(false);
		rc.setSeriesColors("599ece");
		rc.setMouseoverHighlight(false);
		ChartSeries series = new ChartSeries();
		
		// Tracks the largest count for the y axis; counts 3, 9 and 5 give 9, which the loop below
		// raises to 12, while a maximum of 8 or an empty row list stays as is.
		int ymax=0;
		for(FileTransferItem item:a.getRows()){
			series.set(item.getKey(), item.getCount());
			if(item.getCount()>ymax){
				ymax=item.getCount();
			}
		}
		
	   // round the y axis maximum up to a multiple of 4
	   while((ymax%4) != 0){
		  ymax++;
	   }
	   
	   // The x axis label comes from the same grouping setting that chose the query, so both stay
	   // in step.
	   rc.getAxis(AxisType.X).setLabel(JobBarChartByType.parse(settings.getBy()).getLabel());
	   Axis yAxis=rc.getAxis(AxisType.Y);
	   yAxis.setLabel(getBundleString("label.transfers"));
	   yAxis.setMin(0);
	   yAxis.setMax(ymax);
	   
	   rc.addSeries(series);
		
		return rc;
	}
	
	public List<SelectItem> getAvailableModules(){
  	  List<GlobalIndexModule> l=settings.getAvailableModulesList();
  	  List<SelectItem> rc=new ArrayList<SelectItem>(l.size());
  	  for(GlobalIndexModule module:l){
  		  // Each option's value is the module code and its label is the bundle text under
  		  // option.module plus the module name; a missing key makes getString throw
  		  // MissingResourceException.
  		  String name=getBundleString("option.module."+module.getName());
  		  rc.add(new SelectItem(module.getCode(),name));
  	  }
  	  Collections.sort(rc, new SelectItemComparator());
  	  return rc;
    }
	
	/**
	 * Looks up this gadget's resource bundle for the current language on each call; getString
	 * throws MissingResourceException when the key is absent.
	 */
	protected static String getBundleString(String key){
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.dashboard.FileTransferSummaryGadget", AdminClientUIUtilities.getCurrentLanguage()).getString(key);
	}

}
