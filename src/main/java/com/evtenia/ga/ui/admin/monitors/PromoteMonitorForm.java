/*
 * Collects the target server, user, password, domain and replace option for promoting a fixed list
 * of monitors, and passes them to AdminClientMonitorActions.promote. The server and user are
 * prefilled from the user's promotion preferences when those values are non-empty. Both are
 * written back after every promotion attempt, whatever its result. The password, domain and
 * replace option live only in this form's fields.
 */
package com.evtenia.ga.ui.admin.monitors;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.prefs.PromotionPreferences;
import com.evtenia.ga.data.db.monitors.MonitorVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.action.AdminClientResponse;
import com.evtenia.ga.ui.admin.action.monitor.AdminClientMonitorActions;

import java.io.Serializable;
import java.util.List;

public class PromoteMonitorForm implements Serializable {

    
    private static final long serialVersionUID = -8237921951982685288L;
    private String targetServer = null;
    private String targetServerUser = null;
    private String targetServerPassword = null;
    /**
     * Defaults to false until the view binds a value.
     */
    private boolean replaceTargetMonitors = false;
    /**
     * The monitors chosen before the form opened. promote sends this list as it stands.
     */
    private List<MonitorVO> monitors = null;
	private String targetDomain = null;
	private PromotionPreferences preferences = null;
    
    public PromoteMonitorForm(List<MonitorVO> mons) {
        this.monitors = mons;
        
        preferences = AdminClientUIUtilities.getUserPreferences().getPromotionPreferences();
        
        String server = preferences.getServerElement();
        // An empty stored server leaves the field null instead of copying an empty string.
        if (!StringUtilities.isEmpty(server)) {
        	targetServer = server;
        }
        
        String user = preferences.getUserElement();
        // Same rule as the server: an empty stored user leaves the field null.
        if (!StringUtilities.isEmpty(user)) {
        	targetServerUser = user;
        }
        
    }
    
    public String promote() {
    	// Every field is passed exactly as the view bound it, and none is checked here before the
    	// call.
    	AdminClientResponse response = AdminClientMonitorActions.promote(monitors, targetServer, targetServerUser, targetServerPassword, 
                replaceTargetMonitors, targetDomain);

    	// These are saved before the result is checked, so a failed attempt still remembers the
    	// server and user entered. The password is never written to preferences.
    	preferences.setServerElement(targetServer);
    	preferences.setUserElement(targetServerUser);
    	
    	// On success the view navigates to the listMonitors outcome.
    	if (response.isSuccessful() ) {
    		return "listMonitors";
    	}
        	
    	
    	// A null outcome keeps the form on the current view with its values intact for another
    	// attempt.
    	return null;
    }
    
    /**
     * @return the targetServer
     */
    public String getTargetServer() {
        return targetServer;
    }
    /**
     * @param targetServer the targetServer to set
     */
    public void setTargetServer(String targetServer) {
        this.targetServer = targetServer;
    }
    /**
     * @return the targetServerUser
     */
    public String getTargetServerUser() {
        return targetServerUser;
    }
    /**
     * @param targetServerUser the targetServerUser to set
     */
    public void setTargetServerUser(String targetServerUser) {
        this.targetServerUser = targetServerUser;
    }
    /**
     * @return the targetServerPassword
     */
    public String getTargetServerPassword() {
        return targetServerPassword;
    }
    /**
     * @param targetServerPassword the targetServerPassword to set
     */
    public void setTargetServerPassword(String targetServerPassword) {
        this.targetServerPassword = targetServerPassword;
    }
    /**
     * @return the replaceTargetMonitors
     */
    public boolean isReplaceTargetMonitors() {
        return replaceTargetMonitors;
    }
    /**
     * @param replaceTargetMonitors the replaceTargetMonitors to set
     */
    public void setReplaceTargetMonitors(boolean replaceTargetMonitors) {
        this.replaceTargetMonitors = replaceTargetMonitors;
    }
    /**
     * @return the monitors
     */
    public List<MonitorVO> getMonitors() {
        return monitors;
    }
    /**
     * @param monitors the monitors to set
     */
    public void setMonitors(List<MonitorVO> monitors) {
        this.monitors = monitors;
    }

    /**
     * @return the targetDomain
     */
    public String getTargetDomain() {
        return targetDomain;
    }

    /**
     * @param targetDomain the targetDomain to set
     */
    public void setTargetDomain(String targetDomain) {
        this.targetDomain = targetDomain;
    }
    
    
    
    
}
