package com.evtenia.ga.ui.admin.agent;

import com.evtenia.commons.StringUtilities;
import com.evtenia.dpa.j2ee.DialogUtils;
import com.evtenia.ga.core.agent.AgentAPI;
import com.evtenia.ga.core.agent.AgentGroupAPI;
import com.evtenia.ga.core.agent.AgentSettings;
import com.evtenia.ga.core.settings.SettingsAPI;
import com.evtenia.ga.data.agent.AgentAutoResume;
import com.evtenia.ga.data.agent.AgentGroupVO;
import com.evtenia.ga.data.agent.AgentRegistrationStatus;
import com.evtenia.ga.data.agent.AgentVO;
import com.evtenia.ga.data.db.alert.AlertNotificationVO;
import com.evtenia.ga.ui.admin.AdminClientUIUtilities;
import com.evtenia.ga.ui.admin.common.CommonAdminMessages;
import com.evtenia.ga.ui.admin.format.Formatter;
import com.evtenia.ga.ui.admin.tools.Location;
import com.evtenia.ga.ui.core.UIUtilities;

import java.io.Serializable;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import org.primefaces.event.SelectEvent;

/**
 * Backing bean for the Agent dashboard UI.
 * 
 */
public class DashboardForm implements Serializable{
	
	private static final long serialVersionUID = 4586004222179478944L;
	
	private final String UNITED_STATES = "United States";
	private final String CANADA = "Canada";
	
	private ConfigureAgentForm agentConfig = null;
	private ConfigureAgentGroupForm agentGroupConfig = null;
	private Formatter timestampFormater = new Formatter();
	
	private AgentConsoleSession console = null;
	private AgentVO agent = null;
	private AgentUI agentUI = null;
	private AgentGroupVO agentGroup = null;
	private boolean editMode = false;
	private AgentVO originalAgent = null;
	private AgentGroupVO originalAgentGroup = null;
	
	/**
	 * Constructor.
	 */
	public DashboardForm() {
		// With no console in the session the constructor stops here and leaves agent, agentGroup
		// and agentUI null; isAgentConsole and isAgentUnregistered allow for that, but most other
		// getters dereference agent without a check.
		console = AdminClientUIUtilities.getAgentConsole();
		if(console == null) {
			return;
		}
		
		// A console is for either one agent or one group. Only the matching field is loaded and
		// pushed back into the console, so the other field stays null.
		if(console.isAgent()) {
			agent = AgentAPI.getAgent(console.getAgentId(), true, true);
			console.setAgent(agent);
			agentUI = new AgentUI(agent, "com.evtenia.ga.ui.admin.agent.AgentUI");
		}
		else {
			agentGroup = AgentGroupAPI.getGroup(console.getAgentGroupId(), true, true);
			console.setGroup(agentGroup);
		}
	}

	/**
	 * Prepare the page for rendering.
	 */
	public void preRender() {
		UIUtilities.addMessagesFromSession();
	}
	
	/**
	 * Navigates to the given dashboard page.
	 * 
	 * @param pageId the page ID
	 * @return the navigation path
	 */
	public String viewDashboard(String pageId) {
		return "/Dashboard.xhtml?faces-redirect=true&pageId=" + pageId;
	}
	
	/**
	 * Navigates to the Manage Dashboards page.
	 * 
	 * @return the navigation path
	 */
	public String manageDashboards() {
		return "/ManageDashboards.xhtml?faces-redirect=true";
	}
	
	/**
	 * Gets the page heading.
	 * 
	 * @return the heading
	 */
	public String getHeading() {
		if(isAgentConsole()) {
			return getBundleString("heading.agent");
		}
		else {
			return getBundleString("heading.group");
		}
	}
	
	/**
	 * Gets whether we are on an agent's console, as opposed to an agent group.
	 * 
	 * @return true if an agent console, false otherwise
	 */
	public boolean isAgentConsole() {
		if(console != null) {
			return console.isAgent();
		}
		
		return false;
	}

	/**
	 * Get the Configure Agent backing bean.
	 * 
	 * @return the agentConfig
	 */
	public ConfigureAgentForm getAgentConfig() {
		return agentConfig;
	}

	/**
	 * Set the Configure Agent backing bean.
	 * 
	 * @param agentConfig the agentConfig to set
	 */
	public void setAgentConfig(ConfigureAgentForm agentConfig) {
		this.agentConfig = agentConfig;
	}
	
	/**
	 * Get the Configure Agent Group backing bean.
	 * 
	 * @return the agentGroupConfig
	 */
	public ConfigureAgentGroupForm getAgentGroupConfig() {
		return agentGroupConfig;
	}

