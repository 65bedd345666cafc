/*
 * Backs a dashboard gadget listing recent web user activity from the global audit log index.
 * Stored settings are loaded from a string map into a RecentWebUserActivitySettingsVO.
 * loadGadgetView and refresh both call loadActivity, which narrows the configured modules to those
 * the current user may see. It then queries WebUserAPI across the dashboard's domains plus the
 * agnostic domain. rowClicked sends the browser to a global search for the clicked entry's user
 * and module, and getAvailableModules builds the sorted, localized module choices for the settings
 * form.
 */
package com.evtenia.ga.ui.admin.dashboard;

import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.webusers.WebUserAPI;
import com.evtenia.ga.data.db.auditlog.GlobalLogIndexVO;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexModule;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexUtilities;
import com.evtenia.ga.data.db.dashboard.GadgetType;
import com.evtenia.ga.data.db.dashboard.RecentWebUserActivitySettingsVO;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientActions;
import com.evtenia.ga.ui.admin.format.Formatter;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.comparator.SelectItemComparator;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.faces.event.ActionEvent;
import javax.faces.model.SelectItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecentWebUserActivityGadget extends GadgetUI {
	private static Logger LOGGER = LoggerFactory.getLogger(RecentWebUserActivityGadget.class);
	/**
	 * Instance formatter used by formatTimestamp to render entry times.
	 */
	private Formatter timestampFormater =  new Formatter();
	
	private static final String PREVIEW_IMAGE_NAME = "recentwebuseractivity.png";
	private RecentWebUserActivitySettingsVO settings = new RecentWebUserActivitySettingsVO();
	
	/**
	 * Null until the first load; afterwards the query result, or an empty list when no module is
	 * authorized or the query fails.
	 */
	private List<GlobalLogIndexVO> activities = null;
	/**
	 * Set by rowClicked to the clicked row and kept on the gadget after the navigation script is
	 * queued.
	 */
	private GlobalLogIndexVO selectedActivity = null;
	
	// CONSTRUCTORS
	
	public RecentWebUserActivityGadget() {
		super();
	}
	
	public RecentWebUserActivityGadget(Boolean manageDashboard, DashboardUI dashboard) {
		super(manageDashboard,dashboard);
	}

	// PUBLIC METHODS
	
	public String getGadgetCode() {
		return GadgetType.RECENT_WEB_USER_ACTIVITY.getCode();
	}
	
	public void setSettingsMap(Map<String, String> settingsMap) {
		this.settings.loadSettings(settingsMap);		
	}

	public void loadGadgetView() {
		loadActivity();		
	}

	/**
	 * Visible if the user may view the logs of at least one listed protocol; the modules actually
	 * queried are narrowed again per user in loadActivity.
	 */
	public boolean isAuthorized() {
		return 	AdminClientUIUtilities.doesUserHaveAction(IAMAction.AS2LOGS_VIEW) ||
				AdminClientUIUtilities.doesUserHaveAction(IAMAction.AS4LOGS_VIEW) ||
				AdminClientUIUtilities.doesUserHaveAction(IAMAction.FTPLOGS_VIEW) ||
				AdminClientUIUtilities.doesUserHaveAction(IAMAction.FTPSLOGS_VIEW) ||
				AdminClientUIUtilities.doesUserHaveAction(IAMAction.GODRIVELOGS_VIEW) ||
				AdminClientUIUtilities.doesUserHaveAction(IAMAction.GOFASTLOGS_VIEW) ||
				AdminClientUIUtilities.doesUserHaveAction(IAMAction.HTTPSLOGS_VIEW) ||
				AdminClientUIUtilities.doesUserHaveAction(IAMAction.SFTPLOGS_VIEW) ||
				AdminClientUIUtilities.doesUserHaveAction(IAMAction.PESITLOGS_VIEW);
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
		return false;
	}
	
	public String getGoToLinkUrl(){
		return null;
	}	
	
	public Map<String, String> getSettingsMap() {
		return settings.getSettingMap();
	}
	
	public void refresh() {
		loadActivity();		
	}
	
	public boolean validateSettings() {
		boolean valid = true;
		
		// Same inclusive 1 to 100 row limit as the other list gadgets; a failure queues a
		// localized error and returns false.
		if (settings.getRows() < 1 || settings.getRows() > 100){
			valid = false;
			UIUtilities.addError(getBundleString("error.rowsRange"),true);		
		}
		
		return valid;
	}

	// GETTERS AND SETTERS
	
	public RecentWebUserActivitySettingsVO getSettings() {
		return settings;
	}

	public void setSettings(RecentWebUserActivitySettingsVO settings) {
		this.settings = settings;
	}

	public List<GlobalLogIndexVO> getActivities() {
		return activities;
	}
	
	
	// PRIVATE METHODS
	
	private void loadActivity() {
		 try {
			 // Reset inside the try, so a failure or an empty authorized module list leaves an
			 // empty table.
			 activities = new ArrayList<GlobalLogIndexVO>();
			 
			 // new ArrayList copies the dashboard's domains, so the add below does not change the
			 // dashboard's own list.
			 List<DomainVO> domCodes = new ArrayList<DomainVO>(dashboard.getDomains());
            
            // With this added, even a dashboard with no domains still searches one domain.
            domCodes.add(DomainAPI.getAgnosticDomain());
            
			int userId = AdminClientUIUtilities.getCurrentUserId();
			
			// The configured modules are filtered for this user id before querying.
			List<GlobalIndexModule> modules = GlobalIndexUtilities.getAuthorizedModuleList(settings.getModuleList(), userId);
                	
            // When no authorized module remains, the query is skipped and activities stays empty.
            if (modules.size() > 0){
            	// The row setting caps the result; validateSettings checks that it lies between 1
            	// and 100.
            	activities = WebUserAPI.getRecentActivity(
                	 modules,
                	 settings.getSeverityList(),
                	 settings.getRows(),
                	 domCodes);
	                 
	                 
                
            } 
        } catch (Exception t) {
            // Errors go to the shared unexpected-error handler and the log; activities then stays
            // the empty list assigned at the start of the try.
            AdminClientActions.handleUnexpectedError();
            LOGGER.error(t.getMessage(), t);            
        }
	}
	
	public void rowClicked(ActionEvent event){
        // The clicked row is kept in selectedActivity; the link carries its user name and index
        // module code.
        selectedActivity =  (GlobalLogIndexVO) TableUtilities.getSelectedRowObject(event);
        
        Date showDate = null;
        String status = null;
        
        // the user name ends up inside a script string, so it is URL-encoded
        String userName;
        try {
        	// String.valueOf turns a null user name into the text "null" before encoding; UTF-8 is
        	// always supported in Java, so the empty-name fallback is not reached in practice.
        	userName = URLEncoder.encode(String.valueOf(selectedActivity.getUsername()), "UTF-8");
        } catch (UnsupportedEncodingException e) {
        	userName = "";
        }
        
        StringBuffer url = new StringBuffer("/goanywhere/logs/GlobalSearch.xhtml");
        		
        url.append("?u=").append(userName);
        url.append("&m=").append(selectedActivity.getIndexModule().getCode());
                
        String link = url.toString();
        
        // Navigation runs in the browser through a script, with the encoded link placed inside
        // single quotes.
        UIUtilities.executeScript("window.location.href='" + link + "'");
        
    }
	
	/**
	 * The user-name link depends on the web-user view action, separate from the log actions
	 * checked in isAuthorized.
	 */
	public boolean isWebUserLinkRendered(){
		return AdminClientUIUtilities.doesUserHaveAction(IAMAction.WEBUSERS_VIEW);
	}
	
	/**
	 * ms is epoch milliseconds, formatted by the shared Formatter instance.
	 */
	public String formatTimestamp(long ms){
		return timestampFormater.formatDate(ms);
	}
	
	/**
	 * Each module the settings offer becomes a SelectItem valued by its code and labelled from the
	 * bundle key option.module. plus the module name; a module named SFTP reads
	 * option.module.SFTP.
	 */
	public List<SelectItem> getAvailableModules(){
		List<GlobalIndexModule> availableModules = settings.getAvailableModulesList();
		List<SelectItem> items = new ArrayList<SelectItem>(availableModules.size());
		
		for (GlobalIndexModule m : availableModules){
			String label = getBundleString("option.module." +  m.getName());
            items.add(new SelectItem(m.getCode(),label));		
		}
		
		// Sorted with SelectItemComparator after all items and their localized labels are built.
		Collections.sort(items, new SelectItemComparator());
		
		return items;
	}
	
	/**
	 * Uses this class's canonical name as bundle base name, so each gadget reads its own message
	 * file; looked up again on every call.
	 */
	protected static String getBundleString(String key) {
		ResourceBundle bundle = ResourceBundle.getBundle(RecentWebUserActivityGadget.class.getCanonicalName(), AdminClientUIUtilities.getCurrentLanguage());
		return bundle.getString(key);
	}	

}
