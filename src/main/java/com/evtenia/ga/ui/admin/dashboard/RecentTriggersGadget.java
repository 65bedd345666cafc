/*
 * Backs a dashboard gadget that lists recent trigger log entries in the admin client. Stored
 * settings arrive as a string map and are loaded into a RecentTriggerSettingsVO. loadGadgetView
 * and refresh both re-query the trigger log DAO with the configured row count, statuses and the
 * dashboard's domains, and store the result in recentTriggers. getGoToLinkUrl builds a trigger log
 * page link from those statuses and, once triggers are loaded, a time window covering them.
 * triggerNameClicked sends the browser to one chosen entry, and labels come from a resource bundle
 * in the user's current language.
 */
package com.evtenia.ga.ui.admin.dashboard;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.dao.TriggerLogVO;
import com.evtenia.dpa.dao.rdbms.TriggerLogDAOImpl;
import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.ga.core.definitions.DateRange;
import com.evtenia.ga.core.definitions.DateRangeType;
import com.evtenia.ga.data.db.dashboard.GadgetType;
import com.evtenia.ga.data.db.dashboard.RecentTriggerSettingsVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientActions;
import com.evtenia.ga.ui.core.UIUtilities;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.faces.event.ActionEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecentTriggersGadget extends GadgetUI {
	private static Logger LOGGER = LoggerFactory.getLogger(RecentTriggersGadget.class);
	private static final String PREVIEW_IMAGE_NAME = "recentTriggers.png";
	/**
	 * Starts with defaults so getSettings and getSettingsMap work before setSettingsMap runs;
	 * setSettingsMap loads values into this same instance rather than reassigning the field.
	 */
	private RecentTriggerSettingsVO settings = new RecentTriggerSettingsVO();
	/**
	 * Null until the first load; loadTriggers then sets it to a list, and getGoToLinkUrl treats
	 * null and empty alike by leaving out the date range.
	 */
	private List<TriggerLogVO> recentTriggers = null;

	// CONSTRUCTORS
	
	public RecentTriggersGadget() {
		super();
	}
	
	public RecentTriggersGadget(Boolean manageDashboard, DashboardUI dashboard) {
		super(manageDashboard,dashboard);
	}

	// PUBLIC METHODS
	
	public String getGadgetCode() {
		return GadgetType.RECENT_TRIGGERS.getCode();
	}

	public void setSettingsMap(Map<String, String> settingsMap) {
		this.settings.loadSettings(settingsMap);
		
	}

	public void loadGadgetView() {
		loadTriggers();
	}

	/**
	 * The gadget is offered only to users holding the trigger-log view action.
	 */
	public boolean isAuthorized() {
		return AdminClientUIUtilities.doesUserHaveAction(IAMAction.TRIGGERLOGS_VIEW);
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
	
	public boolean isGoToLinkEnabled(){
		return true;
	}
	
	public String getGoToLinkUrl(){		
		// The statuses are joined as comma-separated values into the status parameter; the from/to
		// parameters below are added only when at least one trigger is loaded.
		StringBuffer url = new StringBuffer("/logs/triggers/TriggerLog.xhtml?status=").append(StringUtilities.stringArrayToCSV(settings.getStatus())); 
		
		if (recentTriggers != null && recentTriggers.size() > 0){
	              // The window starts at the beginning of today and is widened back to the oldest
	              // trigger start time, so a list reaching into earlier days still fits the linked
	              // range; for example, a trigger that started at 22:00 yesterday moves from back
	              // to that time.
	              DateRange dr = new DateRange(DateRangeType.TODAY);
		          Date minStartTime = dr.getStartDate();
		          
		          for(TriggerLogVO trigger : recentTriggers){
		        	  if (trigger.getStartTime().before(minStartTime)){
		        		  minStartTime = trigger.getStartTime();
		        	  }
		          }
		          
		          // The upper bound is the end of today whatever the triggers' times are.
		          Date endDate = dr.getEndDate();
		          
		          // Both bounds are sent as epoch milliseconds from Date.getTime.
		          url.append("&from=").append(minStartTime.getTime());
		          url.append("&to=").append(endDate.getTime());
		          
	          
		}
		
		return url.toString();
	}
	
	public Map<String, String> getSettingsMap() {
		return settings.getSettingMap();
	}
		
	public void refresh() {
		loadTriggers();
	}	
	
	public boolean validateSettings() {
		boolean valid = true;
		
		// Row counts from 1 to 100 inclusive pass; 0 or 101 queue a localized error and make the
		// method return false.
		if (settings.getRows() < 1 || settings.getRows() > 100){
			valid = false;
			UIUtilities.addError(getBundleString("error.rowsRange"),true);		
		}
		
		return valid;
	}
	
	// GETTERS AND SETTERS
	
	public RecentTriggerSettingsVO getSettings() {
		return settings;
	}
	
	public void setSettings(RecentTriggerSettingsVO settings) {
		this.settings = settings;		
	}
	
	public List<TriggerLogVO> getRecentTriggers() {
		return recentTriggers;
	}

	
	// PRIVATE METHODS
	
	private void loadTriggers() {
		// Cleared before the query, so if getRecentTriggers throws, the table shows an empty list
		// instead of the previous load.
		recentTriggers = new ArrayList<TriggerLogVO>();
		
		try {
			// dashboard is the field inherited from GadgetUI; its domains limit which trigger log
			// entries come back, and the row setting caps the count.
			recentTriggers = TriggerLogDAOImpl.getInstance()
					.getRecentTriggers(
							settings.getRows(),
							settings.getStatus(),
							dashboard.getDomains());			
		} catch (Exception t) {
			// Any exception goes to the shared unexpected-error handler and is logged with its
			// stack trace; the gadget then renders with the empty list.
			AdminClientActions.handleUnexpectedError();
			LOGGER.error(t.getMessage(), t);
		}		
    }
		
	public void triggerNameClicked(ActionEvent event){
		// The clicked table row is resolved to its TriggerLogVO, whose event id and start time in
		// epoch milliseconds go into the link opened through a browser script.
		TriggerLogVO trigger = (TriggerLogVO) TableUtilities.getSelectedRowObject(event);
		
		Date showDate = null;
		String status = null;
		
		StringBuffer url = new StringBuffer("/goanywhere/logs/triggers/TriggerLog.xhtml");
				
		url.append("?eid=").append(trigger.getEventId());
		url.append("&d=").append(trigger.getStartTime().getTime());
		
		String link = url.toString();
		
		UIUtilities.executeScript("window.location.href='" + link + "'");
		
		
	}
	
	/**
	 * The bundle is looked up on each call, with this class's canonical name as base name and the
	 * user's current language; ResourceBundle throws MissingResourceException for an absent key.
	 */
	protected static String getBundleString(String key) {
		ResourceBundle bundle = ResourceBundle.getBundle(RecentTriggersGadget.class.getCanonicalName(), AdminClientUIUtilities.getCurrentLanguage());
		return bundle.getString(key);
	}
	
}