	/**
	 * Set the Configure Agent Group backing bean.
	 * 
	 * @param agentGroupConfig the agentGroupConfig to set
	 */
	public void setAgentGroupConfig(ConfigureAgentGroupForm agentGroupConfig) {
		this.agentGroupConfig = agentGroupConfig;
	}

	/**
	 * @return Returns the editMode.
	 */
	public boolean getEditMode() {
		return editMode;
	}

	/**
	 * @param editMode The editMode to set.
	 */
	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}

	/**
	 * @return Returns the agent.
	 */
	public AgentVO getAgent() {
		return agent;
	}

	/**
	 * @param agent the agent to set
	 */
	public void setAgent(AgentVO agent) {
		this.agent = agent;
	}

	/**
	 * @return the agentUI
	 */
	public AgentUI getAgentUI() {
		return agentUI;
	}

	/**
	 * Get the agent group.
	 * 
	 * @return the agent group
	 */
	public AgentGroupVO getAgentGroup() {
		return agentGroup;
	}

	/**
	 * Set the agent group.
	 * 
	 * @param agentGroup the agent group to set
	 */
	public void setAgentGroup(AgentGroupVO agentGroup) {
		this.agentGroup = agentGroup;
	}
	
	/**
	 * Get the formatted time stamp.
	 * 
	 * @param timestamp The timestamp to format
	 * @return The formatted timestamp value
	 */
	public String getFormattedTimestamp(Timestamp timestamp) {
		String formatted = ""; //$NON-NLS-1$
		if (timestamp != null){
			formatted = timestampFormater.formatTimestamp(timestamp);
		}
		return formatted;
	}
	
	/**
	 * Switches to edit mode.
	 */
	public void edit() {
		// Keep the displayed instance so cancel() can restore it, then edit a freshly loaded copy.
		// Unsaved edits then never touch the object that cancel brings back.
		originalAgent = agent;
		agent = AgentAPI.getAgent(agent.getId(), true, true);
		agentConfig = new ConfigureAgentForm(agent, false);
		editMode = true;
	}
	
	/**
	 * Switches to edit mode  (for group).
	 */
	public void editGroup() {
		// originalAgentGroup is set twice, and only the reloaded copy from the second line is
		// kept. The form edits agentGroup itself, so cancelGroup restores the reloaded copy rather
		// than the instance being edited.
		originalAgentGroup = agentGroup;
		originalAgentGroup = AgentGroupAPI.getGroup(agentGroup.getId(), true, true);
		agentGroupConfig = new ConfigureAgentGroupForm(agentGroup, false);
		editMode = true;
	}
	
	/**
	 * Cancels editing mode
	 */
	public void cancel() {
		agentConfig = null;
		agent = originalAgent;
		editMode = false;
	}

	/**
	 * Cancels editing mode (for group).
	 */
	public void cancelGroup() {
		agentGroupConfig = null;
		agentGroup = originalAgentGroup;
		editMode = false;
	}
	
	/**
	 * Saves the changes to the agent.
	 */
	public void save() {
		// Only a successful save reloads the agent, updates the console and rebuilds AgentUI. On
		// failure editMode stays true so the user can correct the form.
		if(agentConfig.saveAgent()) {
			// If agent has changed, refresh the agent UI.
			agent = AgentAPI.getAgent(agent.getId(), true, true);
			console.setAgent(agent);
			agentUI = new AgentUI(agent, "com.evtenia.ga.ui.admin.agent.AgentUI");
			
			// Displays the component
			editMode = false;
		}
	}
	
	/**
	 * Saves the changes to the agent group.
	 */
	public void saveGroup() {
		// Only a successful save updates the console and closes edit mode. On failure editMode
		// stays true so the user can correct the form.
		if(agentGroupConfig.save() != null) {
			console.setGroup(agentGroup);
			editMode = false;
		}
	}
	
	/**
	 * Gets whether we should show the "Unregistered" status message.
	 * 
	 * @return true if the agent is unregistered, false otherwise
	 */
	public boolean isAgentUnregistered() {
		return (agent != null && 
			agent.getRegistrationStatus() == AgentRegistrationStatus.NO);
	}
	
	/**
	 * Gets whether to show the Canadian provinces dropdown list.
	 * 
	 * @return true if it should be shown, false otherwise
	 */
	public boolean isProvinceRendered() {
		// Country names are compared ignoring case against the fixed English names, and a missing
		// location or country hides the dropdown. The same applies to the states check below.
		if (agent.getLocation()!= null && 
		    agent.getLocation().getCountry() != null && agent.getLocation().getCountry().equalsIgnoreCase(CANADA)){
			return true;
		}
		return false;	
	}
	
	/**
	 * Gets whether to show the U.S. states dropdown list.
	 * 
	 * @return true if it should be shown, false otherwise
	 */
	public boolean isStateRendered() {
		if (agent.getLocation()!= null && 
		    agent.getLocation().getCountry() != null && agent.getLocation().getCountry().equalsIgnoreCase(UNITED_STATES)){
			return true;
		}
		return false;	
	}
	
	/**
	 * Gets a label for the given offline threshold value.
	 * 
	 * @param seconds the number of seconds
	 * @return the label
	 */
	public String getOfflineThresholdLabel(int seconds) {
		// Example: 30 with a "label.seconds" text of "seconds" gives "30 seconds".
		return seconds + " " + getBundleString("label.seconds");
	}
	
	/**
	 * Gets the human-readable version of the Notify Managers option.
	 * 
	 * @param vo the Alert Notification VO
	 * @return the option value
	 */
	public String getNotifyManagersLabel(AlertNotificationVO vo) {
		if(vo != null && vo.isNotifyManagers()) {
			return CommonAdminMessages.getUIString("option.yes", 
				AdminClientUIUtilities.getCurrentLanguage());
		}
		
		return CommonAdminMessages.getUIString("option.no", 
			AdminClientUIUtilities.getCurrentLanguage());
	}
	
	/**
	 * Gets the human-readable version of the Notify Additional Emails option.
	 * 
	 * @param vo the Alert Notification VO
	 * @return the option value
	 */
	public String getNotifyAdditionalEmailsLabel(AlertNotificationVO vo) {
		if(vo != null && vo.isNotifyAdditionalEmails()) {
			return CommonAdminMessages.getUIString("option.yes", 
				AdminClientUIUtilities.getCurrentLanguage());
		}
		
		return CommonAdminMessages.getUIString("option.no", 
			AdminClientUIUtilities.getCurrentLanguage());
	}
	
	/**
	 * Gets whether map usage is enabled.
	 * 
	 * @return true if enabled, false otherwise
	 */
	public boolean isMapsEnabled() {
		return SettingsAPI.getMapSettings().isEnabled();
	}
	
	/**
	 * Gets whether the location has been verified.
	 * 
	 * @return true if verified, false otherwise
	 */
	public boolean isLocationVerified() {
		// Location counts as verified only when both latitude and longitude are non-empty. This
		// assumes getLocation() returns non-null here.
		if(!StringUtilities.isEmpty(agent.getLocation().getLatitude()) &&
		   !StringUtilities.isEmpty(agent.getLocation().getLongitude())) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Gets the verified location latitude and longitude.
	 * 
	 * @return the verified location
	 */
	public String getVerifiedLocation() {
		return MessageFormat.format(getBundleString("value.verifiedLocation"), 
				agent.getLocation().getLatitude(),
				agent.getLocation().getLongitude());
	}
	
	/**
	 * Shows the location dialog using details from the agent.
	 */
	public void showLocationDialog() {
		String address = buildAddress(); 
		DialogUtils.showLocationChooser(getBundleString("dialog.address.label"),
			address, null, getBundleString("dialog.title.location"));
	}
	
	/**
	 * Builds an address using details from the agent.
	 * 
	 * @return The constructed address
	 */
	private String buildAddress(){
		// Example: address "1 Main", city "Omaha", state "NE", postal "68102", country "United
		// States" gives "1 Main Omaha NE 68102 United States". For other countries two spaces are
		// left where the state would go.
		StringBuffer address = new StringBuffer();
		address.append(agent.getLocation().getAddress());
		address.append(" "); //$NON-NLS-1$
		address.append(agent.getLocation().getCity());
		address.append(" "); //$NON-NLS-1$
		// The state or province is included only for the United States or Canada, and it is read
		// from agentConfig rather than the saved agent, so this needs edit mode. equals here is
		// case-sensitive, unlike the render checks.
		if(agentConfig.getSelectedCountry().equals(UNITED_STATES) || agentConfig.getSelectedCountry().equals(CANADA)) {
			address.append(agentConfig.getSelectedStateProvince());
		}
		address.append(" "); //$NON-NLS-1$
		address.append(agent.getLocation().getPostalCode());
		address.append(" "); //$NON-NLS-1$
		address.append(agentConfig.getSelectedCountry());
		
		return address.toString();
	}
	
	/**
	 * Called when a location is geocoded by the location chooser.
	 * 
	 * @param event the select event
	 */
	public void locationGeocoded(SelectEvent event) {
		Object object = event.getObject();
		
		// Anything other than a Location is ignored, so the agent's coordinates are only
		// overwritten by a real geocode result.
		if(object instanceof Location) {
			Location location = (Location)object;
			agent.getLocation().setLatitude(location.getLatitude().toString());
			agent.getLocation().setLongitude(location.getLongitude().toString());
		}
	}

	/**
	 * Gets whether we should show the details for Auto Resume in the 
	 * agent tab.  This depends on the Auto Resume Enabled value and whether
	 * this feature has been enabled in the settings.
	 * 
	 * @return true if we should show the details, false otherwise
	 */
	public boolean isAutoResumeDetailsRendered() {
		boolean display = true;
		
		// DISABLED always hides the details and ENABLED always shows them; DEFAULT follows the
		// global agent setting.
		if(agent.getAutoResumeEnabled() == AgentAutoResume.DISABLED) {
			display = false;
		}
		else if(agent.getAutoResumeEnabled() == AgentAutoResume.DEFAULT) {
			if(!AgentSettings.getCurrentSettings().isAutoResumeEnabled()) {
				display = false;
			}
		}
		
		return display;
	}
	
	/**
	 * Gets the value of the Auto Resume Enabled option, which depends on 
	 * the Auto Resume Enabled value for the agent and the value of this 
	 * option in the default agent settings.
	 * 
	 * @return the Auto Resume Enabled value
	 */
	public String getAutoResumeEnabledValue() {
		String value = null;
		
		switch(agent.getAutoResumeEnabled()) {
		case ENABLED:
			value = getBundleString("option.autoresume.enabled");
			break;
		case DISABLED:
			value = getBundleString("option.autoresume.disabled");
			break;
		// Covers DEFAULT and anything else not listed. The default label is a MessageFormat
		// pattern filled with the global setting's enabled/disabled text, so the user can see the
		// value that actually applies.
		default:
			value = getBundleString("option.autoresume.default");
			
			String enabledValue = null;
			if(AgentSettings.getCurrentSettings().isAutoResumeEnabled()) {
				enabledValue = getBundleString("option.autoresume.enabled");
			}
			else {
				enabledValue = getBundleString("option.autoresume.disabled");
			}
			
			value = MessageFormat.format(value, enabledValue);
			
			break;
		}
		
		return value;
	}
	
	/**
	 * Gets the value of the Auto Resume Enabled retries option, 
	 * which depends on the Auto Resume Enabled value for the agent 
	 * and the value of this option in the default agent settings.
	 * 
	 * @return the Auto Resume Retries value
	 */
	public String getAutoResumeRetriesValue() {
		String value = null;
		
		switch(agent.getAutoResumeEnabled()) {
		// With DEFAULT, the global retry count is shown through the default label pattern;
		// otherwise the agent's own value is shown. The interval getter below follows the same
		// rule.
		case DEFAULT:
			value = getBundleString("option.autoresume.default");
			String retriesValue = 
				Integer.toString(AgentSettings.getCurrentSettings().getAutoResumeRetries());
			value = MessageFormat.format(value, retriesValue);			
			break;
		default:
			value = Integer.toString(agent.getAutoResumeRetries());
			break;
		}
		
		return value;
	}
	
	/**
	 * Gets the value of the Auto Resume Enabled interval option, 
	 * which depends on the Auto Resume Enabled value for the agent 
	 * and the value of this option in the default agent settings.
	 * 
	 * @return the Auto Resume Interval value
	 */
	public String getAutoResumeIntervalValue() {
		String value = null;
		
		switch(agent.getAutoResumeEnabled()) {
		case DEFAULT:
			value = getBundleString("option.autoresume.default");
			String retriesValue = 
				Integer.toString(AgentSettings.getCurrentSettings().getAutoResumeInterval());
			value = MessageFormat.format(value, retriesValue);			
			break;
		default:
			value = Integer.toString(agent.getAutoResumeInterval());
			break;
		}
		
		return value;
	}
	
	/**
	 * Get a string from the resource bundle.
	 *
	 * @param key the key
	 * @return the string
	 */
	private static String getBundleString(String key) {
		return ResourceBundle.getBundle("com.evtenia.ga.ui.admin.agent.Dashboard",
				AdminClientUIUtilities.getCurrentLanguage()).getString(key); //$NON-NLS-1$
	}
}
