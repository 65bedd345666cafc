/*
 * Backs a dashboard gadget listing recent web user logins. Stored settings are loaded from a
 * string map into a RecentWebUserLoginsSettingsVO. loadGadgetView and refresh both call
 * loadLoginHistory, which narrows the configured protocols to those the current user may see. It
 * fetches login history through WebUserAPI across the dashboard's domains plus the agnostic domain
 * and wraps each record in a LoginHistoryUI for the current language. rowClicked sends the browser
 * to the web user list filtered by the clicked user name, and getAvailableProtocols supplies
 * localized protocol choices for the settings form.
 */
package com.evtenia.ga.ui.admin.dashboard;

import com.evtenia.dpa.iam.config.IAMAction;
import com.evtenia.dpa.jsf.TableUtilities;
import com.evtenia.ga.core.domain.DomainAPI;
import com.evtenia.ga.core.webusers.WebUserAPI;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexProtocol;
import com.evtenia.ga.data.db.auditlog.sourcedata.GlobalIndexUtilities;
import com.evtenia.ga.data.db.dashboard.GadgetType;
import com.evtenia.ga.data.db.dashboard.RecentWebUserLoginsSettingsVO;
import com.evtenia.ga.data.db.domain.DomainVO;
import com.evtenia.ga.data.db.webuser.LoginHistoryVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientActions;
import com.evtenia.ga.ui.core.UIUtilities;
import com.evtenia.ga.ui.core.webusers.LoginHistoryUI;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.faces.event.ActionEvent;
import javax.faces.model.SelectItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RecentWebUserLoginsGadget extends GadgetUI {
	private static Logger LOGGER = LoggerFactory.getLogger(RecentWebUserLoginsGadget.class);
	private static final String PREVIEW_IMAGE_NAME = "recentWebUserLogins.png";
	private RecentWebUserLoginsSettingsVO settings = new RecentWebUserLoginsSettingsVO();
	/**
	 * Null before the first load; afterwards the wrappers of the fetched records, empty when no
	 * protocol is authorized or the query fails.
	 */
	private List<LoginHistoryUI> loginHistory = null;

	// CONSTRUCTORS
	
	
	public RecentWebUserLoginsGadget() {
		super();
	}
	
	public RecentWebUserLoginsGadget(Boolean manageDashboard, DashboardUI dashboard) {
		super(manageDashboard,dashboard);
	}

	// PUBLIC METHODS
	
	public String getGadgetCode() {
		return GadgetType.RECENT_WEB_USER_LOGINS.getCode();
	}
	
	public void setSettingsMap(Map<String, String> settingsMap) {
		this.settings.loadSettings(settingsMap);		
	}

	public void loadGadgetView() {
		loadLoginHistory();		
	}

	/**
	 * Requires view rights on at least one protocol's logs; unlike the activity gadget, this list
	 * does not include GODRIVELOGS_VIEW.
	 */
	public boolean isAuthorized() {
		return 	AdminClientUIUtilities.doesUserHaveAction(IAMAction.AS2LOGS_VIEW) ||
				AdminClientUIUtilities.doesUserHaveAction(IAMAction.AS4LOGS_VIEW) ||
				AdminClientUIUtilities.doesUserHaveAction(IAMAction.FTPLOGS_VIEW) ||
				AdminClientUIUtilities.doesUserHaveAction(IAMAction.FTPSLOGS_VIEW) ||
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
	
	// GETTERS AND SETTERS
	
	public List<LoginHistoryUI> getLoginHistory() {
		return loginHistory;
	}

	
	public void refresh() {
		loadLoginHistory();
	}

	public boolean validateSettings() {
		boolean valid = true;
		
		// Row counts outside 1 to 100 inclusive, such as 0 or 150, queue a localized error and
		// return false.
		if (settings.getRows() < 1 || settings.getRows() > 100){
			valid = false;
			UIUtilities.addError(getBundleString("error.rowsRange"),true);		
		}
		
		return valid;
	}
	
	
	public RecentWebUserLoginsSettingsVO getSettings() {
		return settings;
	}

	public void setSettings(RecentWebUserLoginsSettingsVO settings) {
		this.settings = settings;
	}

	
	// PRIVATE METHODS
	
	private void loadLoginHistory() {
		// Cleared before the try, so a failure or an empty protocol list leaves an empty table
		// rather than the previous rows.
		loginHistory = new ArrayList<LoginHistoryUI>();
        
        try {
        	
        	// A copy of the dashboard's domains, so adding the agnostic domain leaves the
        	// dashboard's own list unchanged and an empty dashboard list still searches one
        	// domain.
        	List<DomainVO> domCodes = new ArrayList<DomainVO>(dashboard.getDomains());
            
        	domCodes.add(DomainAPI.getAgnosticDomain());
        	
    		int userId = AdminClientUIUtilities.getCurrentUserId();
    			
    		// The configured protocols are filtered for this user id; when none remain, no query
    		// runs.
    		List<GlobalIndexProtocol> protocols = GlobalIndexUtilities.getAuthorizedProtocolList(settings.getProtocolList(), userId);
            
            	
            if (protocols.size() > 0){            	
            	// The row setting caps how many login records come back.
            	List<LoginHistoryVO> logH = WebUserAPI.getLoginHistory(
            			protocols, 
            			settings.getSeverityList(),
            			settings.getRows(),
            			domCodes);          	
            	
         	
            	// Each record is wrapped together with the current language, keeping the order of
            	// the fetched list.
            	for(LoginHistoryVO lh : logH){
            		LoginHistoryUI historyUI = new LoginHistoryUI(AdminClientUIUtilities.getCurrentLanguage(),lh);
            		loginHistory.add(historyUI);       		
            	}
                                                    
            } 
             
                
         } catch (Exception t) {
                // Errors go to the shared unexpected-error handler and the log; wrappers added
                // before the failure stay in loginHistory.
                AdminClientActions.handleUnexpectedError();
                LOGGER.error(t.getMessage(), t);            
         }		
    }
		
	public void rowClicked(ActionEvent event){
        // Rows are LoginHistoryUI wrappers, the type stored in loginHistory, not the raw
        // LoginHistoryVO records.
        LoginHistoryUI loginH =  (LoginHistoryUI) TableUtilities.getSelectedRowObject(event);
        
        Date showDate = null;
        String status = null;
        
        // the user name ends up inside a script string, so it is URL-encoded
        String userName;
        try {
        	// A null user name is encoded as the text "null"; UTF-8 is always available in Java,
        	// so the empty fallback is not reached in practice.
        	userName = URLEncoder.encode(String.valueOf(loginH.getUserName()), "UTF-8");
        } catch (UnsupportedEncodingException e) {
        	userName = "";
        }
        
        StringBuffer url = new StringBuffer("/goanywhere/security/webusers/ListWebUsers.xhtml");
        		
        url.append("?u=").append(userName);
        
        String link = url.toString();
        
        // The encoded link is opened by a browser script, placed inside single quotes.
        UIUtilities.executeScript("window.location.href='" + link + "'");
        
    }
	
   	/**
   	 * The user-name link needs the web-user view action, checked apart from the log rights in
   	 * isAuthorized.
   	 */
   	public boolean isWebUserLinkRendered(){
		return AdminClientUIUtilities.doesUserHaveAction(IAMAction.WEBUSERS_VIEW);
	}	
	
	/**
	 * Protocol choices keep the settings' order, each valued by protocol code and labelled from
	 * option.protocol. plus the protocol name; unlike the module list, no sorting is applied.
	 */
	public List<SelectItem> getAvailableProtocols(){
		List<GlobalIndexProtocol> availableProtocols = settings.getAvailableProtocolsList();
		List<SelectItem> items = new ArrayList<SelectItem>(availableProtocols.size());
		
		for (GlobalIndexProtocol p : availableProtocols){
			String label = getBundleString("option.protocol." +  p.getName());
            items.add(new SelectItem(p.getCode(),label));		
		}
		
		return items;
	}
	
	/**
	 * Bundle base name is this class's canonical name, in the user's current language, fetched on
	 * every call.
	 */
	protected static String getBundleString(String key) {
		ResourceBundle bundle = ResourceBundle.getBundle(RecentWebUserLoginsGadget.class.getCanonicalName(), AdminClientUIUtilities.getCurrentLanguage());
		return bundle.getString(key);
	}

	
}
